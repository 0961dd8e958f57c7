package com.velderia.donotcall;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.velderia.donotcall.activity.EntryPointActivity;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.model.ManagedPhoneNumber;
import com.velderia.donotcall.model.Registration;
import com.velderia.donotcall.service.DoNotCallService;
import com.velderia.donotcall.stub.DncServiceStandIn;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would, against the DNC service stand-in, and follows it from screen
 * to screen.
 */
final class AppTestSupport {
    private static DncServiceStandIn standIn;

    private AppTestSupport() {
    }

    /** The stand-in, started once for all tests, with the app pointed at it. */
    static DncServiceStandIn standIn() {
        if (standIn == null) {
            standIn = DncServiceStandIn.start();
        }
        System.setProperty("donotcall.service.url", standIn.baseUrl());
        return standIn;
    }

    /**
     * A registration of (601) 555-0100 made earlier through the app's service and stored as the
     * app stores it, then the given numbers added to it as the add-number screen adds them.
     * Returns its id.
     */
    static long registered(String... additionalNumbers) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DoNotCallService service = DoNotCallService.getInstance(context);
        Registration registration = new Registration();
        registration.setName("Ann Lee");
        registration.setPhone("(601) 555-0100");
        registration.setPhoneType("Cell Phone");
        registration.setCellProvider("C Spire");
        registration.setCounty("Hinds");
        registration.setEmail("ann@example.com");
        registration.getPhysicalAddress().setStreet("12 Oak St");
        registration.getPhysicalAddress().setCity("Jackson");
        registration.getPhysicalAddress().setState("MS");
        registration.getPhysicalAddress().setZip("39201");
        registration.copyPhysicalAddressToMailingAddress();
        registration.copyMailingAddressToBillingAddress();
        registration.getBillingAddress().setAccountHolder("Ann Lee");
        AtomicReference<String> answer = new AtomicReference<>();
        standIn();
        service.sendRegistration(registration, context, answerInto(answer));
        waitFor(() -> answer.get() != null);
        String id = new JSONObject(answer.get()).getString("Id");
        DoNotCallPreferences.storeRegistrationResult(context, registration, new Date(), id);
        for (String number : additionalNumbers) {
            ManagedPhoneNumber phoneNumber = new ManagedPhoneNumber();
            phoneNumber.setValue(number);
            phoneNumber.setServiceProvider("C Spire");
            answer.set(null);
            service.sendManagedPhoneNumber(phoneNumber, context, answerInto(answer));
            waitFor(() -> answer.get() != null);
            DoNotCallPreferences.addUserPhoneNumber(number, "C Spire", false, context);
        }
        return Long.parseLong(id);
    }

    private static Callback answerInto(final AtomicReference<String> answer) {
        return new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                answer.set("failed: " + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                answer.set(response.body().string());
            }
        };
    }

    /** Starts the app at its launcher and returns the main menu that it opens. */
    static MainMenuActivity start() {
        standIn();
        Activity entry = Robolectric.buildActivity(EntryPointActivity.class).setup().get();
        return (MainMenuActivity) next(entry);
    }

    /** Shows the screen that the given one started last. */
    static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no screen was started from " + from.getClass().getSimpleName());
        }
        return show(intent);
    }

    @SuppressWarnings("unchecked")
    static Activity show(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(screen, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void assertNextScreen(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
    }

    static void type(Activity screen, int editTextId, String text) {
        ((EditText) screen.findViewById(editTextId)).setText(text);
        idle();
    }

    /** The text that the TextView with the given id shows, within the screen or one of its rows. */
    static String text(View screen, int textViewId) {
        return ((TextView) screen.findViewById(textViewId)).getText().toString();
    }

    static String text(Activity screen, int textViewId) {
        return text(screen.getWindow().getDecorView(), textViewId);
    }

    static void tap(Activity screen, int viewId) {
        screen.findViewById(viewId).performClick();
        idle();
    }

    /**
     * Taps the view and then leaves the screen, as Up or Back does, before the stand-in answers:
     * the stand-in answers under its own lock, which is held here meanwhile.
     */
    static void tapAndLeave(Activity screen, int viewId) {
        synchronized (standIn()) {
            tap(screen, viewId);
            screen.finish();
            Instrumentation instrumentation = ((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation();
            instrumentation.callActivityOnPause(screen);
            instrumentation.callActivityOnStop(screen);
            instrumentation.callActivityOnDestroy(screen);
        }
    }

    /** Chooses "Other" and answers its dialog with the name and the given button. */
    static void other(Activity screen, int spinnerId, String name, int button) {
        choose(screen, spinnerId, "Other");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_text)).setText(name);
        dialog.getButton(button).performClick();
        idle();
    }

    /** Selects the spinner entry with the given text, as a tap on it would. */
    static void choose(Activity screen, int spinnerId, String item) {
        Spinner spinner = (Spinner) screen.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i).toString())) {
                spinner.setSelection(i);
                idle();
                return;
            }
        }
        fail(item + " is not offered");
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, while requests go to the stand-in. */
    static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
