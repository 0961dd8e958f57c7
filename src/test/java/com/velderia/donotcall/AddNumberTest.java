/*
 * Robolectric tests that walk the add-number flow from the main menu, as a user would, through the
 * AppTestSupport helpers. Each test reaches the screen through addNumberScreen and drives its
 * fields. It then checks where the result lands: the toast, the registration record read back
 * through AppTestSupport.standIn(), and DoNotCallPreferences. Other tests cover the Other dialog
 * for providers and for complaint products, field validation, a reply arriving after the screen
 * has gone, and a missing network.
 */
package com.velderia.donotcall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velderia.donotcall.activity.FileComplaintStep2Activity;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.model.Complaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.velderia.donotcall.AppTestSupport.choose;
import static com.velderia.donotcall.AppTestSupport.next;
import static com.velderia.donotcall.AppTestSupport.other;
import static com.velderia.donotcall.AppTestSupport.registered;
import static com.velderia.donotcall.AppTestSupport.tap;
import static com.velderia.donotcall.AppTestSupport.type;
import static com.velderia.donotcall.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AddNumberTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void addsANumberWithANewProviderThatEveryProviderListThenOffers() throws Exception {
        long id = registered("(601) 555-0141");
        Activity screen = addNumberScreen();
        type(screen, R.id.phone_number, "6015550142");
        // Enters a new provider through the Other entry and confirms it with the positive button.
        // The next assertion shows it sorted in among the built-in providers, between Choose One
        // and Other.
        other(screen, R.id.cell_provider, "Delta Wireless", Dialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("Choose One", "AT&T", "C Spire", "Delta Wireless", "Sprint", "T-Mobile",
                "U.S. Cellular", "Verizon Wireless", "Other"), offered(screen, R.id.cell_provider));
        assertEquals("Delta Wireless", selected(screen, R.id.cell_provider));
        tap(screen, R.id.landline);
        tap(screen, R.id.next_button);
        // Waits for the screen to close itself before checking where the number went.
        waitFor(screen::isFinishing);

        // Only the start of the toast is fixed; the effective date that follows the space is not
        // checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(context.getString(R.string.sent_registration_success)
                + context.getString(R.string.sent_registration_success_date) + " "));
        JsonArray numbers = AppTestSupport.standIn().registration(id).getAsJsonArray("PhoneNumbers");
        JsonObject added = numbers.get(numbers.size() - 1).getAsJsonObject();
        // Typed as ten bare digits, the number is sent and stored in the (601) 555-0142 format.
        assertEquals("(601) 555-0142", added.get("Value").getAsString());
        assertEquals("Delta Wireless", added.get("ServiceProvider").getAsString());
        // addUserPhoneNumber takes the first free suffix from 2 on, so expecting suffix 3 relies
        // on suffix 2 already being filled before the add.
        assertEquals("(601) 555-0142", DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber3"));
        assertEquals("Delta Wireless", DoNotCallPreferences.getUserCellularProvider(context, "userCellularProvider3"));
        assertTrue(DoNotCallPreferences.getUserLandline(context, "userPhoneType3"));

        // A fresh main menu checks that the custom provider and the new number reach other
        // screens: the registration provider list and the complaint phone list.
        MainMenuActivity menu = AppTestSupport.start();
        tap(menu, R.id.register_button);
        assertTrue(offered(next(menu), R.id.cell_provider).contains("Delta Wireless"));
        tap(menu, R.id.file_complaint_button);
        assertTrue(offered(next(menu), R.id.phone_number).contains("(601) 555-0142"));
    }

    @Test
    public void cancelOrABlankNameInTheOtherDialogSavesNothing() {
        Activity screen = addNumberScreen();
        choose(screen, R.id.cell_provider, "AT&T");
        other(screen, R.id.cell_provider, "Delta Wireless", Dialog.BUTTON_NEGATIVE);
        assertEquals("AT&T", selected(screen, R.id.cell_provider));
        other(screen, R.id.cell_provider, "  ", Dialog.BUTTON_POSITIVE);
        assertTrue(DoNotCallPreferences.getCustomProviders(context).isEmpty());
    }

    /**
     * Shows which inputs pass: 123 and 555-12 fail as not valid, while 601-555-0142 and 6015550142
     * both clear the error. Next is not tapped again after that, so the screen stays open.
     */
    @Test
    public void nextChecksThePhoneAndTheProvider() {
        Activity screen = addNumberScreen();
        TextInputLayout phone = (TextInputLayout) screen.findViewById(R.id.input_layout_phone);
        tap(screen, R.id.cell);
        tap(screen, R.id.next_button);
        assertEquals("Phone Number is required", phone.getError().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cell_provider_error_textview).getVisibility());
        type(screen, R.id.phone_number, "123");
        assertEquals("Phone Number is not valid", phone.getError().toString());
        type(screen, R.id.phone_number, "");
        type(screen, R.id.phone_number, "555-12");
        assertEquals("Phone Number is not valid", phone.getError().toString());
        type(screen, R.id.phone_number, "");
        type(screen, R.id.phone_number, "601-555-0142");
        assertFalse(phone.isErrorEnabled());
        type(screen, R.id.phone_number, "");
        type(screen, R.id.phone_number, "6015550142");
        assertFalse(phone.isErrorEnabled());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aNumberAcceptedAfterTheScreenWasLeftIsStillStored() throws Exception {
        registered();
        Activity screen = addNumberScreen();
        type(screen, R.id.phone_number, "6015550142");
        choose(screen, R.id.cell_provider, "AT&T");
        tap(screen, R.id.cell);
        AppTestSupport.tapAndLeave(screen, R.id.next_button);
        waitFor(() -> "(601) 555-0142".equals(DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber2")));
    }

    @Test
    public void withNoConnectionNothingIsSent() throws Exception {
        long id = registered();
        Activity screen = addNumberScreen();
        type(screen, R.id.phone_number, "6015550142");
        choose(screen, R.id.cell_provider, "AT&T");
        tap(screen, R.id.cell);
        // With the active network removed, the screen refuses to send: a toast appears, the record
        // still lists one number, and the screen stays open.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(screen, R.id.next_button);
        assertEquals(context.getString(R.string.network_unavailable), ShadowToast.getTextOfLatestToast());
        assertEquals(1, AppTestSupport.standIn().registration(id).getAsJsonArray("PhoneNumbers").size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void anotherProductOrServiceIsSavedAndChosen() {
        // The Other dialog also serves the complaint form: a product entered there is selected and
        // kept in the custom services set.
        Activity step2 = AppTestSupport.show(FileComplaintStep2Activity.newIntent(context, new Complaint()));
        other(step2, R.id.complaint_product_offered, "Extended Warranty", Dialog.BUTTON_POSITIVE);
        assertEquals("Extended Warranty", selected(step2, R.id.complaint_product_offered));
        assertTrue(DoNotCallPreferences.getCustomServices(context).contains("Extended Warranty"));
    }

    /**
     * Reaches the screen the way a user does, through the menu button; next returns the activity
     * that the tap started.
     */
    private static Activity addNumberScreen() {
        MainMenuActivity menu = AppTestSupport.start();
        tap(menu, R.id.add_number_button);
        return next(menu);
    }

    private static Object selected(Activity screen, int spinnerId) {
        return ((Spinner) screen.findViewById(spinnerId)).getSelectedItem();
    }

    /**
     * Collects every spinner entry as text, in display order, including the Choose One and Other
     * entries.
     */
    private static List<String> offered(Activity screen, int spinnerId) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i).toString());
        }
        return items;
    }
}
