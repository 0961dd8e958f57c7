/*
 * Runs the first step of filing a complaint. It takes a Complaint from its arguments, shows that
 * complaint's fields in the form, and writes each edit the user makes straight back into the same
 * Complaint object. onCreateView first looks up the views, then fills the user-number spinner from
 * preferences, then copies the complaint into the views, and only then attaches listeners. The
 * date and time are picked in dialog fragments that report back through onActivityResult. The Next
 * button checks every field and starts step 2 with the complaint only when all of them pass.
 */
package com.velderia.donotcall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentManager;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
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

import com.velderia.donotcall.DoNotCallPreferences;
import com.velderia.donotcall.R;
import com.velderia.donotcall.activity.FileComplaintStep2Activity;
import com.velderia.donotcall.model.Complaint;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.LocalTime;

/**
 * Fragment for the first step of filing a complaint: Specifying information about the phone call
 */
public class FileComplaintStep1Fragment extends FileComplaintBaseFragment {
    /**
     * Request codes passed to the picker dialogs; onActivityResult uses them to tell a date result
     * from a time result.
     */
    private static final int REQUEST_DATE = 0;
    private static final int REQUEST_TIME = 1;
    private static final String DIALOG_DATE = "DialogDate";
    private static final String DIALOG_TIME = "DialogTime";

    /**
     * Shared mutable state: the listeners write into this object, and the Next button passes it on
     * to step 2.
     */
    private Complaint mComplaint;

    private EditText mCallerPhoneNumber;
    private TextInputLayout mCallerPhoneNumberInputLayout;
    private TextView mCallTypeErrorTextView;
    private TextView mCallDateErrorTextView;
    private Button mCallDate;
    private Button mCallTime;
    private Spinner mPhoneNumberSpinner;
    private TextView mPhoneErrorTextView;
    private RadioGroup mCallTypeRadioGroup;
    private Button mNextButton;

    /**
     * Read once in onCreate; a call date is accepted only if it is strictly after this date.
     */
    private Date mEffectiveDate;

    private TextView mLabelDateOfCall;
    private TextView mLabelTimeOfCall;

    private TextInputLayout mComplaintTextMessageInputLayout;
    private TextView mComplaintTextMessage;

    /**
     * Returns a new instance of {@link FileComplaintStep1Fragment}
     * @param complaint the complaint to file
     * @return a new instance of {@link FileComplaintStep1Fragment}
     */
    public static FileComplaintStep1Fragment newInstance(Complaint complaint) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_COMPLAINT, complaint);

        FileComplaintStep1Fragment fragment = new FileComplaintStep1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built through newInstance; without arguments, getArguments()
        // would be null here.
        mComplaint = (Complaint) getArguments().getSerializable(ARG_COMPLAINT);
        setHasOptionsMenu(true);

        mEffectiveDate = DoNotCallPreferences.getEffectiveDate(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_complaint_step_1, container, false);

        // Order matters: views must be found before they are filled, and the values are copied in
        // before listeners are registered, so the initial setText and radio check do not trigger
        // the listeners.
        initializeView(view);
        populateSpinner();
        updateViewFromComplaint();
        registerListeners();
        return view;
    }

    private void initializeView(View view) {
        mCallerPhoneNumber = view.findViewById(R.id.complaint_caller_phone_number);
        mCallerPhoneNumberInputLayout = view.findViewById(R.id.input_layout_complaint_caller_phone_number);
        mCallTypeRadioGroup = view.findViewById(R.id.complaint_phone_call_type_group);
        mCallTypeErrorTextView = view.findViewById(R.id.complaint_phone_call_type_error);
        mCallDateErrorTextView = view.findViewById(R.id.complaint_call_date_error);
        mCallDate = view.findViewById(R.id.complaint_call_date);
        mCallTime = view.findViewById(R.id.complaint_call_time);
        mNextButton = view.findViewById(R.id.complaint_step1_next_button);
        mPhoneNumberSpinner = view.findViewById(R.id.phone_number);
        mPhoneErrorTextView = view.findViewById(R.id.phone_error_textview);
        mLabelDateOfCall = view.findViewById(R.id.field_label_date_of_call);
        mLabelTimeOfCall = view.findViewById(R.id.field_label_time_of_call);
        mComplaintTextMessageInputLayout = view.findViewById(R.id.input_layout_complaint_text_message);
        mComplaintTextMessage = view.findViewById(R.id.complaint_text_message);

        // The error labels start hidden; the validators show them again only for fields that fail.
        hideErrorText(mPhoneErrorTextView);
        hideErrorText(mCallTypeErrorTextView);
        hideErrorText(mCallDateErrorTextView);
    }

    private void populateSpinner(){
        ArrayAdapter<String> adapter
                = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_item, createPhoneNumberList());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mPhoneNumberSpinner.setAdapter(adapter);
    }

    /**
     * Builds the spinner entries from preferences under the keys "userPhoneNumber",
     * "userPhoneNumber2", "userPhoneNumber3" and so on. It stops at the first null or empty value,
     * and that terminating value is still added. For example, with two saved numbers the list
     * holds three entries, and the last one is null or empty.
     */
    private List<String> createPhoneNumberList(){
        List<String> phoneNumberList = new ArrayList<String>();

        String phoneNumber;
        int i = 0;
        do{
            // Pre-increment: on the first pass i becomes 1, so the key would be
            // "userPhoneNumber1"; the next line swaps that for the unsuffixed key. The second pass
            // uses "userPhoneNumber2".
            String key = "userPhoneNumber" + (++i);
            if(i == 1){
                key = "userPhoneNumber";
            }

            phoneNumber = DoNotCallPreferences.getUserPhoneNumber(getContext(), key);
            phoneNumberList.add(phoneNumber);

        }while(phoneNumber != null && phoneNumber.length() > 0);

        return phoneNumberList;
    }

    private void updateViewFromComplaint() {
        updatePhoneNumber();
        updateCallerPhoneNumber();
        updateCallTypeField();
        updateCallDate();
        updateCallTime();
    }

    /**
     * Match phone number in the user settings if is included
     */
    private void updatePhoneNumber(){
        // Rebuilds the list in the same order as the adapter, so an index here is the same as a
        // spinner position.
        List<String> phoneNumberList = createPhoneNumberList();
        for(int i = 0; i < phoneNumberList.size(); i ++){
            String phoneNumber = phoneNumberList.get(i);
            // Matching ignores case. If nothing matches, the spinner keeps its current selection,
            // which for a newly set adapter is the first item.
            if(phoneNumber.equalsIgnoreCase(mComplaint.getUserPhoneNumber())){
                mPhoneNumberSpinner.setSelection(i);
                break;
            }
        }
    }

    private void updateCallerPhoneNumber() {
        mCallerPhoneNumber.setText(mComplaint.getCallerPhoneNumber());
    }

    private void updateCallTypeField() {
        String callType = mComplaint.getCallType();
        // Hidden by default. If the stored call type matches neither resource value, no radio
        // button is checked and the text field stays hidden.
        mComplaintTextMessage.setVisibility(View.GONE);

        // A call type is recognised only if it equals one of these resource strings, ignoring
        // case; the radio listener below stores the button's label text instead.
        if (getString(R.string.field_call_or_text_value_phone).equalsIgnoreCase(callType)) {
            mCallTypeRadioGroup.check(R.id.complaint_phone_call_type_phone);

            mLabelDateOfCall.setText(getString(R.string.field_label_date_of_call));
            mLabelTimeOfCall.setText(getString(R.string.field_label_time_of_call));

            mComplaintTextMessage.setVisibility(View.GONE);

        } else if (getString(R.string.field_call_or_text_value_text).equalsIgnoreCase(callType)) {
            mCallTypeRadioGroup.check(R.id.complaint_phone_call_type_text);

            mLabelDateOfCall.setText(getString(R.string.field_label_date_of_text));
            mLabelTimeOfCall.setText(getString(R.string.field_label_time_of_text));

            mComplaintTextMessage.setVisibility(View.VISIBLE);
        }
    }

    private void updateCallDate() {
        // Uses the device locale's short date style, so the same date can appear in different
        // layouts on different devices.
        String formattedDate = DateFormat.getDateInstance(DateFormat.SHORT).format(mComplaint.getCallDate());
        mCallDate.setText(formattedDate);
    }

    private void updateCallTime() {
        // Joda-Time pattern for a 12-hour clock with AM/PM; for example 14:05 is shown as "02:05
        // PM".
        String formattedTime = mComplaint.getCallTime().toString("hh:mm a");
        mCallTime.setText(formattedTime);
    }

    private void registerListeners() {
        mCallerPhoneNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                // The platform watcher reformats the Editable in place, so calling super first
                // means the complaint stores the formatted number.
                super.afterTextChanged(s);
                mComplaint.setCallerPhoneNumber(s.toString());
            }
        });

        // A second watcher on the same field; validateTextFields below handles this field's id, so
        // the caller number is checked as the user types.
        mCallerPhoneNumber.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mCallerPhoneNumber));

        mCallDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fmManager = getFragmentManager();
                // The picker opens on the complaint's current date. The target fragment and
                // request code send the chosen value back to onActivityResult here.
                DatePickerFragment dialog = DatePickerFragment.newInstance(mComplaint.getCallDate());
                dialog.setTargetFragment(FileComplaintStep1Fragment.this, REQUEST_DATE);
                dialog.show(fmManager, DIALOG_DATE);
            }
        });

        mCallTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fmManager = getFragmentManager();
                TimePickerFragment dialog = TimePickerFragment.newInstance(mComplaint.getCallTime());
                dialog.setTargetFragment(FileComplaintStep1Fragment.this, REQUEST_TIME);
                dialog.show(fmManager, DIALOG_TIME);
            }
        });

        mCallTypeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton b = group.findViewById(checkedId);
                // Stores the visible label of the checked button as the call type, not a resource
                // key.
                mComplaint.setCallType(b.getText().toString());
                hideErrorText(mCallTypeErrorTextView);

                // Every checked id other than the phone button is treated as a text message.
                if (checkedId == R.id.complaint_phone_call_type_phone) {
                    mLabelDateOfCall.setText(getString(R.string.field_label_date_of_call));
                    mLabelTimeOfCall.setText(getString(R.string.field_label_time_of_call));
                    mComplaintTextMessage.setVisibility(View.GONE);

                } else {
                    mLabelDateOfCall.setText(getString(R.string.field_label_date_of_text));
                    mLabelTimeOfCall.setText(getString(R.string.field_label_time_of_text));
                    mComplaintTextMessage.setVisibility(View.VISIBLE);
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks all fields first so every error is shown, then reads the combined result.
                validateInputAndDisplayErrors();

                if (isInputValid()) {
                    Intent i = FileComplaintStep2Activity.newIntent(getActivity(), mComplaint);
                    startActivity(i);
                }
            }
        });

        mPhoneNumberSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {
                // The adapter holds only Strings, so this cast matches what populateSpinner
                // supplied.
                String phoneNumber = (String) parent.getItemAtPosition(position);
                hideErrorText(mPhoneErrorTextView);

                mComplaint.setUserPhoneNumber(phoneNumber);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Clears the user number, so validation sees no selection.
                mComplaint.setUserPhoneNumber(null);

            }
        });

        // Anonymous subclass that keeps the base validation from super and also copies the text
        // into the complaint.
        mComplaintTextMessage.addTextChangedListener(new ValidateTextFieldAfterTextChangedWatcher(mComplaintTextMessage) {
            @Override
            public synchronized void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                mComplaint.setTextMessage(s.toString());
            }
        });
    }

    private void validateInputAndDisplayErrors() {
        // Resets the overall flag first, so each validator below can only mark the input invalid.
        // Every validator always runs, so all failing fields show their errors together rather
        // than only the first.
        setInputToValid();
        validateUserPhoneNumberAndDisplayErrors();
        validateCallerPhoneNumberAndDisplayErrors();
        validateCallTypeAndDisplayErrors();
        validateCallDateAndDisplayErrors();
    }

    private void validateUserPhoneNumberAndDisplayErrors() {
        // The empty terminating entry from createPhoneNumberList can be selected; choosing it
        // fails this check.
        if (isEmpty(mPhoneNumberSpinner.getSelectedItem().toString())) {
            displayErrorTextAndSetInputAsInvalid(mPhoneErrorTextView);
        } else {
            hideErrorText(mPhoneErrorTextView);
        }
    }

    private void validateCallerPhoneNumberAndDisplayErrors() {
        // Checking for empty before checking the format means a blank field gets the "required"
        // message rather than the "invalid" one.
        if (isEmpty(mCallerPhoneNumber)) {
            setRequiredErrorForFieldAndMarkInputAsInvalid(mCallerPhoneNumberInputLayout, R.string.field_label_caller_phone_number);
        } else if (!isValidPhone(mCallerPhoneNumber)) {
            setInvalidErrorForFieldAndMarkInputAsInvalid(mCallerPhoneNumberInputLayout, R.string.field_label_caller_phone_number);
        } else {
            mCallerPhoneNumberInputLayout.setErrorEnabled(false);
        }
    }

    private void validateCallTypeAndDisplayErrors() {
        if (!hasRadioGroupBeenSelected(mCallTypeRadioGroup)) {
            displayErrorTextAndSetInputAsInvalid(mCallTypeErrorTextView);
        } else {
            hideErrorText(mCallTypeErrorTextView);
        }
    }

    private void validateCallDateAndDisplayErrors() {
        // Date.after is strict, so a call date exactly equal to the effective date is rejected.
        if (!mComplaint.getCallDate().after(mEffectiveDate)) {
            displayErrorTextAndSetInputAsInvalid(mCallDateErrorTextView);
        } else {
            hideErrorText(mCallDateErrorTextView);
        }
    }

    @Override
    void validateTextFields(int viewId) {
        if (viewId == R.id.complaint_caller_phone_number) {
            validateCallerPhoneNumberAndDisplayErrors();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or dismissed picker leaves the complaint unchanged.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == REQUEST_DATE) {
            // The old error is hidden, and then the new date is checked again, so the label
            // reflects only the newly chosen date.
            hideErrorText(mCallDateErrorTextView);
            Date date = (Date) data.getSerializableExtra(DatePickerFragment.EXTRA_DATE);
            mComplaint.setCallDate(date);
            updateCallDate();
            validateCallDateAndDisplayErrors();
        }else if(requestCode == REQUEST_TIME){
            // The time is stored and shown but not validated, because no rule applies to it.
            LocalTime time = (LocalTime) data.getSerializableExtra(TimePickerFragment.EXTRA_TIME);
            mComplaint.setCallTime(time);
            updateCallTime();
        }
    }
}
