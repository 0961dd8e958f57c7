/*
 * Second step of a complaint form: it takes a Complaint from the fragment arguments, shows
 * questions about the call or text (whether a phone call was answered, live person or recording,
 * message left, prior business relationship, product or service offered) and a confirmation email
 * switch. onCreateView finds the views, fills them from the complaint, then registers listeners
 * that write each new answer back into the shared complaint. Submit first validates, showing an
 * error under each missing answer, and only when nothing failed sends the complaint through
 * DoNotCallService, logging analytics events and returning to the main menu on success. The
 * product spinner merges a resource list with custom services saved in preferences, and choosing
 * an entry starting with "Other" opens a dialog that adds one.
 */
package com.velderia.donotcall.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.NavUtils;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.activity.SingleFragmentActivity;
import com.velderia.donotcall.model.Complaint;
import com.velderia.donotcall.service.DoNotCallService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;

public class FileComplaintStep2Fragment extends FileComplaintBaseFragment {

    /**
     * Tag for the debug log line written just before the complaint is sent.
     */
    private static final String LOG_TAG = FileComplaintStep2Fragment.class.getSimpleName();

    private TextView mAnswerTheCallErrorText;
    private TextView mLivePersonErrorText;
    private TextView mMessageLeftErrorText;
    private TextView mPriorBusinessRelationshipErrorText;
    private TextView mProductOrServiceErrorText;
    private Switch mConfirmationEmailSwitch;
    private RadioButton mAnswerTheCallYesRadioButton;
    private RadioButton mAnswerTheCallNoRadioButton;
    private Button mSubmitComplaintButton;
    private RadioGroup mAnswerTheCallRadioGroup;
    private RadioGroup mLivePersonRadioGroup;
    private RadioGroup mMessageLeftRadioGroup;
    private RadioGroup mPriorBusinessRelationshipRadioGroup;
    private Spinner mProductOrServiceSpinner;
    private TextView mDidYouAnswerTheLabel;
    private TextView mPriorRelationshipLabel;
    /**
     * Container of the live person or recording question, shown only while the call is marked
     * answered.
     */
    private View mLivePersonView;
    /**
     * Container of the message left question, shown only while the call is marked not answered.
     */
    private View mMessageLeftView;
    /**
     * The one complaint object that every listener writes into; it is what gets sent and what Up
     * navigation passes back to the parent screen.
     */
    private Complaint mComplaint;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Puts the complaint in the arguments bundle, which onCreate reads back, so the fragment
     * should be built here rather than with its constructor.
     */
    public static Fragment newInstance(Complaint complaint) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMPLAINT, complaint);

        Fragment fragment = new FileComplaintStep2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the home and Up menu clicks reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        // Must run before onCreateView, since view setup reads the call type and saved answers
        // from this complaint.
        mComplaint = (Complaint)getArguments().getSerializable(ARG_COMPLAINT);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_complaint_step_2, container, false);

        // Views are looked up first because every later step uses these fields. The complaint is
        // applied before listeners are registered so the radio group checks made while restoring
        // do not run the listeners and rewrite the complaint.
        initializeView(view);
        updateViewFromComplaint();
        registerListeners();
        // Runs last so the screen opens with no error text, whatever the restore steps showed.
        hideErrorMessages();

        return view;
    }

    private void initializeView(View view) {
        setupAnswerTheCallFields(view);
        setupPriorBusinessRelationshipFields(view);
        setupProductOrServiceOfferedField(view);
        mSubmitComplaintButton = view.findViewById(R.id.submit_complaint_button);
    }

    private void hideErrorMessages() {
        hideErrorText(mAnswerTheCallErrorText);
        hideErrorText(mLivePersonErrorText);
        hideErrorText(mMessageLeftErrorText);
        hideErrorText(mPriorBusinessRelationshipErrorText);
        hideErrorText(mProductOrServiceErrorText);
    }

    private void setupAnswerTheCallFields(View view) {
        mAnswerTheCallRadioGroup = view.findViewById(R.id.complaint_answer_the_call);
        mAnswerTheCallYesRadioButton = view.findViewById(R.id.complaint_answer_the_call_yes);
        mAnswerTheCallNoRadioButton = view.findViewById(R.id.complaint_answer_the_call_no);

        mLivePersonRadioGroup = view.findViewById(R.id.complaint_live_person);
        mMessageLeftRadioGroup = view.findViewById(R.id.complaint_message_left);

        mLivePersonView = view.findViewById(R.id.live_person_question_layout);
        mMessageLeftView = view.findViewById(R.id.message_left_question_layout);

        mAnswerTheCallErrorText = view.findViewById(R.id.complaint_answer_the_call_error);
        mLivePersonErrorText = view.findViewById(R.id.complaint_live_person_error);
        mMessageLeftErrorText = view.findViewById(R.id.complaint_message_left_error);

        String callType = mComplaint.getCallType();
        // Case-insensitive match against the phone string resource; any other call type, including
        // null, counts as a text, since equalsIgnoreCase(null) is false.
        boolean isPhone = getString(R.string.field_call_or_text_value_phone).equalsIgnoreCase(callType);

        mDidYouAnswerTheLabel = view.findViewById(R.id.did_you_answer_the);
        // For a text there is no call to answer, so the question and its label are hidden, and
        // validation skips the same three questions for non-phone complaints.
        if (!isPhone) {
            mDidYouAnswerTheLabel.setVisibility(View.GONE);
            view.findViewById(R.id.complaint_answer_the_call).setVisibility(View.GONE);
        }

        mPriorRelationshipLabel = view.findViewById(R.id.prior_relationship_label);
        // The same prior relationship question gets phone or text wording.
        mPriorRelationshipLabel.setText(getText(isPhone ? R.string.field_label_prior_business_relationship : R.string.field_label_prior_business_relationship_text));

        // Both follow-up questions start hidden; updateAnswerTheCallRadioGroup reveals one if the
        // complaint already has an answer.
        mLivePersonView.setVisibility(View.GONE);
        mMessageLeftView.setVisibility(View.GONE);

        mConfirmationEmailSwitch = view.findViewById(R.id.confirmation_email);
    }

    private void setupPriorBusinessRelationshipFields(View view) {
        mPriorBusinessRelationshipRadioGroup = view.findViewById(R.id.prior_business_relationship);
        mPriorBusinessRelationshipErrorText = view.findViewById(R.id.prior_business_relationship_error);
    }

    private void setupProductOrServiceOfferedField(View view) {
        mProductOrServiceSpinner = view.findViewById(R.id.complaint_product_offered);
        populateSpinners();
        mProductOrServiceErrorText = view.findViewById(R.id.complaint_product_offered_error);
    }

    /**
     * Builds the spinner adapter from the resource array plus the saved custom services.
     * resetDropDown calls it again so a service just added appears.
     */
    private void populateSpinners() {
        CharSequence[] productsAndServices = getActivity().getResources().getTextArray(R.array.product_and_services_array);
        List<CharSequence> list = new ArrayList<CharSequence>(Arrays.asList(productsAndServices));

        for (String service : DoNotCallPreferences.getCustomServices(getActivity())) {
            list.add(service);
        }

        // Orders entries starting with "Choose" first, entries starting with "Other" last, and the
        // rest case-insensitively. For example "Other", "timeshare", "Choose one", "Auto" sorts to
        // "Choose one", "Auto", "timeshare", "Other".
        Collections.sort(list, new Comparator<CharSequence>() {
            @Override
            public int compare(final CharSequence object1, final CharSequence object2) {
                if (object1.toString().startsWith("Choose")) {
                    return -1;
                }

                if (object2.toString().startsWith("Choose")) {
                    return 1;
                }

                if (object1.toString().startsWith("Other")) {
                    return 1;
                }

                if (object2.toString().startsWith("Other")) {
                    return -1;
                }

                return object1.toString().compareToIgnoreCase(object2.toString());
            }
        });

        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.simple_spinner_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mProductOrServiceSpinner.setAdapter(adapter);
    }

    /**
     * Copies saved answers into the widgets; it needs the views from initializeView and runs
     * before the listeners exist.
     */
    private void updateViewFromComplaint() {
        updateAnswerTheCallViewsFromComplaint();
        updatePriorBusinessRelationshipFromComplaint();
        updateProductOrServiceOfferedSpinnerFromComplaint();
    }

    private void updateAnswerTheCallViewsFromComplaint() {
        updateAnswerTheCallRadioGroup();
        updateLivePersonOrRecordingFromComplaint();
        updateWasMessageLeftFromComplaint();
    }

    /**
     * A stored yes or no, matched case-insensitively, checks the button and reveals the matching
     * follow-up question; any other value, including null or "", leaves nothing checked and both
     * follow-ups hidden.
     */
    private void updateAnswerTheCallRadioGroup() {
        String callAnswered = mComplaint.getCallAnswered();

        if (getString(R.string.field_value_yes).equalsIgnoreCase(callAnswered)) {
            mAnswerTheCallRadioGroup.check(R.id.complaint_answer_the_call_yes);
            showAnswerTheCallYesGroup();
        } else if (getString(R.string.field_value_no).equalsIgnoreCase(callAnswered)) {
            mAnswerTheCallRadioGroup.check(R.id.complaint_answer_the_call_no);
            showAnswerTheCallNoGroup();
        } else {
            mAnswerTheCallRadioGroup.clearCheck();
        }
    }

    /**
     * Hides the no branch first so at most one follow-up question is visible, and its stale error
     * is cleared along with it.
     */
    private void showAnswerTheCallYesGroup() {
        hideAnswerTheCallNoGroup();

        mLivePersonView.setVisibility(View.VISIBLE);
        setRadioButtonTabToSelected(mAnswerTheCallYesRadioButton);
    }

    /**
     * The checked answer tab gets white text and the other gets black.
     */
    private void setRadioButtonTabToSelected(RadioButton radioButton) {
        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
    }

    private void setRadioButtonTabToNotSelected(RadioButton radioButton) {
        radioButton.setTextColor(ContextCompat.getColor(getActivity(), R.color.colorBlack));
    }

    private void hideAnswerTheCallNoGroup() {
        mMessageLeftView.setVisibility(View.GONE);
        setRadioButtonTabToNotSelected(mAnswerTheCallNoRadioButton);
        hideErrorText(mMessageLeftErrorText);
    }

    /**
     * Mirror of showAnswerTheCallYesGroup for the no answer.
     */
    private void showAnswerTheCallNoGroup() {
        hideAnswerTheCallYesGroup();

        mMessageLeftView.setVisibility(View.VISIBLE);
        setRadioButtonTabToSelected(mAnswerTheCallNoRadioButton);
    }

    private void hideAnswerTheCallYesGroup() {
        mLivePersonView.setVisibility(View.GONE);
        setRadioButtonTabToNotSelected(mAnswerTheCallYesRadioButton);
        hideErrorText(mLivePersonErrorText);
    }

    /**
     * Stored values are compared with string resources, while the listener stores the button
     * label, so a saved answer is restored only when the label matches those strings; unmatched
     * values leave the group as laid out.
     */
    private void updateLivePersonOrRecordingFromComplaint() {
        String livePersonOrRecording = mComplaint.getLivePersonOrRecording();

        if (getString(R.string.field_value_live_person).equalsIgnoreCase(livePersonOrRecording)) {
            mLivePersonRadioGroup.check(R.id.complaint_live_person_live_person);
        } else if (getString(R.string.field_value_recording).equalsIgnoreCase(livePersonOrRecording)) {
            mLivePersonRadioGroup.check(R.id.complaint_live_person_recording);
        }
    }

    private void updateWasMessageLeftFromComplaint() {
        String messageLeft = mComplaint.getMessageLeft();

        if (getString(R.string.field_value_yes).equalsIgnoreCase(messageLeft)) {
            mMessageLeftRadioGroup.check(R.id.complaint_message_left_yes);
        } else if (getString(R.string.field_value_no).equalsIgnoreCase(messageLeft)) {
            mMessageLeftRadioGroup.check(R.id.complaint_message_left_no);
        }
    }

    /**
     * Same restore rule as the live person question, for the yes and no buttons.
     */
    private void updatePriorBusinessRelationshipFromComplaint() {
        String priorBusinessRelationshipWithCaller = mComplaint.getPriorBusinessRelationshipWithCaller();

        if (getString(R.string.field_value_yes).equalsIgnoreCase(priorBusinessRelationshipWithCaller)) {
            mPriorBusinessRelationshipRadioGroup.check(R.id.prior_business_relationship_yes);
        } else if (getString(R.string.field_value_no).equalsIgnoreCase(priorBusinessRelationshipWithCaller)) {
            mPriorBusinessRelationshipRadioGroup.check(R.id.prior_business_relationship_no);
        }
    }

    /**
     * Rebuilds the list exactly as populateSpinners does, so an index in this sorted list is the
     * same position in the adapter.
     */
    private void updateProductOrServiceOfferedSpinnerFromComplaint() {
        CharSequence[] productsAndServices = getActivity().getResources().getTextArray(R.array.product_and_services_array);
        List<CharSequence> list = new ArrayList<CharSequence>(Arrays.asList(productsAndServices));

        for (String service : DoNotCallPreferences.getCustomServices(getActivity())) {
            list.add(service);
        }

        Collections.sort(list, new Comparator<CharSequence>() {
            @Override
            public int compare(final CharSequence object1, final CharSequence object2) {
                if (object1.toString().startsWith("Choose")) {
                    return -1;
                }

                if (object2.toString().startsWith("Choose")) {
                    return 1;
                }

                if (object1.toString().startsWith("Other")) {
                    return 1;
                }

                if (object2.toString().startsWith("Other")) {
                    return -1;
                }

                return object1.toString().compareToIgnoreCase(object2.toString());
            }
        });

        // Selects the first entry equal to the stored product, ignoring case; with no match,
        // including a null product, setSelection is not called.
        CharSequence[] sortedProductsAndServices = list.toArray(new CharSequence[0]);
        for (int i = 0; i < sortedProductsAndServices.length; i++) {
            if (sortedProductsAndServices[i].toString().equalsIgnoreCase(mComplaint.getProductOrServiceOffered())) {
                mProductOrServiceSpinner.setSelection(i);
                break;
            }
        }
    }

    /**
     * Hook required by the base class; this step has no checks to run here.
     */
    @Override
    void validateTextFields(int viewId) {
    }

    private void registerListeners() {
        mAnswerTheCallRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ids other than the two buttons, such as -1 when the group is cleared, fall
                // through and change nothing.
                switch (checkedId) {
                    case R.id.complaint_answer_the_call_yes:
                        showAnswerTheCallYesGroup();
                        mComplaint.setCallAnswered(getString(R.string.field_value_yes));
                        // Only one follow-up question applies to each answer. The other one is
                        // cleared here so a stale value from the hidden branch is not sent. The
                        // hidden radio group itself keeps its check, so the shown group's check,
                        // if any, is stored again.
                        mComplaint.setMessageLeft("");
                        // If the live person group was checked earlier, that label is copied back
                        // so the complaint matches what the now visible group shows.
                        mComplaint.setLivePersonOrRecording(checkedLabel(mLivePersonRadioGroup));
                        hideErrorText(mAnswerTheCallErrorText);
                        break;
                    case R.id.complaint_answer_the_call_no:
                        showAnswerTheCallNoGroup();
                        mComplaint.setCallAnswered(getString(R.string.field_value_no));
                        // Same rule as the yes case: the live person answer is cleared and the
                        // message left group's check, if any, is stored again.
                        mComplaint.setLivePersonOrRecording("");
                        mComplaint.setMessageLeft(checkedLabel(mMessageLeftRadioGroup));
                        hideErrorText(mAnswerTheCallErrorText);
                        break;
                }
            }
        });

        mLivePersonRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The stored answer is the checked button's label text.
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                mComplaint.setLivePersonOrRecording(checkedRadioButton.getText().toString());
                hideErrorText(mLivePersonErrorText);
            }
        });

        mMessageLeftRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                mComplaint.setMessageLeft(checkedRadioButton.getText().toString());
                hideErrorText(mMessageLeftErrorText);
            }
        });

        mPriorBusinessRelationshipRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton checkedRadioButton = group.findViewById(checkedId);
                mComplaint.setPriorBusinessRelationshipWithCaller(checkedRadioButton.getText().toString());
                hideErrorText(mPriorBusinessRelationshipErrorText);
            }
        });

        mProductOrServiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The label of the chosen entry, which decides between the add service dialog and
                // a direct store.
                final String selectedItem = (String)adapterView.getItemAtPosition(position);
                // Any entry starting with "Other" asks for a new service instead of being stored
                // as the product.
                if (selectedItem.startsWith("Other")) {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(getString(R.string.add_service_title));
                    alert.setMessage(getString(R.string.add_service_explanation));

                    LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View dialogLayout = inflater.inflate(R.layout.dialog_text, null);
                    final EditText text = dialogLayout.findViewById(R.id.dialog_text);

                    text.setHint(getString(R.string.add_service_hint));

                    alert.setView(dialogLayout);

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String value = text.getText().toString();
                            // Blank input adds nothing, and the dropdown goes back to the stored
                            // value as on Cancel.
                            if (!StringUtils.isBlank(value)) {
                                // The new service is saved to preferences and set on the complaint
                                // before resetDropDown, so the rebuilt list holds it and it is the
                                // entry selected, e.g. typing "Solar panels" leaves the spinner on
                                // "Solar panels".
                                DoNotCallPreferences.addCustomService(getActivity(), value);
                                hideErrorText(mProductOrServiceErrorText);
                                mComplaint.setProductOrServiceOffered(value);
                            }
                            resetDropDown();
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Canceled.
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
                    // A normal entry clears any product error and is stored as is.
                    hideErrorText(mProductOrServiceErrorText);
                    mComplaint.setProductOrServiceOffered(selectedItem);
                }


            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        mConfirmationEmailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Stores the switch state on each toggle.
                mComplaint.setConfirmationEmail(compoundButton.isChecked());
            }
        });

        mSubmitComplaintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validate the input; if there are no errors, send the complaint
                validateInputAndDisplayErrors();

                // isInputValid reads the flag set by the validation just above, so validation must
                // run first on each click.
                if (isInputValid()) {
                    sendComplaint();
                }
            }
        });
    }

    /**
     * The label of the group's checked button, as its listener stores it, or "" when none is
     * checked.
     */
    private String checkedLabel(RadioGroup group) {
        // No button checked gives an id of -1, so the lookup finds no view and the method returns
        // "".
        RadioButton checkedRadioButton = group.findViewById(group.getCheckedRadioButtonId());
        return checkedRadioButton == null ? "" : checkedRadioButton.getText().toString();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home menu item opens the main menu.
        if (menuItem.getItemId() == R.id.menu_item_home) {
            Intent intent = new Intent(getActivity(), MainMenuActivity.class);
            startActivity(intent);
            return true;
        }

        // Respond to the action bar's Up/Home button
        if (menuItem.getItemId() == android.R.id.home) {
            // Up puts the complaint, with this step's answers, on the parent's intent so that
            // screen gets the answers entered so far.
            Intent upIntent = NavUtils.getParentActivityIntent(getActivity());
            upIntent.putExtra(SingleFragmentActivity.EXTRA_COMPLAINT, mComplaint);
            NavUtils.navigateUpTo(getActivity(), upIntent);
            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Resets the valid flag first, then each check can only clear it, so one failing question is
     * enough to block sending and every failing question shows its error.
     */
    private void validateInputAndDisplayErrors() {
        setInputToValid();
        validateAnswerTheCallFieldsAndDisplayErrors();
        validatePriorBusinessRelationshipAndDisplayErrors();
        validateProductOrServiceAndDisplayErrors();
    }

    private void validateAnswerTheCallFieldsAndDisplayErrors() {
        String callType = mComplaint.getCallType();
        // The call questions are checked only for phone complaints, matching the views hidden for
        // texts.
        if (getString(R.string.field_call_or_text_value_phone).equalsIgnoreCase(callType)) {
            // With no answer neither follow-up is shown, so both of their errors are hidden and
            // only the main question is flagged.
            if (!hasRadioGroupBeenSelected(mAnswerTheCallRadioGroup)) {
                hideErrorText(mMessageLeftErrorText);
                hideErrorText(mLivePersonErrorText);
                displayErrorTextAndSetInputAsInvalid(mAnswerTheCallErrorText);
            } else if (isCheckedRadioGroupValue(mAnswerTheCallRadioGroup, R.id.complaint_answer_the_call_yes)) {
                hideErrorText(mMessageLeftErrorText);
                validateLivePersonAndDisplayErrors();
            } else {
                hideErrorText(mLivePersonErrorText);
                validateMessageLeftAndDisplayErrors();
            }
        }
    }

    private void validateLivePersonAndDisplayErrors() {
        if (!hasRadioGroupBeenSelected(mLivePersonRadioGroup)) {
            displayErrorTextAndSetInputAsInvalid(mLivePersonErrorText);
        } else {
            hideErrorText(mLivePersonErrorText);
        }
    }

    private void validateMessageLeftAndDisplayErrors() {
        if (!hasRadioGroupBeenSelected(mMessageLeftRadioGroup)) {
            displayErrorTextAndSetInputAsInvalid(mMessageLeftErrorText);
        } else {
            hideErrorText(mMessageLeftErrorText);
        }
    }

    private void validatePriorBusinessRelationshipAndDisplayErrors() {
        if (!hasRadioGroupBeenSelected(mPriorBusinessRelationshipRadioGroup)) {
            displayErrorTextAndSetInputAsInvalid(mPriorBusinessRelationshipErrorText);
        } else {
            hideErrorText(mPriorBusinessRelationshipErrorText);
        }
    }

    private void validateProductOrServiceAndDisplayErrors() {
        // An entry at the spinner's default, as reported by the base check, counts as unanswered.
        if (doesSpinnerHaveDefaultValue(mProductOrServiceSpinner)) {
            displayErrorTextAndSetInputAsInvalid(mProductOrServiceErrorText);
        } else {
            hideErrorText(mProductOrServiceErrorText);
        }
    }

    private void sendComplaint() {
        // Without a connection nothing is sent and a toast is shown instead.
        if (isNetworkConnectionAvailable()) {

            // Shown before the request and hidden in both callbacks, so it closes on failure as
            // well as on a response.
            final ProgressDialog pd = showSendingComplaintDialog();

            Log.d(LOG_TAG, mComplaint.toString());
            DoNotCallService.getInstance(getActivity()).sendComplaint(getContext(), mComplaint, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressDialog(pd);
                    // A transport failure passes the call and exception to the shared error
                    // handler.
                    handleNetworkError(call, getActivity(), e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    hideProgressDialog(pd);
                    // Only the status is read.
                    response.close();
                    // A completed request with a non-success status is treated as a network error
                    // and logged as its own analytics event.
                    if (!response.isSuccessful()) {
                        handleNetworkError(getActivity());
                        mFirebaseAnalytics.logEvent("complaint_network_error", new Bundle());
                    }
                    else {
                        mFirebaseAnalytics.logEvent("complaint_sent", new Bundle());

                        // A screen that was left opens nothing more.
                        if (!isAdded()) {
                            return;
                        }
                        // Launch the MainMenuActivity.
                        Intent intent = MainMenuActivity.newIntent(getContext(), getString(R.string.sent_complaint_success));
                        // The main menu opens with the sent message, which it receives through
                        // newIntent.
                        startActivity(intent);
                    }
                }
            });
        } else {
            sendNetworkDownToast();
        }
    }

    private ProgressDialog showSendingComplaintDialog() {
        return showProgressDialog(getContext(), "Sending Complaint");
    }

    /**
     * Rebuilds the adapter, then selects the stored product again, which moves the spinner off the
     * "Other" entry after the add service dialog closes.
     */
    private void resetDropDown() {
        populateSpinners();
        updateProductOrServiceOfferedSpinnerFromComplaint();
    }
}
