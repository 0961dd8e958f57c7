/*
 * Robolectric tests of the push paths: a Firebase token refresh registers the device with the
 * DncServiceStandIn HTTP service, the settings switch changes that device's subscription, and
 * incoming messages post notifications. hostedService finds the app's service for a Firebase
 * action through the package manager and creates it. refreshToken builds on hostedService and
 * returns the device id the app saved in DoNotCallPreferences, which later checks compare with the
 * service's device record. The failure cases point the donotcall.service.url system property at
 * addresses that cannot answer with success.
 */
package com.velderia.donotcall;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.velderia.donotcall.activity.EntryPointActivity;
import com.velderia.donotcall.activity.MainMenuActivity;
import com.velderia.donotcall.service.DoNotCallFirebaseInstanceIDService;
import com.velderia.donotcall.service.DoNotCallFirebaseMessagingService;
import com.velderia.donotcall.stub.DncServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.velderia.donotcall.AppTestSupport.next;
import static com.velderia.donotcall.AppTestSupport.tap;
import static com.velderia.donotcall.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aRefreshedTokenRegistersTheDeviceOnce() throws Exception {
        DncServiceStandIn standIn = AppTestSupport.standIn();
        long deviceId = refreshToken();
        // The service's record for the new device must carry the current Firebase token, and the
        // app must keep that same token in its preferences.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), standIn.device(deviceId).get("DeviceToken").getAsString());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), DoNotCallPreferences.getDeviceToken(context));

        ((DoNotCallFirebaseInstanceIDService) hostedService("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
        // This is a second refresh with an unchanged token; the pause and idle give any background
        // request time to finish before the checks below.
        Thread.sleep(300);
        AppTestSupport.idle();
        // DncServiceStandIn hands out ids from one counter, so a repeat registration would show up
        // at the next id if nothing else was created in between: with the first device at 5, a
        // duplicate would be 6.
        assertNull(standIn.device(deviceId + 1));
        assertEquals(deviceId, DoNotCallPreferences.getDeviceId(context));
    }

    @Test
    public void theSettingsSwitchSubscribesTheRegisteredDevice() throws Exception {
        long deviceId = refreshToken();
        Switch push = settingsSwitch();
        assertTrue(push.isChecked());
        push.setChecked(false);
        // Unchecking must clear the stored setting and set the Active flag of the service's device
        // record to false.
        waitFor(() -> !DoNotCallPreferences.getPushNotificationsSetting(context));
        assertFalse(AppTestSupport.standIn().device(deviceId).get("Active").getAsBoolean());
    }

    @Test
    public void aSubscriptionChangeAcceptedAfterSettingsWasLeftIsStillStored() {
        refreshToken();
        Switch push = settingsSwitch();
        // The tap goes through the settings activity that owns the switch; the stored setting must
        // still turn false after that screen is left.
        AppTestSupport.tapAndLeave((Activity) push.getContext(), R.id.push_notifications_switch);
        waitFor(() -> !DoNotCallPreferences.getPushNotificationsSetting(context));
    }

    @Test
    public void aFailedSubscriptionChangeRevertsTheSwitch() {
        // There are two ways to fail: a path that DncServiceStandIn does not route, which it
        // answers with 404, and a loopback address on port 1, which is a failure at connection
        // level.
        for (String address : new String[]{AppTestSupport.standIn().baseUrl() + "/missing", "http://127.0.0.1:1"}) {
            // Each round opens a fresh settings screen, so both addresses are tried from a checked
            // switch.
            Switch push = settingsSwitch();
            System.setProperty("donotcall.service.url", address);
            // Clearing earlier toasts keeps the first round's error toast from satisfying the wait
            // in the second round.
            ShadowToast.reset();
            push.setChecked(false);
            waitFor(() -> context.getString(R.string.error_subscribing).equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(push.isChecked());
            assertTrue(DoNotCallPreferences.getPushNotificationsSetting(context));
        }
    }

    @Test
    public void aPushMessageWithANotificationPostsOneThatOpensTheApp() {
        DoNotCallFirebaseMessagingService service = (DoNotCallFirebaseMessagingService) hostedService("com.google.firebase.MESSAGING_EVENT");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // A message built without a notification must post nothing.
        service.onMessageReceived(new RemoteMessage(null));
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        service.onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("Reminder", "Your registration is active")));
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(R.drawable.ic_notify, notification.getSmallIcon().getResId());
        assertEquals("Reminder", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your registration is active", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Robolectric keeps the Intent wrapped by the notification's PendingIntent. A tap must
        // open EntryPointActivity with FLAG_ACTIVITY_CLEAR_TOP set, which is tested as a bit in
        // the flags.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(EntryPointActivity.class.getName(), tapped.getComponent().getClassName());
        assertTrue((tapped.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(MainMenuActivity.class, next(AppTestSupport.show(tapped)).getClass());
    }

    /** The app's service for the action, found through the manifest and created as the host does. */
    @SuppressWarnings("unchecked")
    private Service hostedService(String action) {
        // Only the app's own package is searched, and exactly one service must match the action,
        // so the class created is unambiguous.
        List<ResolveInfo> found = context.getPackageManager().queryIntentServices(new Intent(action).setPackage(context.getPackageName()), 0);
        assertEquals(1, found.size());
        try {
            // setupService creates the service through Robolectric's service controller, so
            // onCreate has run before the test calls it. The cast is unchecked because the class
            // name comes from the manifest.
            return Robolectric.setupService((Class<Service>) Class.forName(found.get(0).serviceInfo.name));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private long refreshToken() {
        AppTestSupport.standIn();
        ((DoNotCallFirebaseInstanceIDService) hostedService("com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
        // A device id of 0 means none has been saved yet, so this waits until the registration
        // answer has been stored.
        waitFor(() -> DoNotCallPreferences.getDeviceId(context) != 0);
        return DoNotCallPreferences.getDeviceId(context);
    }

    private static Switch settingsSwitch() {
        MainMenuActivity menu = AppTestSupport.start();
        tap(menu, R.id.settings_button);
        Activity settings = next(menu);
        return (Switch) settings.findViewById(R.id.push_notifications_switch);
    }
}
