/*
 * Lets the user edit one phone number (landline or cell, its provider and the number itself) and
 * hands the edited number back to the calling activity. onCreate copies the PhoneNumber argument,
 * or the saved state, into a ManagedPhoneNumber. onCreateView builds the views, fills the provider
 * spinner and attaches listeners, and only then pushes the model into the views. From then on the
 * listeners write each change into the model. The Next button runs the checks and, when they pass,
 * returns a new PhoneNumber built from the model as the activity result and closes the activity;
 * picking an "Other" provider opens a dialog that can add a custom provider to the preferences.
 */
package com.velderia.donotcall.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.model.ManagedPhoneNumber;
import com.velderia.donotcall.model.PhoneNumber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * isInputValid, setInputToValid, isEmpty, isValidPhone and the error helpers used below are not
 * defined here and come from ValidationFragment; validateTextFields is its hook for checking a
 * single field.
 */
public class EditInformationNumberFragment extends ValidationFragment {

    /**
     * One key serves three bundles: the fragment argument, the saved instance state and the result
     * Intent extra, each holding a PhoneNumber.
     */
    public final static String ARG_NUMBER = "number";

    private Button mNextButton;
    private EditText mPhoneNumberEditText;
    private Spinner mCellProviderSpinner;
    private TextView mCellProviderErrorTextView;
    private RadioGroup mLandlineOrCellRadioButtonGroup;
    private TextView mLandlineOrCellRadioButtonGroupErrorTextView;
    private RadioButton mLandlineRadioButton;
    private RadioButton mCellRadioButton;
    private TextInputLayout mPhoneInputLayout;
    /**
     * Working copy that every listener writes to and that the result is built from; isLandline can
     * be null, meaning neither radio button is chosen yet.
     */
    private ManagedPhoneNumber mManagedPhoneNumber;
    /**
     * Read once from the PhoneNumber and never changed here; it is only copied into each
     * PhoneNumber this fragment creates.
     */
    private int idx;
    private static final String LOG_TAG = "EditInformationNumberFragment";

    @SuppressWarnings("unused")
    public static Fragment newInstance(PhoneNumber number) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_NUMBER, number);
        Fragment fragment = new EditInformationNumberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //This line is necessary to be able to call onCreateOptionsMenu
        setHasOptionsMenu(true);
        // Edits go into a fresh ManagedPhoneNumber filled from the argument's fields, so the
        // argument object itself is never written to. A recreated screen starts from the edits
        // that onSaveInstanceState kept.
        Bundle source = savedInstanceState != null ? savedInstanceState : getArguments();
        // The fields are read with no null check, so a fragment created without ARG_NUMBER fails
        // here.
        PhoneNumber number = (PhoneNumber) source.getSerializable(ARG_NUMBER);
        mManagedPhoneNumber = new ManagedPhoneNumber();
        mManagedPhoneNumber.setLandline(number.landline);
        mManagedPhoneNumber.setServiceProvider(number.provider);
        mManagedPhoneNumber.setValue(number.number);
        idx = number.idx;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The restored radio buttons fire no click listener, so the model itself is kept.
        outState.putSerializable(ARG_NUMBER, new PhoneNumber(idx, mManagedPhoneNumber.getValue(),
                mManagedPhoneNumber.getServiceProvider(), mManagedPhoneNumber.isLandline()));
    }

    @SuppressWarnings("NullableProblems")
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_edit_information_number, container, false);
        initializeView(rootView);
        populateSpinners();
        registerListeners();
        // Called after registerListeners: setText runs the text watchers and performClick runs the
        // radio click listeners, so the model and the error views are updated just as they are by
        // user input.
        updateViewFromRegistration();
        return rootView;
    }

    private void updateViewFromRegistration() {
        updatePhoneNumbersFromRegistration();
        updateCellProviderFromRegistration();
        updateLandlineOrCellRadioFromRegistration();
    }

    private void updateLandlineOrCellRadioFromRegistration() {
        Boolean isLandline = mManagedPhoneNumber.isLandline();
        // With no landline or cell value, neither button is pressed and the check on Next will
        // show the group's error.
        if (isLandline == null) {
            return;
        }
        if (isLandline) {
            mLandlineRadioButton.performClick();
        } else {
            mCellRadioButton.performClick();
        }
    }

    private void updatePhoneNumbersFromRegistration() {
        if (mManagedPhoneNumber.getValue() != null) {
            mPhoneNumberEditText.setText(mManagedPhoneNumber.getValue());
        }
    }

    private void updateCellProviderFromRegistration() {
        // Rebuilds the same sorted list as populateSpinners so that an index here matches an
        // adapter position; both lists must keep the same sources and sort order, or the wrong
        // item gets selected.
        CharSequence[] cellProviders = getActivity().getResources().getTextArray(R.array.cell_providers_array);
        List<CharSequence> providersList =  new ArrayList<>(Arrays.asList(cellProviders));
        providersList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));
        Collections.sort(providersList, new Comparator<CharSequence>() {
            public int compare(CharSequence o1, CharSequence o2) {
                if (o1.toString().startsWith("Choose")) {
                    return -1;
                } else if (o2.toString().startsWith("Choose")) {
                    return 1;
                } else if (o1.toString().startsWith("Other")) {
                    return 1;
                } else if (o2.toString().startsWith("Other")) {
                    return -1;
                } else {
                    return o1.toString().compareToIgnoreCase(o2.toString());
                }

            }
        });
        CharSequence[] sortedCellProviders = providersList.toArray(new CharSequence[0]);
        String serviceProvider = mManagedPhoneNumber.getServiceProvider();
        // The match ignores case: a stored "alpha" selects an entry "Alpha" at index 1 by calling
        // setSelection(1). A null or unknown provider matches nothing and the selection is left as
        // it was.
        for (int i = 0; i < sortedCellProviders.length; i++) {
            if (sortedCellProviders[i].toString().equalsIgnoreCase(serviceProvider)) {
                mCellProviderSpinner.setSelection(i);
                break;
            }
        }
    }

    private void populateSpinners() {
        CharSequence[] cellProviders = getActivity().getResources().getTextArray(R.array.cell_providers_array);
        List<CharSequence> providersList =  new ArrayList<>(Arrays.asList(cellProviders));
        // Custom providers saved from the "Other" dialog are appended to the built-in resource
        // array before sorting.
        providersList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));
        // An entry starting with "Choose" sorts ahead of the rest and one starting with "Other"
        // after them; the rest sort ignoring case. For example, "Other y", "beta", "Choose x",
        // "Alpha" become "Choose x", "Alpha", "beta", "Other y".
        Collections.sort(providersList, new Comparator<CharSequence>() {
            public int compare(CharSequence o1, CharSequence o2) {
                if (o1.toString().startsWith("Choose")) {
                    return -1;
                } else if (o2.toString().startsWith("Choose")) {
                    return 1;
                } else if (o1.toString().startsWith("Other")) {
                    return 1;
                } else if (o2.toString().startsWith("Other")) {
                    return -1;
                } else {
                    return o1.toString().compareToIgnoreCase(o2.toString());
                }
            }
        });
        // The adapter wraps the sorted list, so spinner positions follow the comparator's order.
        ArrayAdapter<CharSequence> cellProviderAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, providersList);
        cellProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCellProviderSpinner.setAdapter(cellProviderAdapter);
    }

    private void registerListeners() {
        mPhoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable editable) {
                // The super call reformats the editable in place, so the model stores the
                // formatted text rather than the raw keystrokes.
                super.afterTextChanged(editable);
                mManagedPhoneNumber.setValue(editable.toString());
            }
        });
        mPhoneNumberEditText.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mPhoneNumberEditText));

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // All checks run first so that every field shows its error at once; isInputValid
                // is read right after.
                validateInputAndDisplayErrors();

                if (isInputValid()) {
                    Intent returnIntent = new Intent();
                    // A new PhoneNumber carrying the original idx is returned, built from the
                    // model as it stands.
                    PhoneNumber number = new PhoneNumber(
                            idx,
                            mManagedPhoneNumber.getValue(),
                            mManagedPhoneNumber.getServiceProvider(),
                            mManagedPhoneNumber.isLandline());
                    returnIntent.putExtra(ARG_NUMBER, number);
                    // RESULT_FIRST_USER is the code under which the edited number is returned,
                    // with the number under ARG_NUMBER.
                    getActivity().setResult(Activity.RESULT_FIRST_USER, returnIntent);
                    getActivity().finish();
                }
            }
        });

        mCellProviderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner items are the CharSequences of the provider list, read here as a
                // String.
                String selectedItem = (String) parent.getItemAtPosition(pos);

                // Picking an "Other" entry does not change the model; the spinner shows it only
                // until the dialog ends and resetDropDown selects again.
                if (selectedItem.startsWith("Other")) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    alert.setTitle(getString(R.string.add_provider_title));
                    alert.setMessage(getString(R.string.add_provider_explanation));

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View textBox = inflater.inflate(R.layout.dialog_text, null);
                    final EditText text = textBox.findViewById(R.id.dialog_text);
                    text.setHint(getString(R.string.add_provider_hint));
                    alert.setView(textBox);

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String providerName = text.getText().toString();
                            // A blank name saves nothing: the model is left as it was, and the
                            // spinner goes back to its provider, as on Cancel.
                            if (!StringUtils.isBlank(providerName)) {
                                // The name is stored in the preferences first, so resetDropDown's
                                // rebuilt list contains it.
                                DoNotCallPreferences.addCustomProvider(getActivity(), providerName);
                            } else {
                                resetDropDown();
                                return;
                            }
                            hideErrorText(mCellProviderErrorTextView);
                            mManagedPhoneNumber.setServiceProvider(providerName);
                            // Called after setServiceProvider so that resetDropDown finds the new
                            // name in the rebuilt list and selects it.
                            resetDropDown();
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) { resetDropDown();}
                    });
                    // Back or a tap outside the dialog cancels it as its Cancel button does.
                    alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) { resetDropDown();}
                    });

                    alert.show();
                } else {
                    //noinspection ConstantConditions
                    hideErrorText(mCellProviderErrorTextView);
                    // Any non-"Other" entry, including one starting with "Choose", is stored as
                    // the provider; the spinner check on Next decides whether it counts as chosen.
                    mManagedPhoneNumber.setServiceProvider(selectedItem);
                }
            }

            @Override public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected the provider is cleared, which
                // updateCellProviderFromRegistration and resetDropDown then cannot match.
                mManagedPhoneNumber.setServiceProvider(null);
            }
        });

        mLandlineRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                //noinspection ConstantConditions
                hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
                // Also clears the group's error, since a choice now exists.
                mManagedPhoneNumber.setLandline(true);
            }
        });

        mCellRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                //noinspection ConstantConditions
                hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
                mManagedPhoneNumber.setLandline(false);
            }
        });
    }

    private void resetDropDown() {
        // A fresh adapter is built to pick up a provider just added, which is why the selection
        // has to be set again from the model below.
        populateSpinners();

        CharSequence[] cellProviders = getActivity().getResources().getTextArray(R.array.cell_providers_array);
        List<CharSequence> providersList =  new ArrayList<CharSequence>(Arrays.asList(cellProviders));
        providersList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));
        Collections.sort(providersList, new Comparator<CharSequence>() {
            public int compare(CharSequence o1, CharSequence o2) {
                if (o1.toString().startsWith("Choose")) {
                    return -1;
                } else if (o2.toString().startsWith("Choose")) {
                    return 1;
                } else if (o1.toString().startsWith("Other")) {
                    return 1;
                } else if (o2.toString().startsWith("Other")) {
                    return -1;
                } else {
                    return o1.toString().compareToIgnoreCase(o2.toString());
                }

            }
        });
        CharSequence[] sortedCellProviders = providersList.toArray(new CharSequence[0]);
        String serviceProvider = mManagedPhoneNumber.getServiceProvider();
        // If the model's provider is not in the list (null, or a blank dialog entry never stored),
        // no selection is set.
        for (int i = 0; i < sortedCellProviders.length; i++) {
            if (sortedCellProviders[i].toString().equalsIgnoreCase(serviceProvider)) {
                mCellProviderSpinner.setSelection(i);
                break;
            }
        }
    }

    private void initializeView(View rootView) {
        mNextButton = rootView.findViewById(R.id.next_button);
        mPhoneNumberEditText = rootView.findViewById(R.id.phone_number);
        mPhoneInputLayout = rootView.findViewById(R.id.input_layout_phone);
        mCellProviderSpinner = rootView.findViewById(R.id.cell_provider);
        mCellProviderErrorTextView = rootView.findViewById(R.id.cell_provider_error_textview);
        // Both error views start hidden and are shown only when a check on Next fails.
        mCellProviderErrorTextView.setVisibility(View.GONE);
        mLandlineOrCellRadioButtonGroup = rootView.findViewById(R.id.landline_or_cell_radio_group);
        mLandlineRadioButton = rootView.findViewById(R.id.landline);
        mCellRadioButton = rootView.findViewById(R.id.cell);
        mLandlineOrCellRadioButtonGroupErrorTextView
                = rootView.findViewById(R.id.landline_or_cell_radio_group_error);
        mLandlineOrCellRadioButtonGroupErrorTextView.setVisibility(View.GONE);
    }

    private void validateInputAndDisplayErrors() {
        // Validity is reset before the checks so that the result reflects this press only.
        setInputToValid();
        validateCellProviderAndDisplayErrors();

        validatePhoneAndDisplayErrors();
        validateCellProviderAndDisplayErrors();
        validateLandlineOrCellAndDisplayErrors();
    }

    private void validateCellProviderAndDisplayErrors() {
        // A spinner still on its default value counts as no provider chosen.
        if (doesSpinnerHaveDefaultValue(mCellProviderSpinner)) {
            displayErrorTextAndSetInputAsInvalid(mCellProviderErrorTextView);
        } else {
            hideErrorText(mCellProviderErrorTextView);
        }
    }

    private void validatePhoneAndDisplayErrors() {
        // The empty check comes first, so a blank field gets the required error and not the
        // invalid one.
        if (isEmpty(mPhoneNumberEditText)) {
            setRequiredErrorForFieldAndMarkInputAsInvalid(mPhoneInputLayout, R.string.phone);
        } else if (!isValidPhone(mPhoneNumberEditText)) {
            setInvalidErrorForFieldAndMarkInputAsInvalid(mPhoneInputLayout, R.string.phone);
        } else {
            mPhoneInputLayout.setErrorEnabled(false);
        }
    }

    @Override
    void validateTextFields(int viewId) {
        // Only the phone field has a per-field check; any other view id is ignored.
        if (R.id.phone_number == viewId) {
            validatePhoneAndDisplayErrors();
        }
    }

    private void validateLandlineOrCellAndDisplayErrors() {
        if (!hasRadioGroupBeenSelected(mLandlineOrCellRadioButtonGroup)) {
            displayErrorTextAndSetInputAsInvalid(mLandlineOrCellRadioButtonGroupErrorTextView);
        } else {
            hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handledItem;

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the activity with no result set here and no PhoneNumber
                // extra, so the edits are not returned.
                getActivity().finish();
                handledItem = true;
                break;

            default:
                handledItem = super.onOptionsItemSelected(item);
                break;
        }

        return handledItem;
    }
}
