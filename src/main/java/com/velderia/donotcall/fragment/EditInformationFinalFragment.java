/*
 * Final edit step for a registration: it shows the physical, mailing and billing addresses plus
 * the account holder name, keeps them in the shared Registration, and checks them before moving
 * on. The Registration arrives through the fragment arguments. onCreateView builds the views,
 * fills the state spinners, attaches listeners, and only then loads the Registration values, so
 * the load passes through the same listeners that later record edits. Yes/No radio pairs decide
 * whether mailing copies physical and billing copies mailing, hiding each copied section. Submit
 * copies, validates every section, and opens the phone-number screen only when the input is valid.
 */
package com.velderia.donotcall.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velderia.donotcall.R;
import com.velderia.donotcall.activity.EditInformationPhonesActivity;
import com.velderia.donotcall.model.Address;
import com.velderia.donotcall.model.Registration;

/**
 * Reads and writes one Registration instance. Text watchers and spinner listeners push each edit
 * into it as it happens, so it always mirrors the visible fields.
 */
public class EditInformationFinalFragment extends ValidationFragment {

	private static final String LOG_TAG = EditInformationFinalFragment.class
			.getSimpleName();

	private RadioButton mMailingSameAsPhysicalYes;
	private RadioButton mMailingSameAsPhysicalNo;
	private LinearLayout mMailingAddressLayout;

	private RadioButton mBillingSameAsMailingYes;
	private RadioButton mBillingSameAsMailingNo;
	private LinearLayout mBillingAddressLayout;
	private EditText mAccountHolder;
	private Button mSubmitRegistrationButton;

	private EditText mPhysicalStreet;
	private EditText mPhysicalCity;
	private Spinner mPhysicalStateSpinner;
	private EditText mPhysicalZip;

	private EditText mBillingStreet;
	private EditText mBillingCity;
	private Spinner mBillingStateSpinner;
	private EditText mBillingZip;

	private EditText mMailingStreet;
	private EditText mMailingCity;
	private Spinner mMailingStateSpinner;
	private EditText mMailingZip;

	/**
	 * Set in onCreate from the arguments and changed in place by every listener; the same object
	 * is handed on to the next activity.
	 */
	private Registration mRegistration;

	/**
	 * Argument key shared by newInstance and onCreate; both must use this exact key.
	 */
	private static final String ARG_REGISTRATION = "registration";

	private ScrollView mParentScrollView;

	private FirebaseAnalytics mFirebaseAnalytics;

	private TextInputLayout mAccountHolderInputLayout;
	private TextInputLayout mPhysicalStreetInputLayout;
	private TextInputLayout mPhysicalCityInputLayout;
	private TextInputLayout mPhysicalZipInputLayout;
	private TextInputLayout mBillingStreetInputLayout;
	private TextInputLayout mBillingCityInputLayout;
	private TextInputLayout mBillingZipInputLayout;
	private TextInputLayout mMailingStreetInputLayout;
	private TextInputLayout mMailingCityInputLayout;
	private TextInputLayout mMailingZipInputLayout;
	/**
	 * Hidden in initializeView and shown only by validateHasMSAddressAndDisplayErrors when no
	 * address uses the required state.
	 */
	private TextView mNoMSAddressErrorTextView;

	/**
	 * Use this factory rather than the constructor, because onCreate reads the Registration from
	 * the arguments and getArguments() would be null otherwise.
	 */
	public static Fragment newInstance(Registration registration) {
		Bundle args = new Bundle();
		args.putSerializable(ARG_REGISTRATION, registration);
		Fragment fragment = new EditInformationFinalFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRegistration = (Registration) getArguments().getSerializable(
				ARG_REGISTRATION);
		// Without this, onOptionsItemSelected is not called, so the home/up action would not
		// finish the activity.
		setHasOptionsMenu(true);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

	}

	/**
	 * The order matters. Spinners need their adapter before setSelection can pick a state.
	 * Listeners must exist before updateViewFromRegistration, because performClick there relies on
	 * them to set the same-address flags and section visibility.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_edit_information_final,
				parent, false);

		initializeView(view);

		populateStateSpinners();

		registerListeners();

		updateViewFromRegistration();

		disableFieldFocus(view);

		return view;
	}
	
	/**
	 * Left empty, so this fragment does no checking through this hook; its field errors are set by
	 * validateInputAndDisplayErrors when Submit is pressed.
	 */
	@Override
	void validateTextFields(int viewId) {
	}

	/**
	 * Physical must be loaded first. The mailing step may copy physical into mailing, and the
	 * billing step may then copy mailing into billing, so each step reads the result of the one
	 * before.
	 */
	private void updateViewFromRegistration() {
		updatePhysicalAddressFromRegistration();
		updateMailingAddressFromRegistration();
		updateBillingAddressFromRegistration();
	}

	/**
	 * A null flag means the user never chose, so Yes becomes the default. Clicking Yes runs its
	 * listener, which sets the flag, hides the section and copies physical into mailing. The
	 * fields are then refilled so the hidden mailing spinner matches the physical state.
	 */
	private void updateMailingAddressFromRegistration() {
		if (mRegistration.getMailingAddressSame() == null) {
			mMailingSameAsPhysicalYes.performClick();
		} else {
			if (mRegistration.getMailingAddressSame()) {
				mMailingSameAsPhysicalYes.performClick();
				updateMailingAddress(mRegistration.getPhysicalAddress());
			} else {
				mMailingSameAsPhysicalNo.performClick();
				updateMailingAddress(mRegistration.getMailingAddress());
			}
		}
	}

	/**
	 * The state is found by a case-insensitive search of the same R.array.states that feeds the
	 * spinner adapter, so array index i is spinner position i. For example, a stored "ab" selects
	 * the entry "AB". If nothing matches, the spinner keeps its current position.
	 */
	private void updateMailingAddress(Address address) {
		mMailingStreet.setText(address.getStreet());
		mMailingCity.setText(address.getCity());
		String[] states = getResources().getStringArray(R.array.states);
		for (int i = 0; i < states.length; ++i) {
			if (states[i].equalsIgnoreCase(address.getState())) {
				mMailingStateSpinner.setSelection(i);
				break;
			}
		}
		mMailingZip.setText(address.getZip());
	}

	/**
	 * The account holder is loaded before the Yes/No choice. A null flag defaults to Yes, whose
	 * click copies mailing into billing. When the flag is true, the billing fields are filled from
	 * the mailing address rather than the stored billing address.
	 */
	private void updateBillingAddressFromRegistration() {
		updateAccountHolderNameFromRegistration();

		if (mRegistration.getBillingAddressSame() == null) {
			mBillingSameAsMailingYes.performClick();
		} else {
			if (mRegistration.getBillingAddressSame()) {
				mBillingSameAsMailingYes.performClick();
				updateBillingAddress(mRegistration.getMailingAddress());
			} else {
				mBillingSameAsMailingNo.performClick();
				updateBillingAddress(mRegistration.getBillingAddress());
			}
		}
	}

	/**
	 * Uses the same case-insensitive state lookup as updateMailingAddress; an unmatched state
	 * leaves the billing spinner where it was.
	 */
	private void updateBillingAddress(Address address) {
		mBillingStreet.setText(address.getStreet());
		mBillingCity.setText(address.getCity());
		String[] states = getResources().getStringArray(R.array.states);
		for (int i = 0; i < states.length; ++i) {
			if (states[i].equalsIgnoreCase(address.getState())) {
				mBillingStateSpinner.setSelection(i);
				break;
			}
		}
		mBillingZip.setText(address.getZip());
	}

	/**
	 * The account holder is stored on the billing address, so its watcher also writes to
	 * getBillingAddress().
	 */
	private void updateAccountHolderNameFromRegistration() {
		mAccountHolder.setText(mRegistration.getBillingAddress()
				.getAccountHolder());
	}

	private void updatePhysicalAddressFromRegistration() {
		updatePhysicalStreetFromRegistration();
		updatePhysicalCityFromRegistration();
		updatePhysicalStateFromRegistration();
		updatePhysicalZipFromRegistration();
	}

	private void updatePhysicalZipFromRegistration() {
		mPhysicalZip.setText(mRegistration.getPhysicalAddress()
				.getZip());
	}

	/**
	 * Same index lookup as the mailing and billing versions, but it reads the state straight from
	 * the Registration's physical address.
	 */
	private void updatePhysicalStateFromRegistration() {
		String[] states = getResources().getStringArray(R.array.states);
		for (int i = 0; i < states.length; ++i) {
			if (states[i].equalsIgnoreCase(mRegistration
					.getPhysicalAddress().getState())) {
				mPhysicalStateSpinner.setSelection(i);
				break;
			}
		}
	}

	private void updatePhysicalCityFromRegistration() {
		mPhysicalCity.setText(mRegistration.getPhysicalAddress()
				.getCity());
	}

	private void updatePhysicalStreetFromRegistration() {
		mPhysicalStreet.setText(mRegistration.getPhysicalAddress()
				.getStreet());
	}

	/**
	 * Up/home closes the whole hosting activity instead of popping back to an earlier fragment;
	 * any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void initializeView(View view) {
		mMailingSameAsPhysicalYes = view
				.findViewById(R.id.mailing_same_yes);
		mMailingSameAsPhysicalNo = view
				.findViewById(R.id.mailing_same_no);
		mMailingAddressLayout = view
				.findViewById(R.id.mailing_address_layout);

		mBillingSameAsMailingYes = view
				.findViewById(R.id.billing_same_yes);
		mBillingSameAsMailingNo = view
				.findViewById(R.id.billing_same_no);
		mBillingAddressLayout = view
				.findViewById(R.id.billing_address_layout);
		mAccountHolder = view.findViewById(R.id.account_holder_name);
		mAccountHolderInputLayout = view.findViewById(R.id.account_holder_input_layout);

		mSubmitRegistrationButton = view
				.findViewById(R.id.submit_registration_button);

		mPhysicalStateSpinner = view.findViewById(R.id.physical_state);
		mBillingStateSpinner = view.findViewById(R.id.billing_state);
		mMailingStateSpinner = view.findViewById(R.id.mailing_state);

		mPhysicalStreet = view.findViewById(R.id.physical_street);
		mPhysicalStreetInputLayout = view.findViewById(R.id.physical_street_input_layout);
		mPhysicalCity = view.findViewById(R.id.physical_city);
		mPhysicalCityInputLayout = view.findViewById(R.id.physical_city_input_layout);
		mPhysicalZip = view.findViewById(R.id.physical_zip);
		mPhysicalZipInputLayout = view.findViewById(R.id.physical_zip_input_layout);

		mBillingStreet = view.findViewById(R.id.billing_street);
		mBillingStreetInputLayout = view.findViewById(R.id.billing_street_input_layout);
		mBillingCity = view.findViewById(R.id.billing_city);
		mBillingCityInputLayout = view.findViewById(R.id.billing_city_input_layout);
		mBillingZip = view.findViewById(R.id.billing_zip);
		mBillingZipInputLayout = view.findViewById(R.id.billing_zip_input_layout);

		mMailingStreet = view.findViewById(R.id.mailing_street);
		mMailingStreetInputLayout = view.findViewById(R.id.mailing_street_input_layout);
		mMailingCity = view.findViewById(R.id.mailing_city);
		mMailingCityInputLayout = view.findViewById(R.id.mailing_city_input_layout);
		mMailingZip = view.findViewById(R.id.mailing_zip);
		mMailingZipInputLayout = view.findViewById(R.id.mailing_zip_input_layout);

		mNoMSAddressErrorTextView = view.findViewById(R.id.no_ms_address_error);
		// Kept hidden until a submit finds no address in the required state.
		mNoMSAddressErrorTextView.setVisibility(View.GONE);
	}

	/**
	 * Each text watcher calls super.afterTextChanged before storing the new text, so the base
	 * watcher's handling always runs first. setText calls made during loading also reach these
	 * watchers, which write the same values back into the Registration.
	 */
	private void registerListeners() {
		mPhysicalStreet.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mPhysicalStreet) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getPhysicalAddress().setStreet(editable.toString());
			}
		});

		mPhysicalCity.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mPhysicalCity) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getPhysicalAddress().setCity(editable.toString());
			}
		});

		// Spinner selections, including those made by setSelection while loading, store the chosen
		// array string as the address state.
		mPhysicalStateSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedView,
							int position, long id) {
						String status = (String) parentView
								.getItemAtPosition(position);
						mRegistration.getPhysicalAddress().setState(
								status);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

		mPhysicalZip.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mPhysicalZip) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getPhysicalAddress().setZip(editable.toString());
			}
		});

		mBillingStreet.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mBillingStreet) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getBillingAddress().setStreet(editable.toString());
			}
		});

		mBillingCity.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mBillingCity) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getBillingAddress().setCity(editable.toString());
			}
		});

		mBillingStateSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedView,
							int position, long id) {
						String status = (String) parentView
								.getItemAtPosition(position);
						mRegistration.getBillingAddress().setState(
								status);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

		mBillingZip.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mBillingZip) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getBillingAddress().setZip(editable.toString());
			}
		});

		mMailingStreet.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mMailingStreet) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getMailingAddress().setStreet(editable.toString());
			}
		});

		mMailingCity.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mMailingCity) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getMailingAddress().setCity(editable.toString());
			}
		});

		mMailingStateSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parentView, View selectedView,
							int position, long id) {
						String status = (String) parentView
								.getItemAtPosition(position);
						mRegistration.getMailingAddress().setState(status);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});

		mMailingZip.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mMailingZip) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getMailingAddress().setZip(editable.toString());
			}
		});

		mAccountHolder.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mAccountHolder) {
			@Override
			public void afterTextChanged(Editable editable) {
				super.afterTextChanged(editable);
				mRegistration.getBillingAddress()
						.setAccountHolder(editable.toString());
			}
		});

		// Yes hides the billing section and copies mailing into billing right away. No only shows
		// the section again, leaving whatever billing values were stored last.
		mBillingSameAsMailingYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mRegistration.setBillingAddressSame(true);
				mBillingAddressLayout.setVisibility(View.GONE);
				mRegistration.copyMailingAddressToBillingAddress();
			}
		});
		mBillingSameAsMailingNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mRegistration.setBillingAddressSame(false);
				mBillingAddressLayout.setVisibility(View.VISIBLE);
			}
		});

		// Same pattern for mailing. The physical-to-mailing copy happens here when clicked and
		// again at submit, so later physical edits still reach the hidden mailing address.
		mMailingSameAsPhysicalYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mRegistration.setMailingAddressSame(true);
				mMailingAddressLayout.setVisibility(View.GONE);
				mRegistration.copyPhysicalAddressToMailingAddress();
			}
		});
		mMailingSameAsPhysicalNo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				mRegistration.setMailingAddressSame(false);
				mMailingAddressLayout.setVisibility(View.VISIBLE);
			}
		});

		// Copying must come before validation. validateHasMSAddressAndDisplayErrors reads all
		// three spinners, and copyAddresses refreshes the hidden mailing and billing spinners to
		// match their sources first.
		mSubmitRegistrationButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				copyAddresses();
				validateInputAndDisplayErrors();
				if (isInputValid()) {
					goToPhoneNumbers();
				}
			}

		});
	}

	/**
	 * Pattern with a literal T between the date and time parts and no zone or fraction of a
	 * second.
	 */
	public static final String EFFECTIVE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
	public static final String EFFECTIVE_DATE_TAG = "EffectiveDate";
	private static final String REGISTRATION_ID_TAG = "Id";

	/**
	 * Logs the full Registration at verbose level before starting the phone-number activity with
	 * it.
	 */
	private void goToPhoneNumbers() {
		Intent intent = EditInformationPhonesActivity.newIntent(getActivity(), mRegistration);
		Log.v(LOG_TAG, "mRegistrationFinal=" + mRegistration.toString());
		startActivity(intent);
	}

	/**
	 * Mailing is copied before billing, so a billing section set to "same as mailing" receives the
	 * mailing address after mailing has already taken the physical values.
	 */
	private void copyAddresses() {
		copyMailingAddress();
		copyBillingAddress();
	}

	/**
	 * Only acts when Yes is checked. updateBillingAddressFromRegistration then reloads the account
	 * holder and billing fields, so the hidden billing spinner shows the copied state.
	 */
	private void copyBillingAddress() {
		if (mBillingSameAsMailingYes.isChecked()) {
			mRegistration.copyMailingAddressToBillingAddress();
			updateBillingAddressFromRegistration();
		}
	}

	private void copyMailingAddress() {
		if (mMailingSameAsPhysicalYes.isChecked()) {
			mRegistration.copyPhysicalAddressToMailingAddress();
			updateMailingAddressFromRegistration();
		}
	}

	/**
	 * Every check runs even after an earlier one fails, so all errors appear together on one
	 * submit. setInputToValid is called first, and the checks that follow then decide what
	 * isInputValid returns.
	 */
	private void validateInputAndDisplayErrors() {
		setInputToValid();
		validateAccountHolderAndDisplayErrors();
		validatePhysicalAddressAndDisplayErrors();
		validateMailingAddressAndDisplayErrors();
		validateBillingAddressAndDisplayErrors();
		validateHasMSAddressAndDisplayErrors();
	}

	/**
	 * Passes if any one of the three spinners shows the string in R.string.MS. For example,
	 * physical in another state and mailing set to that string passes. Hidden sections count too,
	 * using the state copied into them. Otherwise the error view is shown and the input is marked
	 * invalid.
	 */
	private void validateHasMSAddressAndDisplayErrors() {
		String physicalState = mPhysicalStateSpinner.getSelectedItem().toString();
		String mailingState = mMailingStateSpinner.getSelectedItem().toString();
		String billingState = mBillingStateSpinner.getSelectedItem().toString();

		if (physicalState.equals(getString(R.string.MS)) ||
			mailingState.equals(getString(R.string.MS)) ||
			billingState.equals(getString(R.string.MS))) {
			hideErrorText(mNoMSAddressErrorTextView);
			return;
		}

		displayErrorTextAndSetInputAsInvalid(mNoMSAddressErrorTextView);
	}

	/**
	 * An empty name gets the "required" error; a non-empty name that isValidName rejects gets the
	 * "invalid" error. Otherwise any earlier error is cleared.
	 */
	private void validateAccountHolderAndDisplayErrors() {
		if (isEmpty(mAccountHolder)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mAccountHolderInputLayout, R.string.name);
		} else if (!isValidName(mAccountHolder)) {
			setInvalidErrorForFieldAndMarkInputAsInvalid(mAccountHolderInputLayout, R.string.name);
		} else {
			mAccountHolderInputLayout.setErrorEnabled(false);
		}
	}

	/**
	 * Checked only when No is selected. When Yes is selected the mailing address is a copy of the
	 * physical address, which is validated separately.
	 */
	private void validateMailingAddressAndDisplayErrors() {
		if (mMailingSameAsPhysicalNo.isChecked()) {
			validateMailingStreetAndDisplayErrors();
			validateMailingCityAndDisplayErrors();
			validateMailingZipAndDisplayErrors();
		}
	}

	private void validateMailingStreetAndDisplayErrors() {
		if (isEmpty(mMailingStreet)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mMailingStreetInputLayout, R.string.street);
		} else {
			mMailingStreetInputLayout.setErrorEnabled(false);
		}
	}

	private void validateMailingCityAndDisplayErrors() {
		if (isEmpty(mMailingCity)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mMailingCityInputLayout, R.string.city);
		} else {
			mMailingCityInputLayout.setErrorEnabled(false);
		}
	}

	/**
	 * Zip has two failure cases: empty gives the required error and non-empty but rejected by
	 * isValidZip gives the invalid error. Street and city only check for empty.
	 */
	private void validateMailingZipAndDisplayErrors() {
		if (isEmpty(mMailingZip)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mMailingZipInputLayout, R.string.zip);
		} else if (!isValidZip(mMailingZip)) {
			setInvalidErrorForFieldAndMarkInputAsInvalid(mMailingZipInputLayout, R.string.zip);
		} else {
			mMailingZipInputLayout.setErrorEnabled(false);
		}
	}

	/**
	 * Like mailing, billing fields are checked only when the user chose a separate billing
	 * address.
	 */
	private void validateBillingAddressAndDisplayErrors() {
		if (mBillingSameAsMailingNo.isChecked()) {
			validateBillingStreetAndDisplayErrors();
			validateBillingCityAndDisplayErrors();
			validateBillingZipAndDisplayErrors();
		}
	}

	private void validateBillingStreetAndDisplayErrors() {
		if (isEmpty(mBillingStreet)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mBillingStreetInputLayout, R.string.street);
		} else {
			mBillingStreetInputLayout.setErrorEnabled(false);
		}
	}

	private void validateBillingCityAndDisplayErrors() {
		if (isEmpty(mBillingCity)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mBillingCityInputLayout, R.string.city);
		} else {
			mBillingCityInputLayout.setErrorEnabled(false);
		}
	}

	private void validateBillingZipAndDisplayErrors() {
		if (isEmpty(mBillingZip)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mBillingZipInputLayout, R.string.zip);
		} else if (!isValidZip(mBillingZip)) {
			setInvalidErrorForFieldAndMarkInputAsInvalid(mBillingZipInputLayout, R.string.zip);
		} else {
			mBillingZipInputLayout.setErrorEnabled(false);
		}
	}

	/**
	 * Physical fields are always checked, because the other two sections may be copied from them.
	 */
	private void validatePhysicalAddressAndDisplayErrors() {
		validatePhysicalStreetAndDisplayErrors();
		validatePhysicalCityAndDisplayErrors();
		validatePhysicalZipAndDisplayErrors();
	}

	private void validatePhysicalStreetAndDisplayErrors() {
		if (isEmpty(mPhysicalStreet)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mPhysicalStreetInputLayout, R.string.street);
		} else {
			mPhysicalStreetInputLayout.setErrorEnabled(false);
		}
	}

	private void validatePhysicalCityAndDisplayErrors() {
		if (isEmpty(mPhysicalCity)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mPhysicalCityInputLayout, R.string.city);
		} else {
			mPhysicalCityInputLayout.setErrorEnabled(false);
		}
	}

	private void validatePhysicalZipAndDisplayErrors() {
		if (isEmpty(mPhysicalZip)) {
			setRequiredErrorForFieldAndMarkInputAsInvalid(mPhysicalZipInputLayout, R.string.zip);
		} else if (!isValidZip(mPhysicalZip)) {
			setInvalidErrorForFieldAndMarkInputAsInvalid(mPhysicalZipInputLayout, R.string.zip);
		} else {
			mPhysicalZipInputLayout.setErrorEnabled(false);
		}
	}

	/**
	 * One adapter over R.array.states is shared by all three spinners, so positions line up with
	 * the index lookups in the update methods.
	 */
	private void populateStateSpinners() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getActivity(), R.array.states, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mPhysicalStateSpinner.setAdapter(adapter);
		mBillingStateSpinner.setAdapter(adapter);
		mMailingStateSpinner.setAdapter(adapter);
	}

	/**
	 * Touching the scroll area clears focus from the account holder field only. Returning false
	 * leaves the touch unconsumed, so scrolling still works.
	 */
	private void disableFieldFocus(View view) {
		mParentScrollView = view.findViewById(R.id.parent_scroll_view);
		mParentScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (mAccountHolder.hasFocus()) {
					mAccountHolder.clearFocus();
				}

				return false;
			}
		});
	}
}
