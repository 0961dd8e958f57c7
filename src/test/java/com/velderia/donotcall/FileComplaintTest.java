package com.velderia.donotcall;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velderia.donotcall.activity.FileComplaintStep1Activity;
import com.velderia.donotcall.activity.FileComplaintStep2Activity;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.model.Registration;
import com.velderia.donotcall.stub.DncServiceStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static com.velderia.donotcall.AppTestSupport.choose;
import static com.velderia.donotcall.AppTestSupport.next;
import static com.velderia.donotcall.AppTestSupport.tap;
import static com.velderia.donotcall.AppTestSupport.text;
import static com.velderia.donotcall.AppTestSupport.type;
import static com.velderia.donotcall.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileComplaintTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private DncServiceStandIn standIn;
    /**
     * The call date; a test may move it before calling step1, which reads it when it sets the date
     * picker.
     */
    private Calendar yesterday;

    /** A registration made earlier, in effect since a week ago. */
    @Before
    public void registered() {
        standIn = AppTestSupport.standIn();
        Registration registration = new Registration();
        registration.setPhone("(601) 555-0100");
        registration.setCellProvider("C Spire");
        registration.setPhoneType("Cell Phone");
        // Seven days back is 7 × 86,400,000 = 604,800,000 ms before now; id 7 is what
        // registrationId must carry later.
        DoNotCallPreferences.storeRegistrationResult(context, registration, new Date(System.currentTimeMillis() - 7 * 86400000L), "7");
        yesterday = Calendar.getInstance();
        // Subtracting through DAY_OF_MONTH lets Calendar roll the month and year over, so the
        // result is always the day before today.
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
    }

    @Test
    public void filesAnAnsweredCallComplaint() {
        Activity step2 = step2(R.id.complaint_phone_call_type_phone);
        tap(step2, R.id.complaint_answer_the_call_yes);
        // Yes to the answer question makes the live-person question apply, so it is answered too.
        tap(step2, R.id.complaint_live_person_live_person);
        tap(step2, R.id.prior_business_relationship_no);
        choose(step2, R.id.complaint_product_offered, "Auto Warranty");
        JsonObject sent = submit(step2);

        // The caller number, typed as 6015550199, is sent in formatted form.
        assertEquals("(601) 555-0199", sent.get("callerPhoneNumber").getAsString());
        assertEquals("Phone call", sent.get("callType").getAsString());
        Calendar callTime = Calendar.getInstance();
        // callTime is parsed with Gson's default Date handling; the day of year, hour and minute
        // show that the picked day and 14:05 were merged into one timestamp.
        callTime.setTime(new Gson().fromJson(sent.get("callTime"), Date.class));
        assertEquals(yesterday.get(Calendar.DAY_OF_YEAR), callTime.get(Calendar.DAY_OF_YEAR));
        assertEquals(14, callTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, callTime.get(Calendar.MINUTE));
        assertTrue(sent.get("wasCallAnswered").getAsBoolean());
        assertEquals("Live person", sent.get("livePersonOrRecording").getAsString());
        // An answered call sends no wasMessageLeft field at all, so get returns null.
        assertNull(sent.get("wasMessageLeft"));
        assertFalse(sent.get("priorBusinessRelationship").getAsBoolean());
        assertEquals("Auto Warranty", sent.get("productOrServiceOffered").getAsString());
        // The user number, provider and registration id come from the registration stored in
        // setup, not from anything entered on step 2.
        assertEquals("(601) 555-0100", sent.get("userPhoneNumber").getAsString());
        assertEquals("C Spire", sent.get("serviceProvider").getAsString());
        assertEquals("7", sent.get("registrationId").getAsString());
        assertTrue(sent.get("confirmationEmail").getAsBoolean());
    }

    @Test
    public void anUnansweredCallSendsWhetherAMessageWasLeft() {
        Activity step2 = step2(R.id.complaint_phone_call_type_phone);
        tap(step2, R.id.complaint_answer_the_call_no);
        // Answering no swaps the questions: the message-left question shows and the live-person
        // question hides.
        assertEquals(View.VISIBLE, step2.findViewById(R.id.message_left_question_layout).getVisibility());
        assertEquals(View.GONE, step2.findViewById(R.id.live_person_question_layout).getVisibility());
        tap(step2, R.id.complaint_message_left_yes);
        // Answering yes and then no again keeps the message-left answer that is still checked.
        tap(step2, R.id.complaint_answer_the_call_yes);
        tap(step2, R.id.complaint_answer_the_call_no);
        tap(step2, R.id.prior_business_relationship_yes);
        choose(step2, R.id.complaint_product_offered, "Loans");
        JsonObject sent = submit(step2);

        assertFalse(sent.get("wasCallAnswered").getAsBoolean());
        assertTrue(sent.get("wasMessageLeft").getAsBoolean());
        assertNull(sent.get("livePersonOrRecording"));
        assertTrue(sent.get("priorBusinessRelationship").getAsBoolean());
    }

    @Test
    public void aTextMessageComplaintSendsTheTextAndSkipsTheAnswerQuestion() {
        // Choosing a text message shows the text field on step 1.
        Activity step1 = step1(R.id.complaint_phone_call_type_text);
        assertEquals(View.VISIBLE, step1.findViewById(R.id.complaint_text_message).getVisibility());
        type(step1, R.id.complaint_text_message, "Win a cruise");
        tap(step1, R.id.complaint_step1_next_button);
        Activity step2 = next(step1);
        // Step 2 hides the answer question for a text, yet the body still carries wasCallAnswered
        // as false.
        assertEquals(View.GONE, step2.findViewById(R.id.did_you_answer_the).getVisibility());
        assertEquals(View.GONE, step2.findViewById(R.id.complaint_answer_the_call).getVisibility());
        tap(step2, R.id.prior_business_relationship_no);
        choose(step2, R.id.complaint_product_offered, "Travel");
        JsonObject sent = submit(step2);

        assertEquals("Text message", sent.get("callType").getAsString());
        assertEquals("Win a cruise", sent.get("textMessage").getAsString());
        assertFalse(sent.get("wasCallAnswered").getAsBoolean());
    }

    @Test
    public void aCallNotAfterTheEffectiveDateIsRefused() {
        // Moving the date back seven more days puts the call eight days ago, one day before the
        // effective date; the error shows as soon as the date is set, and Next starts nothing.
        yesterday.add(Calendar.DAY_OF_MONTH, -7);
        Activity step1 = step1(R.id.complaint_phone_call_type_phone);
        assertEquals(View.VISIBLE, step1.findViewById(R.id.complaint_call_date_error).getVisibility());
        tap(step1, R.id.complaint_step1_next_button);
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    @Test
    public void submitWithNothingAnsweredShowsEachError() {
        Activity step2 = step2(R.id.complaint_phone_call_type_phone);
        // With nothing answered, all three errors show together; the live-person error appears
        // only after Yes, since that question applies only to an answered call.
        tap(step2, R.id.submit_complaint_button);
        for (int error : new int[]{R.id.complaint_answer_the_call_error, R.id.prior_business_relationship_error,
                R.id.complaint_product_offered_error}) {
            assertEquals(View.VISIBLE, step2.findViewById(error).getVisibility());
        }
        tap(step2, R.id.complaint_answer_the_call_yes);
        tap(step2, R.id.submit_complaint_button);
        assertEquals(View.VISIBLE, step2.findViewById(R.id.complaint_live_person_error).getVisibility());
        assertNull(shadowOf(step2).getNextStartedActivity());
    }

    @Test
    public void upFromStep2KeepsTheComplaintAndHomeOpensTheMainMenu() {
        Activity step2 = step2(R.id.complaint_phone_call_type_phone);
        // Up starts a new step 1 screen, which must come back with the caller number and call type
        // already set.
        shadowOf(step2).clickMenuItem(android.R.id.home);
        Activity step1 = next(step2);
        assertEquals(FileComplaintStep1Activity.class, step1.getClass());
        assertEquals("(601) 555-0199", text(step1, R.id.complaint_caller_phone_number));
        assertEquals(R.id.complaint_phone_call_type_phone,
                ((android.widget.RadioGroup) step1.findViewById(R.id.complaint_phone_call_type_group)).getCheckedRadioButtonId());

        // Home from the menu must lead to the main menu; the intent is only peeked at, not
        // consumed.
        shadowOf(step1).clickMenuItem(R.id.menu_item_home);
        AppTestSupport.assertNextScreen(step1, MainMenuActivity.class);
    }

    private Activity step1(int callType) {
        MainMenuActivity menu = AppTestSupport.start();
        tap(menu, R.id.file_complaint_button);
        Activity step1 = next(menu);
        // Picks the phone that was stored in setup.
        choose(step1, R.id.phone_number, "(601) 555-0100");
        type(step1, R.id.complaint_caller_phone_number, "6015550199");
        tap(step1, callType);

        tap(step1, R.id.complaint_call_date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar.MONTH is zero-based, which is the form updateDate expects.
        datePicker.updateDate(yesterday.get(Calendar.YEAR), yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        datePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        tap(step1, R.id.complaint_call_time);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 5);
        timePicker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Runs any work the two dialogs posted before step 1 is handed back.
        AppTestSupport.idle();
        return step1;
    }

    private Activity step2(int callType) {
        Activity step1 = step1(callType);
        tap(step1, R.id.complaint_step1_next_button);
        Activity step2 = next(step1);
        assertEquals(FileComplaintStep2Activity.class, step2.getClass());
        return step2;
    }

    /** Submits step 2 and returns what reached the stand-in, after the main menu opened. */
    private JsonObject submit(Activity step2) {
        int before = standIn.complaints().size();
        tap(step2, R.id.submit_complaint_button);
        // The complaint is sent asynchronously; the menu's start intent marks the reply, and
        // peeking leaves that intent for next.
        waitFor(() -> shadowOf(step2).peekNextStartedActivity() != null);
        Activity menu = next(step2);
        assertEquals(context.getString(R.string.sent_complaint_success),
                text(menu, R.id.main_menu_message));
        List<JsonObject> complaints = standIn.complaints();
        assertEquals(before + 1, complaints.size());
        return complaints.get(before);
    }
}
