/*
 * Collects a phone number, a landline or cell choice and a cell provider, checks them, and sends
 * them to a remote service. On success it saves the number locally and closes the activity. The
 * listeners fill one shared ManagedPhoneNumber as the user edits, and the Next button validates
 * the whole form before sending. Picking an "Other" entry opens a dialog whose text is stored as a
 * custom provider and merged into the spinner list. The spinner list is built by two copies of the
 * same merge-and-sort code, so the list and the indices found in it stay in line.
 */
package com.velderia.donotcall.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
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
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.model.ManagedPhoneNumber;
import com.velderia.donotcall.service.DoNotCallService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class AddNumberFragment extends SendRequestFragment {

    private static final String LOG_TAG = AddNumberFragment.class.getSimpleName();

    private EditText mPhoneNumberEditText;
    private TextInputLayout mPhoneInputLayout;

    private Button mNextButton;

    private Spinner mCellProviderSpinner;
    private TextView mCellProviderErrorTextView;

    private RadioGroup mLandlineOrCellRadioButtonGroup;
    private RadioButton mLandlineRadioButton;
    private RadioButton mCellRadioButton;
    private TextView mLandlineOrCellRadioButtonGroupErrorTextView;

    /**
     * Created once per fragment instance in onCreate and written by the listeners as fields
     * change. Its values are what is sent and then saved.
     */
    private ManagedPhoneNumber mManagedPhoneNumber;

    private FirebaseAnalytics mFirebaseAnalytics;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());

        mManagedPhoneNumber = new ManagedPhoneNumber();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_add_number, container, false);

        // Must run first, because populateSpinners and registerListeners use the view fields it
        // assigns.
        initializeView(view);

        populateSpinners();

        registerListeners();

        return view;
    }

    /**
     * Builds a fresh adapter from the built-in providers plus those saved from the "Other" dialog,
     * so a provider added there appears the next time this runs.
     */
    private void populateSpinners() {

        // Cell Provider Spinner
        CharSequence[] providersArray = getActivity().getResources().getTextArray(R.array.cell_providers_array);

        List<CharSequence> providersList = new ArrayList<CharSequence>(Arrays.asList(providersArray));
        providersList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));

        // "Choose" entries sort first, "Other" entries last, and the rest case-insensitively. For
        // example {"Other", "beta", "Choose a provider", "Alpha"} becomes "Choose a provider",
        // "Alpha", "beta", "Other". resetDropDown repeats this ordering and relies on it to map
        // names to positions.
        Collections.sort(providersList, new Comparator<CharSequence>() {

            @Override
            public int compare(CharSequence lhs, CharSequence rhs) {
                if (lhs.toString().startsWith("Choose")) {
                    return -1;
                } else if (rhs.toString().startsWith("Choose")) {
                    return 1;
                } else if (lhs.toString().startsWith("Other")) {
                    return 1;
                } else if (rhs.toString().startsWith("Other")) {
                    return -1;
                } else {
                    return lhs.toString().compareToIgnoreCase(rhs.toString());
                }
            }
        });

        ArrayAdapter<CharSequence> cellProviderAdapter = new ArrayAdapter<CharSequence>(
                getActivity(), android.R.layout.simple_spinner_item, providersList);

        cellProviderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCellProviderSpinner.setAdapter(cellProviderAdapter);

    }

    private void registerListeners() {

        // The formatting watcher rewrites the text first, and only then is the model updated, so
        // the stored value is the formatted text and may hold separators.
        mPhoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {

            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mManagedPhoneNumber.setValue(s.toString());
            }
        });
        // Re-checks the field on each change, through validateTextFields below with the
        // phone_number id.
        mPhoneNumberEditText.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mPhoneNumberEditText));

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check runs and shows its error before isInputValid reads the combined
                // result, so the user sees all problems at once and nothing is sent if any check
                // failed.
                validateInputAndDisplayErrors();
                if (isInputValid()) {
                    sendPhoneNumber();
                }
            }
        });

        mCellProviderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final String selectedItem = (String) parent.getItemAtPosition(position);
                // An "Other" entry does not become the provider. The model keeps its previous
                // provider until the dialog ends, and resetDropDown then moves the spinner off the
                // "Other" entry.
                if (selectedItem.startsWith("Other")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

                    builder.setTitle(getString(R.string.add_provider_title));
                    builder.setMessage(getString(R.string.add_provider_explanation));

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);
                    // Inflated without a parent, since the dialog attaches the view itself through
                    // setView.
                    View dialogView = inflater.inflate(R.layout.dialog_text, null);

                    final EditText text = dialogView.findViewById(R.id.dialog_text);
                    text.setHint(getString(R.string.add_provider_hint));

                    builder.setView(dialogView);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final String newProvider = text.getText().toString();
                            // Blank input is ignored: nothing is stored and the spinner goes back
                            // to the previous provider, as on Cancel.
                            if (!StringUtils.isBlank(newProvider)) {
                                DoNotCallPreferences.addCustomProvider(getActivity(), newProvider);
                                hideErrorText(mCellProviderErrorTextView);
                                mManagedPhoneNumber.setServiceProvider(newProvider);
                            }
                            // Called after a new provider is stored in preferences and set on the
                            // model, so the rebuilt list contains it and it can be selected.
                            resetDropDown();
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resetDropDown();
                        }
                    });
                    // Back or a tap outside the dialog cancels it as its Cancel button does.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            resetDropDown();
                        }
                    });
                    builder.show();

                } else {
                    // Any other item, the "Choose" placeholder included, is stored as the
                    // provider. The placeholder is rejected later by the spinner check in
                    // validation, not here.
                    hideErrorText(mCellProviderErrorTextView);
                    mManagedPhoneNumber.setServiceProvider(selectedItem);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clears the provider, so resetDropDown finds no match for it, because
                // equalsIgnoreCase returns false for null.
                mManagedPhoneNumber.setServiceProvider(null);
            }
        });

        // The model gets the flag from these clicks, while validation reads the radio group's
        // checked state instead.
        mLandlineRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
                mManagedPhoneNumber.setLandline(Boolean.TRUE);
            }
        });

        mCellRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorText(mLandlineOrCellRadioButtonGroupErrorTextView);
                mManagedPhoneNumber.setLandline(Boolean.FALSE);
            }
        });

    }

    /**
     * Rebuilds the adapter and then reselects the model's provider. If provider was "Alpha" and
     * the user adds "Gamma", the list becomes Choose, Alpha, beta, Gamma, Other and position 3 is
     * selected. After Cancel the model still holds "Alpha", so position 1 is selected. With no
     * match, setSelection is not called.
     */
    private void resetDropDown() {

        populateSpinners();

        // Cell Provider Spinner
        CharSequence[] providersArray = getActivity().getResources().getTextArray(R.array.cell_providers_array);

        List<CharSequence> providersList = new ArrayList<CharSequence>(Arrays.asList(providersArray));
        providersList.addAll(DoNotCallPreferences.getCustomProviders(getActivity()));

        Collections.sort(providersList, new Comparator<CharSequence>() {

            @Override
            public int compare(CharSequence lhs, CharSequence rhs) {
                if (lhs.toString().startsWith("Choose")) {
                    return -1;
                } else if (rhs.toString().startsWith("Choose")) {
                    return 1;
                } else if (lhs.toString().startsWith("Other")) {
                    return 1;
                } else if (rhs.toString().startsWith("Other")) {
                    return -1;
                } else {
                    return lhs.toString().compareToIgnoreCase(rhs.toString());
                }
            }
        });


        // Positions in this array equal adapter positions only because the list comes from the
        // same sources with the same comparator as in populateSpinners. A change to one of them
        // must be made in both.
        CharSequence[] providersCharArray = providersList.toArray(new CharSequence[0]);

        for (int i = 0; i < providersCharArray.length; i++) {
            CharSequence sequence = providersCharArray[i];
            if (sequence.toString().equalsIgnoreCase(mManagedPhoneNumber.getServiceProvider())) {
                mCellProviderSpinner.setSelection(i);
                break;
            }
        }

    }

    /**
     * Both error labels start hidden and are shown only by the validation methods.
     */
    private void initializeView(View view) {
        mNextButton = view.findViewById(R.id.next_button);

        // Phone Number views
        mPhoneNumberEditText = view.findViewById(R.id.phone_number);
        mPhoneInputLayout = view.findViewById(R.id.input_layout_phone);

        // Cell Provider views
        mCellProviderSpinner = view.findViewById(R.id.cell_provider);
        mCellProviderErrorTextView = view.findViewById(R.id.cell_provider_error_textview);
        mCellProviderErrorTextView.setVisibility(View.GONE);

        // Landline or Cell RadioGroup views
        mLandlineOrCellRadioButtonGroup = view.findViewById(R.id.landline_or_cell_radio_group);
        mLandlineRadioButton = view.findViewById(R.id.landline);
        mCellRadioButton = view.findViewById(R.id.cell);
        mLandlineOrCellRadioButtonGroupErrorTextView =
                view.findViewById(R.id.landline_or_cell_radio_group_error);
        mLandlineOrCellRadioButtonGroupErrorTextView.setVisibility(View.GONE);
    }

    /**
     * The state is first reset to valid, and each check can only mark it invalid. A single failing
     * field therefore makes isInputValid false, while every check still runs to show its own
     * error.
     */
    private void validateInputAndDisplayErrors() {
        setInputToValid();

        validateCellProviderAndDisplayErrors();
        validatePhoneAndDisplayErrors();
        validateCellProviderAndDisplayErrors();
        validateLandlineOrCellAndDisplayErrors();

    }

    private void validateCellProviderAndDisplayErrors() {
        if (doesSpinnerHaveDefaultValue(mCellProviderSpinner)) {
            displayErrorTextAndSetInputAsInvalid(mCellProviderErrorTextView);
        } else {
            hideErrorText(mCellProviderErrorTextView);
        }
    }

    /**
     * Emptiness is tested before format, so a blank field gets the "required" message rather than
     * the "invalid" one.
     */
    private void validatePhoneAndDisplayErrors() {

        int fieldNameId = R.string.phone;

        if (isEmpty(mPhoneNumberEditText)) {
            setRequiredErrorForFieldAndMarkInputAsInvalid(mPhoneInputLayout, fieldNameId);
        } else if (!isValidPhone(mPhoneNumberEditText)) {
            setInvalidErrorForFieldAndMarkInputAsInvalid(mPhoneInputLayout, fieldNameId);
        } else {
            mPhoneInputLayout.setErrorEnabled(false);
        }
    }

    /**
     * Only the phone field is checked while the user types. The provider and line-type checks run
     * only when Next is pressed.
     */
    @Override
    void validateTextFields(int viewId) {
        switch (viewId) {
            case R.id.phone_number:
                validatePhoneAndDisplayErrors();
                break;
            default:
                // NO OP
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
     * Without a connection, only a toast is shown and nothing is sent or stored. Otherwise a
     * progress dialog stays up until one of the callbacks hides it.
     */
    private void sendPhoneNumber() {
        if (isNetworkConnectionAvailable()) {
            final ProgressDialog pd = showSendingPhoneNumberDialog();
            // The answer may come after this screen was left, so the number is stored through the
            // application, which outlives it.
            final Context context = getActivity().getApplicationContext();

            Log.d(LOG_TAG, mManagedPhoneNumber.toString());

            DoNotCallService
                    .getInstance(getActivity())
                    .sendManagedPhoneNumber(mManagedPhoneNumber, getActivity(), new Callback() {

                        @Override
                        public void onFailure(Call call, IOException e) {
                            // The dialog is hidden first on every outcome, so a failure never
                            // leaves it on screen.
                            hideProgressDialog(pd);
                            handleNetworkError(call, getActivity(), e);
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            hideProgressDialog(pd);

                            // On a non-success status the body is closed unread and nothing is
                            // saved locally. The user sees a generic network error, and an
                            // analytics event records the failure.
                            if (!response.isSuccessful()) {
                                response.close();
                                handleNetworkError(getActivity());
                                mFirebaseAnalytics.logEvent("add_number_network_error", new Bundle());
                            } else {
                                // The body is read once as a string. If no date can be taken from
                                // it, the date is null and the toast leaves the date out.
                                final Date effectiveDate = getEffectiveDateFromResponse(response.body().string());
                                // Formats the date for display only, in the default locale, unlike
                                // the US-locale parser below.
                                final SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy");

                                mFirebaseAnalytics.logEvent("add_number_sent", new Bundle());

                                // The number is saved locally only after the server accepts it.
                                // The activity is then closed, unless it was left already.
                                DoNotCallPreferences.addUserPhoneNumber(mManagedPhoneNumber.getValue(),
                                        mManagedPhoneNumber.getServiceProvider(),
                                        mManagedPhoneNumber.isLandline(),
                                        context);
                                // When the fragment is no longer attached, getActivity returns
                                // null. The number has been saved by now, so only the toast and
                                // finish are skipped.
                                if (!isAdded()) {
                                    return;
                                }

                                // The toast is posted to the UI thread whichever thread runs this
                                // callback.
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The text is the success message, followed by the date
                                        // label, a space and the formatted date when a date was
                                        // found.
                                        Toast.makeText(getContext(), getString(R.string.sent_registration_success) +
                                                        (effectiveDate != null ?
                                                                getString(R.string.sent_registration_success_date) + " " + df.format(effectiveDate) :
                                                                ""),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                });

                                // Closes the screen right after posting the toast. The toast
                                // itself uses getContext inside the runnable.
                                getActivity().finish();
                            }
                        }

                        // Takes "EffectiveDate" from the JSON body and parses it with the pattern
                        // below in the default time zone. DateFormat.parse(String) may stop before
                        // the end of the text, so trailing parts such as fractional seconds do not
                        // make it fail. Any exception, such as non-JSON text, a missing key or
                        // another layout, yields null.
                        private Date getEffectiveDateFromResponse(String responseBody) throws IOException {
                            Date effectiveDate = null;
                            try {
                                String dateString = new JSONObject(responseBody).getString("EffectiveDate");

                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                                effectiveDate = sdf.parse(dateString);
                            } catch (Exception e) {
                                // Missing or unparseable date: no date is shown
                            }

                            return effectiveDate;
                        }


                    });


        } else {
            sendNetworkDownToast();
        }
    }

    private ProgressDialog showSendingPhoneNumberDialog() {
        // Shows the progress dialog with a fixed title. The caller keeps the returned dialog so
        // both callbacks can hide it.
        return showProgressDialog(getContext(), "Sending Phone Number");
    }

}
