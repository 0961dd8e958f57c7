/*
 * Drives the edit-information screens against DncServiceStandIn and checks what the service then
 * stores and what DoNotCallPreferences keeps. Most tests store a registration through
 * AppTestSupport.registered, open the basic screen from the main menu once the service answers,
 * and walk through the addresses screen to the phones screen. Each screen is built on its own, so
 * a finished number screen's result is handed to the phones screen by hand with receiveResult.
 * Other tests cover a missing registration, an unreachable service, a screen left before the
 * reply, recreation, and how an update lines up the app's numbers with the server's.
 */
package com.velderia.donotcall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velderia.donotcall.activity.EditInformationBasicActivity;
import com.velderia.donotcall.activity.EditInformationNumberActivity;
import com.velderia.donotcall.activity.EditInformationPhonesActivity;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.model.PhoneNumber;
import com.velderia.donotcall.model.Registration;
import com.velderia.donotcall.service.DoNotCallService;
import com.velderia.donotcall.stub.DncServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static com.velderia.donotcall.AppTestSupport.choose;
import static com.velderia.donotcall.AppTestSupport.next;
import static com.velderia.donotcall.AppTestSupport.other;
import static com.velderia.donotcall.AppTestSupport.registered;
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
public class EditInformationTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editsTheRegistrationAndItsNumbers() throws Exception {
        // Registers (601) 555-0100 and adds two more numbers, so the phones screen opens with
        // exactly those two rows; the returned id keys the later server checks.
        long id = registered("(601) 555-0142", "(601) 555-0143");
        DncServiceStandIn standIn = AppTestSupport.standIn();
        Activity basic = openEditScreen();
        assertEquals(EditInformationBasicActivity.class, basic.getClass());
        // Choosing Other and cancelling its dialog with no name must leave the provider spinner on
        // the stored provider, as the assertion below checks.
        other(basic, R.id.cell_provider, "", Dialog.BUTTON_NEGATIVE);
        assertEquals("Ann Lee", text(basic, R.id.account_holder_name));
        assertEquals("(601) 555-0100", text(basic, R.id.phone_number));
        assertEquals("C Spire", ((Spinner) basic.findViewById(R.id.cell_provider)).getSelectedItem());
        assertEquals("Hinds", ((Spinner) basic.findViewById(R.id.county)).getSelectedItem());
        assertEquals("ann@example.com", text(basic, R.id.email));
        assertTrue(((RadioButton) basic.findViewById(R.id.cell)).isChecked());
        // Going back to the prompt entry empties the county, so Next must show the county error;
        // choosing the county again lets the second Next go on.
        choose(basic, R.id.county, context.getString(R.string.choose_one));
        tap(basic, R.id.next_button);
        assertEquals(View.VISIBLE, basic.findViewById(R.id.county_error_textview).getVisibility());
        choose(basic, R.id.county, "Hinds");
        type(basic, R.id.account_holder_name, "Ann B Lee");
        tap(basic, R.id.next_button);

        Activity addresses = next(basic);
        assertEquals("12 Oak St", text(addresses, R.id.physical_street));
        // The new city is checked later in two places: on PhysicalAddress and on the Addresses
        // entry that has the same Id.
        type(addresses, R.id.physical_city, "Clinton");
        tap(addresses, R.id.submit_registration_button);

        Activity phones = next(addresses);
        assertEquals(EditInformationPhonesActivity.class, phones.getClass());
        assertEquals(Arrays.asList("(601) 555-0142", "(601) 555-0143"), listed(phones));
        tap(phones, R.id.add_phone_button);
        Activity number = next(phones);
        // Typed as bare digits; the list and the server then hold the formatted form (601)
        // 555-0123.
        type(number, R.id.phone_number, "6015550123");
        choose(number, R.id.cell_provider, "AT&T");
        // Landline here must become PhoneType Landline on the server and a true userPhoneType3
        // preference.
        tap(number, R.id.landline);
        returnFrom(number, R.id.next_button, phones);
        assertEquals(Arrays.asList("(601) 555-0142", "(601) 555-0143", "(601) 555-0123"), listed(phones));

        // Tapping the first row opens the number screen filled with that row's number; the new
        // provider must reach server entry 1 and preference slot 2.
        row(phones, 0).performClick();
        number = next(phones);
        assertEquals("(601) 555-0142", text(number, R.id.phone_number));
        choose(number, R.id.cell_provider, "Verizon Wireless");
        returnFrom(number, R.id.next_button, phones);

        // Deleting needs the confirming dialog's positive button; idling then lets the list drop
        // (601) 555-0143.
        row(phones, 1).findViewById(R.id.delete_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals(Arrays.asList("(601) 555-0142", "(601) 555-0123"), listed(phones));

        tap(phones, R.id.submit_registration_button);
        // The update goes out asynchronously, so the main looper is run until the menu's start
        // intent appears; peeking leaves that intent for next to consume.
        waitFor(() -> shadowOf(phones).peekNextStartedActivity() != null);
        Activity menu = next(phones);
        assertEquals(MainMenuActivity.class, menu.getClass());
        assertEquals(context.getString(R.string.sent_update_information_success), text(menu, R.id.main_menu_message));

        // The stored PhoneNumbers list begins with the registration's own phone, followed by the
        // two rows left on the phones screen, in list order.
        JsonObject stored = standIn.registration(id);
        assertEquals("Ann B Lee", stored.get("Name").getAsString());
        assertEquals("Clinton", stored.getAsJsonObject("PhysicalAddress").get("City").getAsString());
        assertEquals("Clinton", address(stored, stored.getAsJsonObject("PhysicalAddress").get("Id").getAsLong()).get("City").getAsString());
        JsonArray numbers = stored.getAsJsonArray("PhoneNumbers");
        assertEquals(3, numbers.size());
        assertNumber(numbers.get(0).getAsJsonObject(), "(601) 555-0100", "C Spire", "Cell Phone");
        assertNumber(numbers.get(1).getAsJsonObject(), "(601) 555-0142", "Verizon Wireless", "Cell Phone");
        assertNumber(numbers.get(2).getAsJsonObject(), "(601) 555-0123", "AT&T", "Landline");

        // Preference slots follow the list: slot 2 holds the edited first row, slot 3 the added
        // landline, and slot 4 must read empty, so no entry is left after them.
        assertEquals("(601) 555-0142", DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber2"));
        assertEquals("Verizon Wireless", DoNotCallPreferences.getUserCellularProvider(context, "userCellularProvider2"));
        assertEquals("(601) 555-0123", DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber3"));
        assertTrue(DoNotCallPreferences.getUserLandline(context, "userPhoneType3"));
        assertEquals("", DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber4"));
    }

    @Test
    public void withNoRegistrationOnTheServiceOrTheServiceDownNoEditScreenOpens() throws Exception {
        // Stores registration id 999, for which the test expects the service to hold no
        // registration.
        DoNotCallPreferences.storeRegistrationResult(context, new Registration(), null, "999");
        for (String address : new String[]{AppTestSupport.standIn().baseUrl(), "http://127.0.0.1:1"}) {
            MainMenuActivity menu = AppTestSupport.start();
            System.setProperty("donotcall.service.url", address);
            // Clears the previous pass's toast so that it cannot satisfy this pass's wait.
            ShadowToast.reset();
            tap(menu, R.id.edit_information_button);
            waitFor(() -> context.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(shadowOf(menu).getNextStartedActivity());
        }
    }

    @Test
    public void theNumberScreenReturnsNothingWithoutAProviderOrWhenLeftByUp() throws Exception {
        registered("(601) 555-0142");
        Activity phones = phonesScreen(openEditScreen());
        tap(phones, R.id.add_phone_button);
        Activity number = next(phones);
        type(number, R.id.phone_number, "6015550123");
        tap(number, R.id.landline);
        // Choosing Other and dismissing its dialog with Back leaves no provider, so Next must show
        // the provider error and keep the screen open.
        choose(number, R.id.cell_provider, "Other");
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
        AppTestSupport.idle();
        tap(number, R.id.next_button);
        assertEquals(View.VISIBLE, number.findViewById(R.id.cell_provider_error_textview).getVisibility());
        assertFalse(number.isFinishing());

        // Up finishes the screen; whatever result it set is passed back, and the list must still
        // hold only its one number.
        shadowOf(number).clickMenuItem(android.R.id.home);
        assertTrue(number.isFinishing());
        shadowOf(phones).receiveResult(number.getIntent(), shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        assertEquals(Arrays.asList("(601) 555-0142"), listed(phones));
    }

    /** A screen recreated after a change of landline or cell, as on rotation, returns that change. */
    @Test
    public void theNumberScreenKeepsItsEditWhenRecreated() {
        // Built directly from newIntent instead of through the phones screen; the last PhoneNumber
        // argument is the landline flag that is read back below.
        ActivityController<EditInformationNumberActivity> number = Robolectric.buildActivity(EditInformationNumberActivity.class,
                EditInformationNumberActivity.newIntent(context, new PhoneNumber(0, "(601) 555-0142", "C Spire", false))).setup();
        tap(number.get(), R.id.landline);
        // recreate destroys the activity and builds a new one from its saved state, so the
        // landline choice survives only if that state keeps it.
        number.recreate();
        tap(number.get(), R.id.next_button);
        assertTrue(((PhoneNumber) shadowOf(number.get()).getResultIntent().getSerializableExtra("number")).landline);
    }

    @Test
    public void anUpdateThatFindsNoRegistrationShowsNetworkError() throws Exception {
        registered();
        Activity phones = phonesScreen(openEditScreen());
        System.setProperty("donotcall.service.url", AppTestSupport.standIn().baseUrl() + "/missing");
        ShadowToast.reset();
        tap(phones, R.id.submit_registration_button);
        waitFor(() -> context.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(phones).getNextStartedActivity());
    }

    @Test
    public void anUpdateAcceptedAfterThePhonesScreenWasLeftIsStillStored() throws Exception {
        long id = registered("(601) 555-0142");
        Activity phones = phonesScreen(openEditScreen());
        row(phones, 0).findViewById(R.id.delete_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.tapAndLeave(phones, R.id.submit_registration_button);
        waitFor(() -> "".equals(DoNotCallPreferences.getUserPhoneNumber(context, "userPhoneNumber2")));
        assertEquals(1, AppTestSupport.standIn().registration(id).getAsJsonArray("PhoneNumbers").size());
    }

    /** The PUT body reuses the server's entries by position, appends new ones and drops the rest. */
    @Test
    public void updateReusesAppendsAndTrimsTheServersNumbers() throws Exception {
        // Sends updates straight through DoNotCallService, with no screens, to see how the PUT
        // body lines up with the server's PhoneNumbers list.
        long id = registered("(601) 555-0142");
        Registration registration = fetched(id);
        List<PhoneNumber> phones = new ArrayList<>(Arrays.asList(
                new PhoneNumber(0, "(601) 555-0150", "AT&T", false),
                new PhoneNumber(1, "(601) 555-0151", "Sprint", true)));
        // Entry 0 stays the registration's own phone; the first listed number takes over entry 1,
        // and the second is appended as entry 2 with Id 0 and the registration's id.
        update(registration, phones);
        JsonArray numbers = AppTestSupport.standIn().registration(id).getAsJsonArray("PhoneNumbers");
        long reusedId = numbers.get(1).getAsJsonObject().get("Id").getAsLong();
        assertEquals(3, numbers.size());
        assertNumber(numbers.get(1).getAsJsonObject(), "(601) 555-0150", "AT&T", "Cell Phone");
        assertNumber(numbers.get(2).getAsJsonObject(), "(601) 555-0151", "Sprint", "Landline");
        assertEquals(0, numbers.get(2).getAsJsonObject().get("Id").getAsLong());
        assertEquals(String.valueOf(id), numbers.get(2).getAsJsonObject().get("RegistrationId").getAsString());

        // The same fetched registration is sent again with only the second number: entry 1 keeps
        // reusedId but takes the new values, and entry 2 is dropped, leaving two.
        update(registration, phones.subList(1, 2));
        numbers = AppTestSupport.standIn().registration(id).getAsJsonArray("PhoneNumbers");
        assertEquals(2, numbers.size());
        assertEquals(reusedId, numbers.get(1).getAsJsonObject().get("Id").getAsLong());
        assertNumber(numbers.get(1).getAsJsonObject(), "(601) 555-0151", "Sprint", "Landline");
    }

    /**
     * The service call takes the started main menu as its screen argument; waitFor idles the main
     * looper until the callback has added the registration.
     */
    private Registration fetched(long id) {
        final List<Registration> result = new ArrayList<>();
        Activity menu = AppTestSupport.start();
        DoNotCallService.getInstance(context).getRegistration(String.valueOf(id), menu, result::add);
        waitFor(() -> !result.isEmpty());
        return result.get(0);
    }

    /**
     * onFailure leaves done false and onResponse sets it only for a successful status, so any
     * failed update makes waitFor time out after ten seconds and fail.
     */
    private void update(Registration registration, List<PhoneNumber> phones) {
        final AtomicBoolean done = new AtomicBoolean();
        DoNotCallService.getInstance(context).updateRegistration(registration, phones, context, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                done.set(response.isSuccessful());
            }
        });
        waitFor(done::get);
    }

    private static Activity phonesScreen(Activity basic) {
        tap(basic, R.id.next_button);
        Activity addresses = next(basic);
        tap(addresses, R.id.submit_registration_button);
        return next(addresses);
    }

    /**
     * The edit button waits for the service before it opens a screen, so the main looper is run
     * until a start intent appears.
     */
    private Activity openEditScreen() {
        MainMenuActivity menu = AppTestSupport.start();
        tap(menu, R.id.edit_information_button);
        waitFor(() -> shadowOf(menu).peekNextStartedActivity() != null);
        return next(menu);
    }

    /** Taps the number screen's button and hands what it returns to the phones screen, as the system does. */
    private static void returnFrom(Activity number, int buttonId, Activity phones) {
        // The request intent is read before the tap finishes the screen; receiveResult then
        // delivers the result to the phones screen as the system would.
        Intent request = number.getIntent();
        tap(number, buttonId);
        assertTrue(number.isFinishing());
        shadowOf(phones).receiveResult(request, shadowOf(number).getResultCode(), shadowOf(number).getResultIntent());
        AppTestSupport.idle();
    }

    private static View row(Activity phones, int position) {
        RecyclerView list = (RecyclerView) phones.findViewById(R.id.message_recycler_view);
        // RecyclerView creates row views only during layout, so the list is measured unconstrained
        // and laid out at 320 by 480; findViewByPosition returns null for rows that fall outside
        // that height.
        list.measure(0, 0);
        list.layout(0, 0, 320, 480);
        return list.getLayoutManager().findViewByPosition(position);
    }

    private static List<String> listed(Activity phones) {
        RecyclerView list = (RecyclerView) phones.findViewById(R.id.message_recycler_view);
        List<String> numbers = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            numbers.add(text(row(phones, i), R.id.message_subject));
        }
        return numbers;
    }

    private static JsonObject address(JsonObject registration, long id) {
        // Linear search of Addresses by Id; the AssertionError names the id when no entry matches.
        for (int i = 0; i < registration.getAsJsonArray("Addresses").size(); i++) {
            JsonObject address = registration.getAsJsonArray("Addresses").get(i).getAsJsonObject();
            if (address.get("Id").getAsLong() == id) {
                return address;
            }
        }
        throw new AssertionError("no address " + id);
    }

    private static void assertNumber(JsonObject number, String value, String provider, String type) {
        assertEquals(value, number.get("Value").getAsString());
        assertEquals(provider, number.get("ServiceProvider").getAsString());
        assertEquals(type, number.get("PhoneType").getAsString());
    }
}
