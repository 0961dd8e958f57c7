/*
 * Robolectric tests of the two-screen registration flow. The basic screen takes the name, phone,
 * provider, county, Mississippi-address answer and phone type; the final screen takes the
 * addresses and submits them to the service at donotcall.service.url. start, fillBasicScreen and
 * fillFinalScreen must run in that order, each working on the screen the previous one opened, and
 * the values they enter are the ones the assertions expect back. Successful submits are checked
 * against DncServiceStandIn's record and DoNotCallPreferences; failures are checked through
 * visible errors, a toast and the lack of a saved registration id.
 */
package com.velderia.donotcall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.activity.RegistrationBasicActivity;
import com.velderia.donotcall.activity.RegistrationFinalActivity;
import com.velderia.donotcall.fragment.MsAddressDialogFragment;
import com.velderia.donotcall.stub.DncServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static com.velderia.donotcall.AppTestSupport.choose;
import static com.velderia.donotcall.AppTestSupport.next;
import static com.velderia.donotcall.AppTestSupport.other;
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
public class RegistrationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void registersANumberAndStoresWhatTheServiceAnswered() throws Exception {
        DncServiceStandIn standIn = AppTestSupport.standIn();
        Activity finalScreen = fillFinalScreen(fillBasicScreen());
        tap(finalScreen, R.id.submit_registration_button);
        // The submit answer does not arrive within the tap, so the check waits until the final
        // screen has started its next activity.
        waitFor(() -> shadowOf(finalScreen).peekNextStartedActivity() != null);
        Activity menu = next(finalScreen);

        // The registration id is kept in preferences as text and parsed to look up the service's
        // copy.
        String id = DoNotCallPreferences.getRegistrationId(context);
        JsonObject stored = standIn.registration(Long.parseLong(id));
        assertEquals("Ann Lee", stored.get("Name").getAsString());
        assertEquals("Hinds", stored.get("County").getAsString());
        JsonObject phone = stored.getAsJsonArray("PhoneNumbers").get(0).getAsJsonObject();
        // The number was typed as 6015550100, so it must be stored formatted as (601) 555-0100,
        // both at the service and in preferences.
        assertEquals("(601) 555-0100", phone.get("Value").getAsString());
        // Cell Phone follows from tapping R.id.cell on the basic screen.
        assertEquals("Cell Phone", phone.get("PhoneType").getAsString());
        assertEquals("C Spire", phone.get("ServiceProvider").getAsString());
        // Only the physical address was typed and the same-as answers were left alone, so all
        // three stored addresses must match it.
        for (String kind : new String[]{"PhysicalAddress", "MailingAddress", "BillingAddress"}) {
            JsonObject address = stored.getAsJsonObject(kind);
            assertEquals("12 Oak St", address.get("Street").getAsString());
            assertEquals("Jackson", address.get("City").getAsString());
            assertEquals("MS", address.get("State").getAsString());
            assertEquals("39201", address.get("Zip").getAsString());
        }
        // DncServiceStandIn keeps AccountHolder on the billing address only.
        assertEquals("Ann Lee", stored.getAsJsonObject("BillingAddress").get("AccountHolder").getAsString());

        // The service writes EffectiveDate in this pattern. Reformatted as MM/dd/yyyy, it is the
        // date the menu message must end with.
        SimpleDateFormat server = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        String effective = new SimpleDateFormat("MM/dd/yyyy").format(server.parse(stored.get("EffectiveDate").getAsString()));
        // Preferences must hold the same instant, to the second, as a Date.
        assertEquals(server.parse(stored.get("EffectiveDate").getAsString()), DoNotCallPreferences.getEffectiveDate(context));
        assertEquals("(601) 555-0100", DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber"));
        assertEquals("C Spire", DoNotCallPreferences.getUserCellularProvider(context, "userCellularProvider"));
        // Cell was chosen, so the landline flag must be false.
        assertFalse(DoNotCallPreferences.getUserLandline(context, "userPhoneType"));
        assertEquals(MainMenuActivity.class, menu.getClass());
        // The menu message joins the success text, the date label, one space and the formatted
        // effective date.
        assertEquals(context.getString(R.string.sent_registration_success) + context.getString(R.string.sent_registration_success_date)
                + " " + effective, text(menu, R.id.main_menu_message));
    }

    @Test
    public void aRegistrationAcceptedAfterTheFinalScreenWasLeftIsStillStored() {
        // The submit tap is made with tapAndLeave on the final screen; the id and phone number
        // must still be stored once the answer arrives.
        AppTestSupport.tapAndLeave(fillFinalScreen(fillBasicScreen()), R.id.submit_registration_button);
        waitFor(() -> DoNotCallPreferences.getRegistrationId(context) != null);
        assertEquals("(601) 555-0100", DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber"));
    }

    @Test
    public void nextWithoutANameOrACountyShowsTheirErrorsAndStays() {
        Activity basic = fillBasicScreen();
        type(basic, R.id.account_holder_name, "");
        tap(basic, R.id.next_button);
        assertEquals("Name is required", ((TextInputLayout) basic.findViewById(R.id.input_layout_name)).getError().toString());
        // getNextStartedActivity takes the started intent off Robolectric's queue, so the later
        // check in this test sees only starts made after this point.
        assertNull(shadowOf(basic).getNextStartedActivity());

        type(basic, R.id.account_holder_name, "Ann Lee");
        // Choosing the placeholder entry counts as having no county.
        choose(basic, R.id.county, context.getString(R.string.choose_one));
        tap(basic, R.id.next_button);
        assertEquals(View.VISIBLE, basic.findViewById(R.id.county_error_textview).getVisibility());
        assertNull(shadowOf(basic).getNextStartedActivity());
    }

    @Test
    public void aNewProviderFromTheOtherDialogKeepsTheChosenCounty() {
        Activity basic = start();
        // The county is chosen first, so the check below shows that adding a provider does not
        // reset it.
        choose(basic, R.id.county, "Hinds");
        other(basic, R.id.cell_provider, "Delta Wireless", Dialog.BUTTON_POSITIVE);
        assertEquals("Delta Wireless", ((Spinner) basic.findViewById(R.id.cell_provider)).getSelectedItem());
        assertEquals("Hinds", ((Spinner) basic.findViewById(R.id.county)).getSelectedItem());
    }

    @Test
    public void noMississippiAddressShowsTheDialogThatOnlyItsButtonCloses() {
        Activity basic = start();
        tap(basic, R.id.ms_address_no);
        // The dialog fragment must be registered under the tag msAddress.
        DialogFragment dialogFragment = (DialogFragment) ((AppCompatActivity) basic).getSupportFragmentManager().findFragmentByTag("msAddress");
        assertTrue(dialogFragment instanceof MsAddressDialogFragment);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Back must not dismiss the dialog; only its positive button closes it, and the closed
        // state is checked after AppTestSupport.idle().
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void upFromTheFinalScreenAndNextAgainKeepWhatWasEntered() {
        Activity basicScreen = fillBasicScreen();
        tap(basicScreen, R.id.next_button);
        Activity finalScreen = next(basicScreen);
        // Mailing and billing are switched to separate addresses, so each has a street of its own
        // to keep.
        tap(finalScreen, R.id.mailing_same_no);
        type(finalScreen, R.id.mailing_street, "PO Box 9");
        tap(finalScreen, R.id.billing_same_no);
        type(finalScreen, R.id.billing_street, "PO Box 7");
        // The home menu item is the Up arrow; the basic screen it returns to must still show every
        // earlier entry.
        shadowOf(finalScreen).clickMenuItem(android.R.id.home);
        Activity basic = next(finalScreen);
        assertEquals(RegistrationBasicActivity.class, basic.getClass());
        assertEquals("Ann Lee", text(basic, R.id.account_holder_name));
        assertEquals("(601) 555-0100", text(basic, R.id.phone_number));
        assertEquals("ann@example.com", text(basic, R.id.email));
        assertEquals("C Spire", ((Spinner) basic.findViewById(R.id.cell_provider)).getSelectedItem());
        assertEquals("Hinds", ((Spinner) basic.findViewById(R.id.county)).getSelectedItem());
        assertTrue(((RadioButton) basic.findViewById(R.id.ms_address_yes)).isChecked());
        assertTrue(((RadioButton) basic.findViewById(R.id.cell)).isChecked());

        tap(basic, R.id.next_button);
        // Going forward again must bring back the separate mailing and billing streets.
        Activity again = next(basic);
        assertEquals("PO Box 9", text(again, R.id.mailing_street));
        assertEquals("PO Box 7", text(again, R.id.billing_street));
    }

    @Test
    public void withNoAddressInMississippiNothingIsSent() {
        Activity finalScreen = fillFinalScreen(fillBasicScreen());
        // With ms_address_yes chosen, a physical address in AL leaves no Mississippi address, so
        // submit shows the error and sends nothing.
        choose(finalScreen, R.id.physical_state, "AL");
        tap(finalScreen, R.id.submit_registration_button);
        assertEquals(View.VISIBLE, finalScreen.findViewById(R.id.no_ms_address_error).getVisibility());
        assertNull(shadowOf(finalScreen).getNextStartedActivity());
        assertNull(DoNotCallPreferences.getRegistrationId(context));
    }

    @Test
    public void aSeparateMailingAddressIsWhatTheBillingAddressCopies() {
        DncServiceStandIn standIn = AppTestSupport.standIn();
        Activity finalScreen = fillFinalScreen(fillBasicScreen());
        // Only mailing becomes separate while billing's same answer stays untouched, so the stored
        // billing address must copy the mailing address, not the physical one.
        tap(finalScreen, R.id.mailing_same_no);
        type(finalScreen, R.id.mailing_street, "PO Box 9");
        type(finalScreen, R.id.mailing_city, "Memphis");
        choose(finalScreen, R.id.mailing_state, "TN");
        type(finalScreen, R.id.mailing_zip, "38101");
        tap(finalScreen, R.id.submit_registration_button);
        waitFor(() -> shadowOf(finalScreen).peekNextStartedActivity() != null);

        JsonObject stored = standIn.registration(Long.parseLong(DoNotCallPreferences.getRegistrationId(context)));
        assertEquals("12 Oak St", stored.getAsJsonObject("PhysicalAddress").get("Street").getAsString());
        for (String kind : new String[]{"MailingAddress", "BillingAddress"}) {
            assertEquals("PO Box 9", stored.getAsJsonObject(kind).get("Street").getAsString());
            assertEquals("TN", stored.getAsJsonObject(kind).get("State").getAsString());
        }
    }

    @Test
    public void anErrorFromTheServiceShowsNetworkErrorAndStoresNothing() {
        Activity finalScreen = fillFinalScreen(fillBasicScreen());
        // The property is set after the screens are filled, so only the submit request goes to a
        // path that DncServiceStandIn answers with 404.
        System.setProperty("donotcall.service.url", AppTestSupport.standIn().baseUrl() + "/missing");
        tap(finalScreen, R.id.submit_registration_button);
        waitFor(() -> context.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(DoNotCallPreferences.getRegistrationId(context));
        // Without a successful answer, the stored phone number reads as the empty string.
        assertEquals("", DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber"));
        assertNull(shadowOf(finalScreen).getNextStartedActivity());
    }

    private static Activity start() {
        MainMenuActivity menu = AppTestSupport.start();
        tap(menu, R.id.register_button);
        return next(menu);
    }

    private static Activity fillBasicScreen() {
        Activity basic = start();
        type(basic, R.id.account_holder_name, "Ann Lee");
        type(basic, R.id.phone_number, "6015550100");
        choose(basic, R.id.cell_provider, "C Spire");
        choose(basic, R.id.county, "Hinds");
        tap(basic, R.id.ms_address_yes);
        tap(basic, R.id.cell);
        type(basic, R.id.email, "ann@example.com");
        return basic;
    }

    /**
     * Confirms that Next opened RegistrationFinalActivity, then fills only the physical address
     * and the account holder name.
     */
    private static Activity fillFinalScreen(Activity basic) {
        tap(basic, R.id.next_button);
        Activity finalScreen = next(basic);
        assertEquals(RegistrationFinalActivity.class, finalScreen.getClass());
        type(finalScreen, R.id.physical_street, "12 Oak St");
        type(finalScreen, R.id.physical_city, "Jackson");
        choose(finalScreen, R.id.physical_state, "MS");
        type(finalScreen, R.id.physical_zip, "39201");
        type(finalScreen, R.id.account_holder_name, "Ann Lee");
        return finalScreen;
    }
}
