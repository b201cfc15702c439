package com.talmetec.teleyare.logic.push.notification;

import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * Keeps this device's push registration id in the default preferences. Sending downstream
 * messages needs the push service's server key, which the app does not hold, so send and
 * sendToAll only log what they would send.
 */
public class GcmSender {
    private static final String TAG = "GcmSender";
    private static final String PREF_REGISTRATION_ID = "registration_id";

    public static String getRegistrationIdToPreference(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(PREF_REGISTRATION_ID, "");
    }

    public static void setRegistrationIdToPreference(Context context, String registrationId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_REGISTRATION_ID, registrationId == null ? "" : registrationId).apply();
    }

    public static void send(String registrationId, String message) {
        Log.w(TAG, "no push server key; not sent to " + registrationId + ": " + message);
    }

    public static void sendToAll(String message) {
        Log.w(TAG, "no push server key; not sent to all: " + message);
    }
}
