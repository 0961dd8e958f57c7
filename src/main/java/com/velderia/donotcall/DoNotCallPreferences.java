package com.velderia.donotcall;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.velderia.donotcall.model.Registration;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's stored settings, in the default SharedPreferences. The primary phone number lives
 * under the unsuffixed keys userPhoneNumber, userCellularProvider and userPhoneType; additional
 * numbers under the suffixes 2, 3, ... in order, ended by the first empty number.
 */
public class DoNotCallPreferences {
    private static final String USER_PHONE_NUMBER = "userPhoneNumber";
    private static final String USER_CELLULAR_PROVIDER = "userCellularProvider";
    private static final String USER_PHONE_TYPE = "userPhoneType";
    private static final String REGISTRATION_ID = "registrationId";
    private static final String EFFECTIVE_DATE = "effectiveDate";
    private static final String DEVICE_TOKEN = "deviceToken";
    private static final String DEVICE_TOKEN_RETURNED = "deviceTokenReturned";
    private static final String DEVICE_ID = "deviceId";
    private static final String PUSH_NOTIFICATIONS = "pushNotifications";
    private static final String CUSTOM_PROVIDERS = "customProviders";
    private static final String CUSTOM_SERVICES = "customServices";

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Keeps what a successful registration answered, and the registered number as the primary
     * number. A null date or id is not stored.
     */
    public static void storeRegistrationResult(Context context, Registration registration, Date effectiveDate, String registrationId) {
        SharedPreferences.Editor editor = prefs(context).edit()
                .putString(USER_PHONE_NUMBER, registration.getPhone())
                .putString(USER_CELLULAR_PROVIDER, registration.getCellProvider())
                .putBoolean(USER_PHONE_TYPE, "Landline".equals(registration.getPhoneType()));
        if (effectiveDate != null) {
            editor.putLong(EFFECTIVE_DATE, effectiveDate.getTime());
        }
        if (registrationId != null) {
            editor.putString(REGISTRATION_ID, registrationId);
        }
        editor.apply();
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(REGISTRATION_ID, null);
    }

    /**
     * The start of the epoch until a registration has answered a date.
     */
    public static Date getEffectiveDate(Context context) {
        return new Date(prefs(context).getLong(EFFECTIVE_DATE, 0));
    }

    /**
     * Gives "" for a key that holds no number.
     */
    public static String getUserPhoneNumber(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static String getUserCellularProvider(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    public static Boolean getUserLandline(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    /**
     * Stores the number under the first free suffix, from 2 on.
     */
    public static void addUserPhoneNumber(String number, String provider, Boolean landline, Context context) {
        int index = 2;
        while (!getUserPhoneNumber(context, USER_PHONE_NUMBER + index).isEmpty()) {
            index++;
        }
        prefs(context).edit()
                .putString(USER_PHONE_NUMBER + index, number)
                .putString(USER_CELLULAR_PROVIDER + index, provider)
                .putBoolean(USER_PHONE_TYPE + index, landline != null && landline)
                .apply();
    }

    /**
     * The provider stored with the given number, primary or additional, or null if it is not one
     * of the user's numbers.
     */
    public static String getCellularProviderByPhoneNumber(Context context, String phoneNumber) {
        String suffix = "";
        for (int index = 2; ; index++) {
            String number = getUserPhoneNumber(context, USER_PHONE_NUMBER + suffix);
            if (number.isEmpty()) {
                return null;
            }
            if (number.equals(phoneNumber)) {
                return getUserCellularProvider(context, USER_CELLULAR_PROVIDER + suffix);
            }
            suffix = String.valueOf(index);
        }
    }

    public static Set<String> getCustomProviders(Context context) {
        return getSet(context, CUSTOM_PROVIDERS);
    }

    public static void addCustomProvider(Context context, String provider) {
        addToSet(context, CUSTOM_PROVIDERS, provider);
    }

    public static Set<String> getCustomServices(Context context) {
        return getSet(context, CUSTOM_SERVICES);
    }

    public static void addCustomService(Context context, String service) {
        addToSet(context, CUSTOM_SERVICES, service);
    }

    /**
     * A copy, since the set that SharedPreferences returns must not be changed.
     */
    private static Set<String> getSet(Context context, String key) {
        return new HashSet<>(prefs(context).getStringSet(key, new HashSet<String>()));
    }

    private static void addToSet(Context context, String key, String value) {
        Set<String> values = getSet(context, key);
        values.add(value);
        prefs(context).edit().putStringSet(key, values).apply();
    }

    public static String getDeviceToken(Context context) {
        return prefs(context).getString(DEVICE_TOKEN, null);
    }

    public static void setDeviceToken(Context context, String deviceToken) {
        prefs(context).edit().putString(DEVICE_TOKEN, deviceToken).apply();
    }

    public static void setDeviceTokenReturned(Context context, String deviceTokenReturned) {
        prefs(context).edit().putString(DEVICE_TOKEN_RETURNED, deviceTokenReturned).apply();
    }

    /**
     * 0 until a device registration has answered an id.
     */
    public static long getDeviceId(Context context) {
        return prefs(context).getLong(DEVICE_ID, 0);
    }

    public static void setDeviceId(Context context, long deviceId) {
        prefs(context).edit().putLong(DEVICE_ID, deviceId).apply();
    }

    /**
     * On until the user turns it off.
     */
    public static boolean getPushNotificationsSetting(Context context) {
        return prefs(context).getBoolean(PUSH_NOTIFICATIONS, true);
    }

    public static void setPushNotifications(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(PUSH_NOTIFICATIONS, enabled).apply();
    }
}
