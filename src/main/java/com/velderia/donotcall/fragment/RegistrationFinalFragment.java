/*
 * Collects a physical, mailing and billing address plus an account holder name for the
 * Registration passed in through the arguments, checks them, and posts the registration.
 * onCreateView binds the views, fills the three state spinners and attaches listeners, and only
 * then pushes the registration's values into the form, because that prefill clicks radio buttons
 * whose listeners must already exist. Every text watcher and spinner listener writes straight back
 * into the shared mRegistration, so the object follows the form while the user types. On submit
 * the "same as" addresses are copied again, every check runs, and the request is sent only if the
 * inherited valid flag is still set. A successful reply is stored through the application context
 * and then opens the main menu with a message.
 */
package com.velderia.donotcall.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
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
import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.activity.SingleFragmentActivity;
import com.velderia.donotcall.model.Address;
import com.velderia.donotcall.model.Registration;
import com.velderia.donotcall.service.DoNotCallService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class RegistrationFinalFragment extends SendRequestFragment {

    private static final String LOG_TAG = RegistrationFinalFragment.class.getSimpleName();
    private static final String ARG_REGISTRATION = "registration";
    /**
     * Key of the reply's effective-date field. Its value is parsed with EFFECTIVE_DATE_FORMAT in
     * Locale.US, and a missing key or a value in another pattern gives a null date.
     */
    public static final String EFFECTIVE_DATE_TAG = "EffectiveDate";
    public static final String EFFECTIVE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Key of the id field in the JSON reply. Its value, or null when the field is absent, is
     * stored with the registration result.
     */
    private static final String REGISTRATION_ID_TAG = "Id";
    /**
     * The registration is edited in place by every listener. It is sent as is on submit and handed
     * back to the parent activity on Up navigation.
     */
    private Registration mRegistration;
    private RadioButton mMailingSameAsPhysicalYes;
    private RadioButton mMailingSameAsPhysicalNo;
    private LinearLayout mMailingAddressLayout;
    private RadioButton mBillingSameAsMailingYes;
    private RadioButton mBillingSameAsMailingNo;
    private LinearLayout mBillingAddressLayout;
    private EditText mAccountHolder;
    private TextInputLayout mAccountHolderInputLayout;
    private Button mSubmitRegistrationButton;
    private Spinner mPhysicalStateSpinner;
    private Spinner mBillingStateSpinner;
    private Spinner mMailingStateSpinner;
    private EditText mPhysicalStreet;
    private TextInputLayout mPhysicalStreetInputLayout;
    private EditText mPhysicalCity;
    private TextInputLayout mPhysicalCityInputLayout;
    private EditText mPhysicalZip;
    private TextInputLayout mPhysicalZipInputLayout;
    private ScrollView mParentScrollView;
    private EditText mBillingStreet;
    private TextInputLayout mBillingStreetInputLayout;
    private EditText mBillingCity;
    private TextInputLayout mBillingCityInputLayout;
    private EditText mBillingZip;
    private TextInputLayout mBillingZipInputLayout;
    private EditText mMailingStreet;
    private TextInputLayout mMailingStreetInputLayout;
    private EditText mMailingCity;
    private TextInputLayout mMailingCityInputLayout;
    private EditText mMailingZip;
    private TextInputLayout mMailingZipInputLayout;
    /**
     * Shown when none of the three state spinners holds the R.string.MS text. initializeView hides
     * it until a submit finds no such address.
     */
    private TextView mNoMSAddressErrorTextView;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Serializes the registration into the arguments under ARG_REGISTRATION, where onCreate reads
     * it back, so Registration has to be Serializable.
     */
    public static Fragment newInstance(Registration registration) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REGISTRATION, registration);
        Fragment fragment = new RegistrationFinalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        mRegistration = (Registration) args.getSerializable(ARG_REGISTRATION);
        // Needed for the fragment to receive the Up item (android.R.id.home) in
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_final, container, false);
        initializeView(view);
        // The adapters must be set before the prefill, because the prefill selects states by their
        // index in R.array.states through setSelection.
        populateStateSpinners();
        // Listeners go on before the prefill. The prefill calls performClick on the Yes buttons,
        // and with no listener attached those clicks would neither set the flags nor copy the
        // addresses. The setText calls in the prefill also fire the watchers, which write the same
        // values back into mRegistration.
        registerListeners();
        updateViewFromRegistration();
        disableFieldFocus(view);
        return view;
    }

    /**
     * Physical goes first, then mailing, then billing. A "same" mailing address is copied from the
     * physical one, and a "same" billing address from the mailing one, so each step needs the one
     * before it.
     */
    private void updateViewFromRegistration() {
        updatePhysicalAddressFromRegistration();
        updateMailingAddressFromRegistration();
        updateBillingAddressFromRegistration();
    }

    private void updateMailingAddressFromRegistration() {
        // A null flag means no choice has been made yet. Clicking Yes runs its listener, which
        // sets the flag to true, hides the mailing fields and copies the physical address into the
        // mailing one.
        if (mRegistration.getMailingAddressSame() == null) {
            mMailingSameAsPhysicalYes.performClick();
        } else if (mRegistration.getMailingAddressSame()) {
            mMailingSameAsPhysicalYes.performClick();
            // The hidden mailing fields get the physical values too. This keeps the mailing state
            // spinner, which the MS check reads, on the physical state.
            updateMailingAddress(mRegistration.getPhysicalAddress());
        } else {
            // Checked without a click, because the click listener clears the mailing address that
            // is shown here. The flag is already false.
            mMailingSameAsPhysicalNo.setChecked(true);
            mMailingAddressLayout.setVisibility(View.VISIBLE);
            updateMailingAddress(mRegistration.getMailingAddress());
        }
    }

    private void updateMailingAddress(Address address) {
        mMailingStreet.setText(address.getStreet());
        mMailingCity.setText(address.getCity());
        // The match ignores case and stops at the first hit. A state that is not in R.array.states
        // leaves the spinner on its previous selection.
        String[] states = getResources().getStringArray(R.array.states);
        for (int i = 0; i < states.length; i++) {
            if (states[i].equalsIgnoreCase(address.getState())) {
                mMailingStateSpinner.setSelection(i);
                break;
            }
        }
        mMailingZip.setText(address.getZip());
    }

    private void updateBillingAddressFromRegistration() {
        // The account holder name lives on the billing address object. It is refreshed with the
        // billing fields, including each time copyBillingAddress runs on submit.
        updateAccountHolderNameFromRegistration();
        if (mRegistration.getBillingAddressSame() == null) {
            // A null flag defaults to Yes. The click sets the flag, hides the billing fields and
            // copies the mailing address into the billing one.
            mBillingSameAsMailingYes.performClick();
        } else if (mRegistration.getBillingAddressSame()) {
            mBillingSameAsMailingYes.performClick();
            // Fills the hidden billing fields with the mailing values, so the billing state
            // spinner matches the mailing state for the MS check.
            updateBillingAddress(mRegistration.getMailingAddress());
        } else {
            // Checked without a click, as for the mailing address above.
            mBillingSameAsMailingNo.setChecked(true);
            mBillingAddressLayout.setVisibility(View.VISIBLE);
            updateBillingAddress(mRegistration.getBillingAddress());
        }
    }

    private void updateBillingAddress(Address address) {
        mBillingStreet.setText(address.getStreet());
        mBillingCity.setText(address.getCity());
        String[] states = getResources().getStringArray(R.array.states);
        for (int i = 0; i < states.length; i++) {
            if (states[i].equalsIgnoreCase(address.getState())) {
                mBillingStateSpinner.setSelection(i);
                break;
            }
        }
        mBillingZip.setText(address.getZip());
    }

    private void updateAccountHolderNameFromRegistration() {
        mAccountHolder.setText(mRegistration.getBillingAddress().getAccountHolder());
    }

    private void updatePhysicalAddressFromRegistration() {
        updatePhysicalStreetFromRegistration();
        updatePhysicalCityFromRegistration();
        updatePhysicalStateFromRegistration();
        updatePhysicalZipFromRegistration();
    }

    private void updatePhysicalZipFromRegistration() {
        mPhysicalZip.setText(mRegistration.getPhysicalAddress().getZip());
    }

    private void updatePhysicalStateFromRegistration() {
        // Same lookup as in updateMailingAddress. If nothing matches, the physical spinner keeps
        // its current position.
        String[] states = getResources().getStringArray(R.array.states);
        for (int i = 0; i < states.length; i++) {
            if (states[i].equalsIgnoreCase(mRegistration.getPhysicalAddress().getState())) {
                mPhysicalStateSpinner.setSelection(i);
                break;
            }
        }
    }

    private void updatePhysicalCityFromRegistration() {
        mPhysicalCity.setText(mRegistration.getPhysicalAddress().getCity());
    }

    private void updatePhysicalStreetFromRegistration() {
        mPhysicalStreet.setText(mRegistration.getPhysicalAddress().getStreet());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up builds the parent activity's intent with the current mRegistration as an extra, so
        // the edits made on this screen travel back with the navigation.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = NavUtils.getParentActivityIntent(getActivity());
            intent.putExtra(SingleFragmentActivity.EXTRA_REGISTRATION, mRegistration);
            NavUtils.navigateUpTo(getActivity(), intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up every view the later steps use. It must run before populateStateSpinners,
     * registerListeners and the prefill, which all touch these fields.
     */
    private void initializeView(View view) {
        mMailingSameAsPhysicalYes = view.findViewById(R.id.mailing_same_yes);
        mMailingSameAsPhysicalNo = view.findViewById(R.id.mailing_same_no);
        mMailingAddressLayout = view.findViewById(R.id.mailing_address_layout);
        mBillingSameAsMailingYes = view.findViewById(R.id.billing_same_yes);
        mBillingSameAsMailingNo = view.findViewById(R.id.billing_same_no);
        mBillingAddressLayout = view.findViewById(R.id.billing_address_layout);
        mAccountHolder = view.findViewById(R.id.account_holder_name);
        mAccountHolderInputLayout = view.findViewById(R.id.account_holder_input_layout);
        mSubmitRegistrationButton = view.findViewById(R.id.submit_registration_button);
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
        mNoMSAddressErrorTextView.setVisibility(View.GONE);
    }

    private void registerListeners() {

        // Each watcher first runs the inherited afterTextChanged for its field, then copies the
        // text into the matching property. The address is fetched from mRegistration on every
        // change rather than held in a field.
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

        // Stores the chosen entry's text as the state. onNothingSelected leaves the stored state
        // unchanged.
        mPhysicalStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = (String) adapterView.getItemAtPosition(position);
                mRegistration.getPhysicalAddress().setState(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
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

        mBillingStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = (String) adapterView.getItemAtPosition(position);
                mRegistration.getBillingAddress().setState(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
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

        mMailingStateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                String item = (String) adapterView.getItemAtPosition(position);
                mRegistration.getMailingAddress().setState(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mMailingZip.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mMailingZip) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                mRegistration.getMailingAddress().setZip(editable.toString());
            }
        });
        // The account holder name is written into the billing address object, not a field of its
        // own.
        mAccountHolder.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mAccountHolder) {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                mRegistration.getBillingAddress().setAccountHolder(editable.toString());
            }
        });
        // Yes hides the billing fields and copies the mailing address into billing once. Later
        // mailing edits reach billing only when copyAddresses runs on submit.
        mBillingSameAsMailingYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRegistration.setBillingAddressSame(true);
                mBillingAddressLayout.setVisibility(View.GONE);
                mRegistration.copyMailingAddressToBillingAddress();
            }
        });
        // No shows the billing fields and calls clearBillingAddress on mRegistration. The text
        // fields are not touched here, so they still show what they held before.
        mBillingSameAsMailingNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRegistration.setBillingAddressSame(false);
                mBillingAddressLayout.setVisibility(View.VISIBLE);
                mRegistration.clearBillingAddress();
            }
        });
        mMailingSameAsPhysicalYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRegistration.setMailingAddressSame(true);
                mMailingAddressLayout.setVisibility(View.GONE);
                mRegistration.copyPhysicalAddressToMailingAddress();
            }
        });

        // The mailing counterpart of the billing No listener: it shows the fields and calls
        // clearMailingAddress.
        mMailingSameAsPhysicalNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRegistration.setMailingAddressSame(false);
                mMailingAddressLayout.setVisibility(View.VISIBLE);
                mRegistration.clearMailingAddress();
            }
        });

        // The order matters. The copy comes first, so the checks and the request see current
        // "same" addresses. Validation then shows every error, and only input still marked valid
        // is sent.
        mSubmitRegistrationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                copyAddresses();
                validateInputAndDisplayErrors();
                if (isInputValid()) {
                    sendRegistration();
                }
            }
        });
    }

    /**
     * Mailing is copied before billing, so a billing copy picks up a mailing address that was just
     * refreshed. For example, if the physical street is edited after both Yes choices, mailing
     * receives the new street first and billing then receives it from mailing.
     */
    private void copyAddresses() {
        copyMailingAddress();
        copyBillingAddress();
    }

    private void copyBillingAddress() {
        if (mBillingSameAsMailingYes.isChecked()) {
            mRegistration.copyMailingAddressToBillingAddress();
            updateBillingAddressFromRegistration();
        }
    }

    /**
     * The Yes listener copies only at click time, and later physical edits reach only the physical
     * address, so the copy is repeated here. updateMailingAddressFromRegistration then shows the
     * copied values and clicks Yes again.
     */
    private void copyMailingAddress() {
        if (mMailingSameAsPhysicalYes.isChecked()) {
            mRegistration.copyPhysicalAddressToMailingAddress();
            updateMailingAddressFromRegistration();
        }
    }

    /**
     * setInputToValid resets the shared flag first, so a failure left from an earlier submit does
     * not block this one. Each failing check marks the input invalid, and no check stops the
     * others, so all field errors appear together.
     */
    private void validateInputAndDisplayErrors() {
        setInputToValid();
        validateAccountHolderAndDisplayErrors();
        validatePhysicalAddressAndDisplayErrors();
        validateMailingAddressAndDisplayErrors();
        validateBillingAddressAndDisplayErrors();
        validateHasMSAddressAndDisplayErrors();
    }

    private void validateHasMSAddressAndDisplayErrors() {
        // Passes when at least one of the physical, mailing or billing spinners shows the
        // R.string.MS text. Hidden spinners still count, and after a Yes copy they hold the copied
        // state. For example, physical and mailing on another state with billing entered
        // separately on the MS entry passes.
        if (!mPhysicalStateSpinner.getSelectedItem().toString().equals(getString(R.string.MS)) &&
                !mMailingStateSpinner.getSelectedItem().toString().equals(getString(R.string.MS)) &&
                !mBillingStateSpinner.getSelectedItem().toString().equals(getString(R.string.MS))) {
            displayErrorTextAndSetInputAsInvalid(mNoMSAddressErrorTextView);
        } else {
            hideErrorText(mNoMSAddressErrorTextView);
        }
    }

    private void validateAccountHolderAndDisplayErrors() {
        // An empty name gets the required error. Only a non-empty name goes on to isValidName,
        // which decides between the invalid error and clearing the error.
        if (isEmpty(mAccountHolder)) {
            setRequiredErrorForFieldAndMarkInputAsInvalid(mAccountHolderInputLayout, R.string.name);
        } else if (!isValidName(mAccountHolder)) {
            setInvalidErrorForFieldAndMarkInputAsInvalid(mAccountHolderInputLayout, R.string.name);
        } else {
            mAccountHolderInputLayout.setErrorEnabled(false);
        }
    }

    private void validateMailingAddressAndDisplayErrors() {
        // The mailing fields are checked only when No is chosen. With Yes they are hidden and hold
        // a copy of the physical address, which is checked anyway.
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

    private void validateMailingZipAndDisplayErrors() {
        // A zip has two checks: empty gives the required error, otherwise isValidZip decides
        // between the invalid error and clearing the error.
        if (isEmpty(mMailingZip)) {
            setRequiredErrorForFieldAndMarkInputAsInvalid(mMailingZipInputLayout, R.string.zip);
        } else if (!isValidZip(mMailingZip)) {
            setInvalidErrorForFieldAndMarkInputAsInvalid(mMailingZipInputLayout, R.string.zip);
        } else {
            mMailingZipInputLayout.setErrorEnabled(false);
        }
    }

    private void validateBillingAddressAndDisplayErrors() {
        // As with mailing, the billing fields are checked only when they are shown, that is when
        // No is checked.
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
     * Runs on every submit with no radio check, since the mailing and billing addresses may both
     * derive from the physical one.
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

    private void populateStateSpinners() {
        // All three spinners share one adapter, so their positions index the same R.array.states
        // list that the prefill loops search.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.states,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPhysicalStateSpinner.setAdapter(adapter);
        mBillingStateSpinner.setAdapter(adapter);
        mMailingStateSpinner.setAdapter(adapter);
    }

    private void disableFieldFocus(View view) {
        mParentScrollView = view.findViewById(R.id.parent_scroll_view);
        // Any touch on the scroll view removes focus from the account holder field. Returning
        // false lets the scroll view still handle the touch and scroll.
        mParentScrollView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (mAccountHolder.hasFocus()) {
                    mAccountHolder.clearFocus();
                }
                return false;
            }
        });
    }

    private void sendRegistration() {
        // Without a connection only a toast is shown, and nothing is sent or stored.
        if (isNetworkConnectionAvailable()) {
            final ProgressDialog pd = showSendingRegistrationDialog();
            // The answer may come after this screen was left, so the result is stored through the
            // application, which outlives it.
            final Context context = getActivity().getApplicationContext();
            Log.d(LOG_TAG, mRegistration.toString());
            DoNotCallService.getInstance(getActivity()).sendRegistration(mRegistration, getActivity(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The dialog is closed before the failure is reported, on both the failure and
                    // the response path.
                    hideProgressDialog(pd);
                    handleNetworkError(call, getActivity(), e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    hideProgressDialog(pd);
                    // A non-success status closes the response, reports a network error and logs
                    // an analytics event. Nothing is stored and no screen is opened.
                    if (!response.isSuccessful()) {
                        response.close();
                        handleNetworkError(getActivity());
                        mFirebaseAnalytics.logEvent("registration_network_error", new Bundle());
                    } else {
                        // The body can be read only once, so it is kept as a string and parsed
                        // twice, once for each field.
                        String responseString = response.body().string();
                        Date effectiveDate = getEffectiveDateFromResponse(responseString);
                        // The message shows the date as MM/dd/yyyy, a different pattern from the
                        // one used to parse the reply.
                        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
                        String registrationId = getRegistrationIdFromResponse(responseString);
                        // Runs before the isAdded check, so the result is stored even when this
                        // screen is no longer attached.
                        storePhoneNumbersInSharedPreferences(context, effectiveDate, registrationId);
                        mFirebaseAnalytics.logEvent("registration_sent", new Bundle());
                        // A screen that was left opens nothing more.
                        if (!isAdded()) {
                            return;
                        }
                        // The message is the success text alone when the date is null. Otherwise
                        // the date text, a space and the formatted date are appended to it.
                        Intent intent = MainMenuActivity.newIntent(getContext(), getString(R.string.sent_registration_success)
                                + (effectiveDate != null ? getString(R.string.sent_registration_success_date) + " " + sdf.format(effectiveDate) : ""));
                        startActivity(intent);
                    }
                }

                // Any failure gives null: a body that is not a JSON object, a missing key, or a
                // value not matching yyyy-MM-dd'T'HH:mm:ss.
                private Date getEffectiveDateFromResponse(String responseString) throws IOException {
                    try {
                        String effectiveDateStr = new JSONObject(responseString).getString(EFFECTIVE_DATE_TAG);
                        SimpleDateFormat sdf = new SimpleDateFormat(EFFECTIVE_DATE_FORMAT, Locale.US);
                        return sdf.parse(effectiveDateStr);
                    } catch (Exception e) {
                        return null;
                    }
                }

                // Returns null when the body is not a JSON object or has no Id field. The null is
                // then stored as the id.
                private String getRegistrationIdFromResponse(String responseString) throws IOException {
                    try {
                        return new JSONObject(responseString).getString(REGISTRATION_ID_TAG);
                    } catch (Exception e) {
                        return null;
                    }
                }
            });
        } else {
            sendNetworkDownToast();
        }
    }

    /**
     * Passes the whole registration, the effective date and the id, nulls included, to
     * DoNotCallPreferences.storeRegistrationResult with the given context.
     */
    private void storePhoneNumbersInSharedPreferences(Context context, Date effectiveDate, String registrationId) {
        DoNotCallPreferences.storeRegistrationResult(context, mRegistration, effectiveDate, registrationId);
    }

    private ProgressDialog showSendingRegistrationDialog() {
        // Uses the inherited showProgressDialog. The returned dialog is closed in both callbacks
        // of sendRegistration.
        return showProgressDialog(getContext(), "Sending Registration");
    }

    @Override
    void validateTextFields(int viewId) {
        //this method not needed for this fragment.
    }
}
