/*
 * Shows a form for the basic fields of a Registration taken from the fragment arguments and keeps
 * that object in step with the form. onCreateView binds the views, fills both spinners, copies the
 * Registration's current values into the widgets and only then attaches listeners, so setting text
 * and clicking radio buttons while restoring values runs none of those listeners. After that, each
 * text watcher, radio click and spinner selection writes its value straight into the shared
 * Registration and hides that field's error. Picking the provider entry starting with "Other"
 * opens a dialog whose text is saved to the custom provider list in DoNotCallPreferences, after
 * which the spinners are rebuilt and reselected. The Next button validates every field, shows all
 * errors in one pass, and starts EditInformationFinalActivity with the Registration only when the
 * input is valid.
 */
package com.velderia.donotcall.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.activity.EditInformationFinalActivity;
import com.velderia.donotcall.model.Registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Relies on inherited helpers such as hideErrorText, isEmpty and isInputValid for error display
 * and the validity flag, and overrides validateTextFields so per-field watchers can validate a
 * single field by view id.
 */
public class EditInformationBasicFragment extends ValidationFragment {

    private static final String LOG_TAG = EditInformationBasicFragment.class.getSimpleName();
    private static final String ARG_REGISTRATION = "registration";

    private Button mNextButton;
    private EditText mNameEditText;
    private EditText mEmailEditText;
    private EditText mPhoneNumberEditText;
    private ScrollView mParentScrollView;
    private TextInputLayout mNameInputLayout;
    private TextInputLayout mPhoneInputLayout;
    private TextInputLayout mEmailInputLayout;
    private Spinner mCellProviderSpinner;
    private Spinner mCountySpinner;
    private RadioButton mMsAddressRadioButtonNo;
    private RadioButton mMsAddressRadioButtonYes;
    private TextView mCellProviderErrorTextView;
    private TextView mCountyErrorTextView;
    private TextView mMsAddressErrorTextView;
    private RadioGroup mMsAddressRadioButtonGroup;
    private TextView mLandlineOrCellRadioButtonGroupErrorTextView;
    private RadioGroup mLandlineOrCellRadioButtonGroup;
    private RadioButton mLandlineRadioButton;
    private RadioButton mCellRadioButton;


    /**
     * The one model object every listener writes to and every update method reads from; it is
     * handed on unchanged to the next screen, so any field not set here keeps whatever value it
     * arrived with.
     */
    private Registration mRegistration;

    /**
     * The Registration travels as a Serializable argument, so it can be read again in onCreate
     * when the fragment is recreated.
     */
    public static Fragment newInstance(final Registration registration) {
        final Bundle args = new Bundle();
        args.putSerializable(ARG_REGISTRATION, registration);
        final EditInformationBasicFragment fragment = new EditInformationBasicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires newInstance to have been used: getArguments() is read without a null check, and
        // the cast assumes the stored value is a Registration.
        mRegistration = (Registration) getArguments().getSerializable(ARG_REGISTRATION);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_edit_information_basic, container, false);
        initializeView(view);
        populateSpinners();
        updateViewFromRegistration();
        // Listeners are attached after the views are filled, so the text set and the performClick
        // calls above neither run the watchers' validation nor open the address dialog when No was
        // stored.
        registerListeners();
        disableFieldFocus(view);
        return view;
    }

    /**
     * Each step only reads mRegistration and sets a widget, so their order does not matter; the
     * spinner steps need populateSpinners to have set the adapters first.
     */
    private void updateViewFromRegistration() {

        updateCountyFromRegistration();
        updateNameFromRegistration();
        updatePhoneNumbersFromRegistration();
        updateEmailFromRegistration();
        updateMsAddressRadioFromRegistration();
        updateCellProviderFromRegistration();
        updateLandlineOrCellRadioFromRegistration();
    }

    /**
     * Finds the stored provider's position by rebuilding the same sorted list that
     * populateSpinners gives the adapter, so index i here is the spinner's position i; both sorts
     * must stay identical or the wrong entry is selected.
     */
    private void updateCellProviderFromRegistration() {

        final String cellProviderFromRegistration = mRegistration.getCellProvider();

        final CharSequence[] cellProviders = getActivity().getResources().getTextArray(R.array.cell_providers_array);

        List<CharSequence> currentProvidersList = new ArrayList<>(Arrays.asList(cellProviders));
        currentProvidersList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));
        // Puts entries starting with "Choose" first and "Other" last, and sorts the rest
        // case-insensitively. For example, ["Other", "b", "Choose one", "A"] becomes ["Choose
        // one", "A", "b", "Other"].
        Collections.sort(currentProvidersList, new Comparator<CharSequence>() {
            @Override
            public int compare(CharSequence lhs, CharSequence rhs) {
                if (lhs.toString().startsWith("Choose")) {
                    return -1;
                }
                if (rhs.toString().startsWith("Choose")) {
                    return 1;
                }
                if (lhs.toString().startsWith("Other")) {
                    return 1;
                }
                if (rhs.toString().startsWith("Other")) {
                    return -1;
                }

                return lhs.toString().compareToIgnoreCase(rhs.toString());
            }
        });

        final CharSequence[] sortedCellProviders = currentProvidersList.toArray(new CharSequence[0]);

        // The match ignores case and stops at the first hit. A null or unknown provider matches
        // nothing, because equalsIgnoreCase(null) is false, and the spinner keeps its current
        // position.
        for (int i = 0; i < sortedCellProviders.length; i++) {

            if (sortedCellProviders[i].toString().equalsIgnoreCase(cellProviderFromRegistration)) {
                mCellProviderSpinner.setSelection(i);
                break;
            }
        }

    }

    private void updateCountyFromRegistration() {
        String countyFromRegistration = mRegistration.getCounty();

        // The adapter is built from this same resource array, so the array index is the spinner
        // position. A null or unmatched county leaves the selection unchanged.
        final String[] countiesArray = getResources().getStringArray(R.array.counties_array);
        for (int i = 0; i < countiesArray.length; i++) {

            if (countiesArray[i].equalsIgnoreCase(countyFromRegistration)) {
                mCountySpinner.setSelection(i);
                break;
            }
        }
    }

    private void updateMsAddressRadioFromRegistration() {
        // isMsAddress returns a nullable Boolean; null means unanswered, so both buttons stay
        // unchecked and validation later flags the group.
        if (mRegistration.isMsAddress() == null) {return;}

        // performClick checks the button. It runs before registerListeners, so the No button's
        // dialog is not shown during the initial restore.
        if (mRegistration.isMsAddress()) {
            mMsAddressRadioButtonYes.performClick();
        } else {
            mMsAddressRadioButtonNo.performClick();
        }

    }

    private void updateLandlineOrCellRadioFromRegistration() {
        // Same nullable pattern as the address group: null leaves both phone-type buttons
        // unchecked.
        if (mRegistration.isLandline() == null) {return;}

        if (mRegistration.isLandline()) {
            mLandlineRadioButton.performClick();
        } else {
            mCellRadioButton.performClick();
        }

    }

    private void updateEmailFromRegistration() {
        mEmailEditText.setText(mRegistration.getEmail());
    }

    private void updatePhoneNumbersFromRegistration() {
        mPhoneNumberEditText.setText(mRegistration.getPhone());
    }

    private void updateNameFromRegistration() {
        mNameEditText.setText(mRegistration.getName());
    }

    /**
     * Rebuilds both adapters from scratch, so it is also how resetDropDown makes newly added
     * custom providers appear. Setting a new adapter resets the selection, so callers reselect
     * from mRegistration afterwards.
     */
    private void populateSpinners() {

        final CharSequence[] cellProviders = getActivity().getResources().getTextArray(R.array.cell_providers_array);

        List<CharSequence> currentProvidersList = new ArrayList<>(Arrays.asList(cellProviders));
        // Custom providers saved through the "Other" dialog are merged with the resource list
        // before sorting. A custom name equal to a built-in one appears twice.
        currentProvidersList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));

        Collections.sort(currentProvidersList, new Comparator<CharSequence>() {
            @Override
            public int compare(CharSequence lhs, CharSequence rhs) {
                if (lhs.toString().startsWith("Choose")) {
                    return -1;
                }
                if (rhs.toString().startsWith("Choose")) {
                    return 1;
                }
                if (lhs.toString().startsWith("Other")) {
                    return 1;
                }
                if (rhs.toString().startsWith("Other")) {
                    return -1;
                }

                return lhs.toString().compareToIgnoreCase(rhs.toString());
            }
        });

        ArrayAdapter<CharSequence> cellProviderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, currentProvidersList);
        // Specify the layout to use when the list of choices appears
        cellProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mCellProviderSpinner.setAdapter(cellProviderAdapter);


        // The county list comes only from the resource array and is not sorted, which keeps it
        // aligned with the index lookup in updateCountyFromRegistration.
        ArrayAdapter<CharSequence> countyAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.counties_array, android.R.layout.simple_spinner_item);
        countyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        mCountySpinner.setAdapter(countyAdapter);
    }

    private void registerListeners() {

        // The phone field has two watchers: this one formats the number as it is typed and stores
        // the formatted text, and the one added below validates it. The name and email watchers
        // store raw text after their validation call.
        mPhoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(final Editable s) {
                super.afterTextChanged(s);
                mRegistration.setPhone(s.toString());
            }
        });

        mNameEditText.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mNameEditText) {
            @Override
            public synchronized void afterTextChanged(final Editable s) {
                super.afterTextChanged(s);
                mRegistration.setName(s.toString());
            }
        });

        mPhoneNumberEditText.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mPhoneNumberEditText));

        mEmailEditText.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mEmailEditText) {
            @Override
            public synchronized void afterTextChanged(final Editable s) {
                super.afterTextChanged(s);
                mRegistration.setEmail(s.toString());
            }
        });

        // Every validator runs before the check, so all invalid fields show their errors together
        // rather than only the first one.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                //Validate all fields for error and highlight them
                validateInputAndDisplayErrors();

                //If all fields are valid then go to next screen.
                if (isInputValid()) {
                    goToEditInformationFinal();
                }

            }
        });

        // Clicking a radio button updates the model at once. The group's error text is hidden
        // because an answer now exists.
        mMsAddressRadioButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                hideErrorText(mMsAddressErrorTextView);
                mRegistration.setMsAddress(true);
            }
        });


        mMsAddressRadioButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                hideErrorText(mMsAddressErrorTextView);
                // The No answer is stored before the dialog opens. Because the dialog is not
                // cancelable, Back or a tap outside cannot close it; only its own buttons can.
                final DialogFragment addressDialog = new MsAddressDialogFragment();

                //If explicitly stating to use custom address then need to show dialog to explain info.
                addressDialog.setCancelable(false);
                mRegistration.setMsAddress(false);
                addressDialog.show(getFragmentManager(), "msAddress");
            }
        });

        mCellProviderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos,
                                       final long id) {

                // Items are used as Strings here, both for the "Other" prefix check and for
                // storing into mRegistration.
                final String cellProviderFromSpinner = (String) parent.getItemAtPosition(pos);

                // Picking "Other" does not change mRegistration directly. The provider changes
                // only if the dialog's Ok button gets non-blank text, and every way of closing the
                // dialog resets the spinners from mRegistration.
                if (cellProviderFromSpinner.startsWith("Other")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getString(R.string.add_provider_title));
                    alert.setMessage(getString(R.string.add_provider_explanation));

                    final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
                    // Inflated with a null parent because the view is given to the AlertDialog
                    // rather than attached to a layout here.
                    final View viewForDialog = inflater.inflate(R.layout.dialog_text, null);


                    final EditText input = viewForDialog.findViewById(R.id.dialog_text);
                    input.setHint(getString(R.string.add_provider_hint));


                    alert.setView(viewForDialog);

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            final String value = input.getText().toString();

                            // A blank or whitespace-only name is dropped without changes, and the
                            // spinner goes back to the stored provider, as on Cancel.
                            if (!StringUtils.isBlank(value)) {

                                DoNotCallPreferences.addCustomProvider(getActivity(), value);
                                hideErrorText(mCellProviderErrorTextView);
                                mRegistration.setCellProvider(value);
                            }
                            // Rebuilds the adapter so a newly saved provider appears in sorted
                            // position. It is then selected through its case-insensitive match
                            // with the value just stored in mRegistration.
                            resetDropDown();
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            resetDropDown();
                        }
                    });

                    // Back or a tap outside the dialog cancels it as its Cancel button does.
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            resetDropDown();
                        }
                    });

                    alert.show();
                } else {

                    // Any ordinary entry, including one starting with "Choose", is stored as the
                    // provider and hides the error; validation later rejects the default entry
                    // through doesSpinnerHaveDefaultValue.
                    hideErrorText(mCellProviderErrorTextView);
                    mRegistration.setCellProvider(cellProviderFromSpinner);
                }

            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

                // Clearing the provider on an empty selection means validation and the next screen
                // see no provider rather than a stale one.
                mRegistration.setCellProvider(null);
            }

        });

        mCountySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int pos,
                                       final long id) {

                // County selection follows the same rule as the provider spinner: the chosen text
                // is stored as is, and the default entry is caught only at validation.
                final String county = (String) parent.getItemAtPosition(pos);

                hideErrorText(mCountyErrorTextView);
                mRegistration.setCounty(county);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

                // Clears the stored county when nothing is selected.
                mRegistration.setCounty(null);
            }
        });

        // Sets both the Boolean flag and the phone-type text so the two always agree; either one
        // alone would leave the model inconsistent.
        mLandlineRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
                mRegistration.setLandline(true);
                mRegistration.setPhoneType("Landline");
            }
        });

        // Mirror of the landline handler, with false and "Cell Phone".
        mCellRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
                mRegistration.setLandline(false);
                mRegistration.setPhoneType("Cell Phone");
            }
        });
    }

    /**
     * Only looks up views and hides the four error TextViews so the form starts without errors.
     * Fields must be bound here before any other setup step runs, since they all use these
     * references.
     */
    private void initializeView(View view) {
        mNextButton = view.findViewById(R.id.next_button);
        mPhoneNumberEditText = view.findViewById(R.id.phone_number);

        mLandlineOrCellRadioButtonGroup = view.findViewById(R.id.landline_or_cell_radio_group);
        mLandlineRadioButton = view.findViewById(R.id.landline);
        mCellRadioButton = view.findViewById(R.id.cell);
        mLandlineOrCellRadioButtonGroupErrorTextView = view.findViewById(R.id.landline_or_cell_radio_group_error);
        mLandlineOrCellRadioButtonGroupErrorTextView.setVisibility(View.GONE);

        mNameEditText = view.findViewById(R.id.account_holder_name);
        mEmailEditText = view.findViewById(R.id.email);

        mNameInputLayout = view.findViewById(R.id.input_layout_name);
        mPhoneInputLayout = view.findViewById(R.id.input_layout_phone);
        mEmailInputLayout = view.findViewById(R.id.input_layout_email);

        mCellProviderSpinner = view.findViewById(R.id.cell_provider);
        mCountySpinner = view.findViewById(R.id.county);

        mMsAddressRadioButtonGroup = view.findViewById(R.id.ms_address_radio_group);
        mMsAddressRadioButtonNo = view.findViewById(R.id.ms_address_no);
        mMsAddressRadioButtonYes = view.findViewById(R.id.ms_address_yes);

        mCellProviderErrorTextView = view.findViewById(R.id.cell_provider_error_textview);
        mCellProviderErrorTextView.setVisibility(View.GONE);
        mCountyErrorTextView = view.findViewById(R.id.county_error_textview);
        mCountyErrorTextView.setVisibility(View.GONE);
        mMsAddressErrorTextView = view.findViewById(R.id.ms_address_radio_group_error);
        mMsAddressErrorTextView.setVisibility(View.GONE);

    }

    /**
     * Clears the validity state before the checks so the result reflects only this pass. Each
     * validator below either marks input invalid with an error or clears its own error.
     */
    private void validateInputAndDisplayErrors() {
        setInputToValid();

        validateNameAndDisplayErrors();
        validateAddressAndDisplayErrors();
        validateCountyAndDisplayErrors();
        validatePhoneAndDisplayErrors();
        validateEmailAndDisplayErrors();
        validateCellProviderAndDisplayErrors();
        validateLandlineOrCellAndDisplayErrors();
    }

    /**
     * The address and phone-type groups are only checked for a selection. Their stored values come
     * from the click handlers, not from this check.
     */
    private void validateAddressAndDisplayErrors() {

        if (!hasRadioGroupBeenSelected(mMsAddressRadioButtonGroup)) {
            displayErrorTextAndSetInputAsInvalid(mMsAddressErrorTextView);
        } else {
            hideErrorText(mMsAddressErrorTextView);
        }
    }

    private void validateLandlineOrCellAndDisplayErrors() {

        if (!hasRadioGroupBeenSelected(mLandlineOrCellRadioButtonGroup)) {
            displayErrorTextAndSetInputAsInvalid(mLandlineOrCellRadioButtonGroupErrorTextView);
        } else {
            hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
        }
    }

    /**
     * The spinners count as unset while they show their default entry, whatever was stored in
     * mRegistration.
     */
    private void validateCellProviderAndDisplayErrors() {

        if (doesSpinnerHaveDefaultValue(mCellProviderSpinner)) {
            displayErrorTextAndSetInputAsInvalid(mCellProviderErrorTextView);
        } else {
            hideErrorText(mCellProviderErrorTextView);
        }
    }

    private void validateCountyAndDisplayErrors() {

        if (doesSpinnerHaveDefaultValue(mCountySpinner)) {
            displayErrorTextAndSetInputAsInvalid(mCountyErrorTextView);
        } else {
            hideErrorText(mCountyErrorTextView);
        }
    }

    /**
     * The empty check comes first so a blank field gets the "required" message rather than the
     * "invalid" one. The name and email checks follow the same order.
     */
    private void validatePhoneAndDisplayErrors() {

        if (isEmpty(mPhoneNumberEditText)) {
            setRequiredErrorForFieldAndMarkInputAsInvalid(mPhoneInputLayout, R.string.phone);
        } else if (!isValidPhone(mPhoneNumberEditText)) {
            setInvalidErrorForFieldAndMarkInputAsInvalid(mPhoneInputLayout, R.string.phone);
        } else {
            mPhoneInputLayout.setErrorEnabled(false);
        }
    }

    private void validateNameAndDisplayErrors() {

        if (isEmpty(mNameEditText)) {
            setRequiredErrorForFieldAndMarkInputAsInvalid(mNameInputLayout, R.string.name);
        } else if (!isValidName(mNameEditText)) {
            setInvalidErrorForFieldAndMarkInputAsInvalid(mNameInputLayout, R.string.name);
        } else {
            mNameInputLayout.setErrorEnabled(false);
        }
    }

    private void validateEmailAndDisplayErrors() {

        if (isEmpty(mEmailEditText)) {
            setRequiredErrorForFieldAndMarkInputAsInvalid(mEmailInputLayout, R.string.email);
        } else if (!isValidEmail(mEmailEditText)) {
            setInvalidErrorForFieldAndMarkInputAsInvalid(mEmailInputLayout, R.string.email);
        } else {
            mEmailInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Passes mRegistration to the next activity through its newIntent factory; the verbose log
     * prints the whole Registration via toString.
     */
    private void goToEditInformationFinal() {
        final Intent intent = EditInformationFinalActivity.newIntent(getActivity(), mRegistration);

        Log.v(LOG_TAG, "mRegistrationFinal=" + mRegistration.toString());
        startActivity(intent);

    }

    /**
     * When the user touches the parent {@link ScrollView}, this clears focus from the name
     * {@link EditText} field.
     *
     * @param view the fragment's root view
     */
    private void disableFieldFocus(View view) {
        // Returns false so the touch is not consumed and the ScrollView still scrolls. Only the
        // name field loses focus; email and phone keep it.
        mParentScrollView = view.findViewById(R.id.parent_scroll_view);
        mParentScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mNameEditText.hasFocus()) {
                    mNameEditText.clearFocus();
                }
                return false;
            }
        });
    }

    @Override
    void validateTextFields(int id) {
        // Maps the three text fields' view ids to their validators; any other id is ignored.
        switch (id) {
            case R.id.account_holder_name:
                validateNameAndDisplayErrors();
                break;
            case R.id.email:
                validateEmailAndDisplayErrors();
                break;
            case R.id.phone_number:
                validatePhoneAndDisplayErrors();
                break;
        }

    }

    /**
     * Used after the "Other" dialog closes, either to show a newly added provider or to undo the
     * "Other" selection. populateSpinners recreates the county adapter too, so the county is
     * selected again as well.
     */
    private void resetDropDown() {
        populateSpinners();
        // The cell provider and the county are reselected after populateSpinners because the new
        // adapters start at their first position.
        updateCellProviderFromRegistration();
        updateCountyFromRegistration();
    }

}
