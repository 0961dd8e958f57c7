/*
 * Collects the basic part of a registration (name, phone, email, county, cell provider, the
 * MsAddress answer and landline or cell) and moves on to the final registration screen once
 * everything passes. A Registration arrives through the fragment arguments and is the shared state
 * here. onCreateView fills the widgets from it, and from then on the listeners write every edit
 * back into it. The provider spinner merges a resource array with custom providers saved in
 * DoNotCallPreferences. Picking its Other entry lets the user add a provider, after which
 * resetDropDown rebuilds both spinners. The Next button runs every validator and starts
 * RegistrationFinalActivity only when the input is still valid afterwards.
 */
package com.velderia.donotcall.fragment;

import android.app.AlertDialog;
import android.content.Context;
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
import com.velderia.donotcall.activity.RegistrationFinalActivity;
import com.velderia.donotcall.model.Registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class RegistrationBasicFragment extends ValidationFragment {

    private static final String LOG_TAG = "RegistrationBasicFragment";
    /**
     * Bundle key under which newInstance stores the Registration and onCreate reads it back.
     */
    private static final String ARG_REGISTRATION = "registration";

    private Button mNextButton;
    private EditText mPhoneNumberEditText;
    private TextInputLayout mPhoneInputLayout;
    private EditText mNameEditText;
    private TextInputLayout mNameInputLayout;
    /**
     * Assigned in disableFieldFocus rather than initializeView, because its only use is the touch
     * listener attached there.
     */
    private ScrollView mParentScrollView;
    private Spinner mCellProviderSpinner;
    private Spinner mCountySpinner;
    private RadioGroup mMsAddressRadioButtonGroup;
    private RadioButton mMsAddressRadioButtonNo;
    private RadioButton mMsAddressRadioButtonYes;
    private RadioGroup mLandlineOrCellRadioButtonGroup;
    private RadioButton mLandlineRadioButton;
    private RadioButton mCellRadioButton;
    private EditText mEmailEditText;
    private TextInputLayout mEmailInputLayout;
    private TextView mCellProviderErrorTextView;
    private TextView mCountyErrorTextView;
    private TextView mMsAddressErrorTextView;
    private TextView mLandlineOrCellRadioButtonGroupErrorTextView;
    /**
     * The one Registration that every listener writes into and that goToRegistrationFinal hands
     * on. It is read from the arguments in onCreate, before any view code uses it.
     */
    private Registration mRegistration;

    /**
     * Putting the registration in the arguments bundle, not a constructor, lets the framework
     * recreate the fragment with the same data. The Registration must be Serializable for
     * putSerializable to accept it.
     */
    public static Fragment newInstance(Registration registration) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_REGISTRATION, registration);
        Fragment registrationBasicFragment = new RegistrationBasicFragment();
        registrationBasicFragment.setArguments(args);
        return registrationBasicFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null if setArguments was never called, so the fragment has to be
        // created through newInstance.
        mRegistration = (Registration) getArguments().getSerializable(ARG_REGISTRATION);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_registration_basic, container, false);
        // The order matters. Views are looked up first, and adapters must exist before
        // updateViewFromRegistration selects positions in them. Listeners are attached last, so
        // restoring the stored values does not fire the text watchers or the radio click handlers.
        initializeView(view);
        populateSpinners();
        updateViewFromRegistration();
        registerListeners();
        disableFieldFocus(view);
        return view;
    }

    private void updateViewFromRegistration() {
        updateCountyFromRegistration();
        updateNameFromRegistration();
        updatePhoneNumbersFromRegistration();
        updateEmailFromRegistration();
        updateMsAddressRadioFromRegistration();
        updateCellProviderFromRegistration();
        updateLandlineOrCellRadioFromRegistration();
    }

    private void updateCellProviderFromRegistration() {
        // Rebuilds the same merged and sorted list that populateSpinners gives the adapter, so
        // index i here is adapter position i. Any difference in order between the two methods
        // would select the wrong provider.
        CharSequence[] cellProviderChoices =
                getActivity().getResources().getTextArray(R.array.cell_providers_array);
        List<CharSequence> spinnerChoicesList = new ArrayList(Arrays.asList(cellProviderChoices));
        spinnerChoicesList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));
        // Keeps the "Choose" prompt first and "Other" last, the rest alphabetical
        Collections.sort(spinnerChoicesList, new Comparator<CharSequence>() {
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
                // Only entries matching neither prefix reach this line. For example Beta, Other,
                // alpha and a Choose prompt end up as Choose, alpha, Beta, Other. A case-sensitive
                // compare would have put Beta before alpha.
                return lhs.toString().compareToIgnoreCase(rhs.toString());
            }
        });
        cellProviderChoices = spinnerChoicesList.toArray(new CharSequence[]{});
        // Matching ignores case. A stored provider that is null or absent from the list leaves the
        // spinner where it is, because equalsIgnoreCase(null) is false.
        for (int i = 0; i< cellProviderChoices.length; i++) {
            if (cellProviderChoices[i].toString().equalsIgnoreCase(mRegistration.getCellProvider())) {
                mCellProviderSpinner.setSelection(i);
                break;
            }
        }
    }

    private void updateCountyFromRegistration() {
        // Uses the same resource array the county adapter is built from, so index i is the adapter
        // position. A county that is null or not found leaves the selection unchanged.
        String[] counties =
                getResources().getStringArray(R.array.counties_array);
        for(int i=0; i< counties.length; i++) {
            if(counties[i].equalsIgnoreCase(mRegistration.getCounty())) {
                mCountySpinner.setSelection(i);
                break;
            }
        }
    }

    private void updateMsAddressRadioFromRegistration() {
        // A null Boolean means the question has not been answered yet, so neither button is
        // checked. This runs only from onCreateView before registerListeners, so performClick just
        // checks the button: it neither stores the value again nor opens the dialog.
        if(mRegistration.isMsAddress()==null) {
            return;
        }
        if(mRegistration.isMsAddress()) {
            mMsAddressRadioButtonYes.performClick();
        } else {
            mMsAddressRadioButtonNo.performClick();
        }
    }

    private void updateLandlineOrCellRadioFromRegistration() {
        // Uses the same null-means-unanswered rule as the MsAddress radio. No click handler exists
        // yet at this point, so the stored phone type is not rewritten.
        if(mRegistration.isLandline()==null) {
            return;
        }
        if(mRegistration.isLandline()) {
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

    private void populateSpinners() {
        // Merges the resource array with the custom providers saved through DoNotCallPreferences,
        // then sorts with the same comparator as updateCellProviderFromRegistration. The two
        // copies must stay identical for positions to line up.
        CharSequence[] cellProviderChoices =
                getActivity().getResources().getTextArray(R.array.cell_providers_array);
        List<CharSequence> spinnerChoicesList = new ArrayList(Arrays.asList(cellProviderChoices));
        spinnerChoicesList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));
        // Keeps the "Choose" prompt first and "Other" last, the rest alphabetical
        Collections.sort(spinnerChoicesList, new Comparator<CharSequence>() {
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

        // A new adapter is built on each call. resetDropDown relies on this to show providers
        // added since the last build.
        ArrayAdapter<CharSequence> cellProviderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerChoicesList);
        cellProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCellProviderSpinner.setAdapter(cellProviderAdapter);

        // Counties come straight from the resource and are not sorted, which matches the order
        // updateCountyFromRegistration searches.
        ArrayAdapter<CharSequence> countiesAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.counties_array, android.R.layout.simple_spinner_item);
        countiesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCountySpinner.setAdapter(countiesAdapter);
    }

    private void registerListeners() {
        // super.afterTextChanged formats the number in place, so the registration stores the
        // formatted text. The second watcher on this field, below, only validates.
        mPhoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mRegistration.setPhone(s.toString());
            }
        });

        // The base watcher's own handling runs first, then the name is stored. The registration
        // therefore follows every edit, valid or not.
        mNameEditText.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mNameEditText) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mRegistration.setName(s.toString());
            }
        });

        // This watcher stores nothing, because the formatting watcher above already writes the
        // phone into the registration.
        mPhoneNumberEditText.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mPhoneNumberEditText));

        mEmailEditText.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mEmailEditText) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mRegistration.setEmail(s.toString());
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputAndDisplayErrors settles the outcome that isInputValid then
                // reports, so the order of these two calls cannot be swapped.
                validateInputAndDisplayErrors();
                if (isInputValid()) {
                    goToRegistrationFinal();
                }
            }
        });
        mMsAddressRadioButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorText(mMsAddressErrorTextView);
                mRegistration.setMsAddress(true);
            }
        });
        mMsAddressRadioButtonNo.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideErrorText(mMsAddressErrorTextView);
                // The value is stored before the dialog appears. Because the dialog is not
                // cancelable, Back and outside taps do not close it.
                DialogFragment msAddressDialogFragment = new MsAddressDialogFragment();
                msAddressDialogFragment.setCancelable(false);
                mRegistration.setMsAddress(false);
                msAddressDialogFragment.show(getFragmentManager(), "msAddress");
            }
        });
        mCellProviderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the Other entry opens an input dialog instead of storing anything. Any
                // other entry, the Choose prompt included, is stored as the provider and hides the
                // provider error.
                String item = (String) parent.getItemAtPosition(position);
                // This is a prefix match, as in the comparator, so a custom provider whose name
                // starts with Other would also open this dialog.
                if (item.startsWith("Other")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getString(R.string.add_provider_title));
                    alert.setMessage(getString(R.string.add_provider_explanation));
                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, because the AlertDialog supplies the container
                    // through setView.
                    View dialogView = inflater.inflate(R.layout.dialog_text, null);
                    final EditText text = dialogView.findViewById(R.id.dialog_text);
                    text.setHint(getString(R.string.add_provider_hint));
                    alert.setView(dialogView);
                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String newProvider = text.getText().toString();
                            // A blank name is dropped. The dialog closes and the spinner goes
                            // back to the stored provider, as on Cancel.
                            if(!StringUtils.isBlank(newProvider)) {
                                DoNotCallPreferences.addCustomProvider(getActivity(), newProvider);
                                hideErrorText(mCellProviderErrorTextView);
                                mRegistration.setCellProvider(newProvider);
                            }
                            // A new name is saved to preferences first, so the rebuilt list
                            // includes it in sorted position and reselects it from the
                            // registration.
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
                    hideErrorText(mCellProviderErrorTextView);
                    mRegistration.setCellProvider(item);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Keeps the registration in step with a spinner that has nothing selected.
                mRegistration.setCellProvider(null);
            }
        });
        mCountySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = (String) parent.getItemAtPosition(position);
                // Every county entry is stored as picked. Whether it counts as a real choice is
                // decided only later, in validateCountyAndDisplayErrors.
                hideErrorText(mCountyErrorTextView);
                mRegistration.setCounty(item);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                mRegistration.setCounty(null);
            }
        });
        mLandlineRadioButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
                // The flag and the phone type text are written together so they always agree. The
                // Cell button below writes the opposite pair.
                mRegistration.setLandline(true);
                mRegistration.setPhoneType("Landline");
            }
        });
        mCellRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
                mRegistration.setLandline(false);
                mRegistration.setPhoneType("Cell Phone");
            }
        });
    }

    private void initializeView(View view) {
        // Every other method reads these fields, so this must run first in onCreateView. The error
        // views start hidden and appear only when validation fails.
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

    private void validateInputAndDisplayErrors() {
        // Resetting first makes each press of Next judge the form afresh. Every validator runs
        // even after one fails, so all errors show at once rather than one per press.
        setInputToValid();
        validateNameAndDisplayErrors();
        validateAddressAndDisplayErrors();
        validateCountyAndDisplayErrors();
        validatePhoneAndDisplayErrors();
        validateEmailAndDisplayErrors();
        validateCellProviderAndDisplayErrors();
        validateLandlineOrCellAndDisplayErrors();
    }

    private void validateAddressAndDisplayErrors() {
        // Both radio validators look at the group's checked state in the widget, not at the
        // Boolean stored in the registration.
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

    private void validateCellProviderAndDisplayErrors() {
        // Both spinner validators test the spinner widget itself, not the value held in
        // mRegistration.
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

    private void validatePhoneAndDisplayErrors() {
        // Checks run in order: an empty field gets the required message, otherwise a bad format
        // gets the invalid message, otherwise the error is cleared. Name and email follow the same
        // pattern.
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

    private void goToRegistrationFinal() {
        // The intent carries the same registration, now filled in by the listeners, to the final
        // screen.
        Intent intent = RegistrationFinalActivity.newIntent(getActivity(), mRegistration);
        Log.v(LOG_TAG, "mRegistrationFinal=" + mRegistration.toString());
        startActivity(intent);
    }

    private void disableFieldFocus(View view) {
        mParentScrollView = view.findViewById(R.id.parent_scroll_view);
        // Touching anywhere in the scroll area takes focus away from the name field only.
        // Returning false leaves the touch unconsumed, so the scroll view still scrolls.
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
    void validateTextFields(int viewId) {
        // Selects the validator for one text field by its view id. Any id other than name, phone
        // or email falls through to the empty default and does nothing.
        switch (viewId) {
            case R.id.account_holder_name:
                validateNameAndDisplayErrors();
                break;
            case R.id.phone_number:
                validatePhoneAndDisplayErrors();
                break;
            case R.id.email:
                validateEmailAndDisplayErrors();
                break;
            default:
        }
    }

    /**
     * The adapter is recreated rather than changed in place, so newly added custom providers show
     * up. The stored provider, and the stored county whose adapter is recreated too, are then
     * selected again by their positions in the new lists.
     */
    private void resetDropDown() {
        // populateSpinners must run before the two update calls, because they select positions in
        // the adapters it creates.
        populateSpinners();
        updateCellProviderFromRegistration();
        updateCountyFromRegistration();
    }
}
