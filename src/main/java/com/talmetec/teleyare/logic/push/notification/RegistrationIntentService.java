package com.talmetec.teleyare.logic.push.notification;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.talmetec.teleyare.classes.common.firebase.fcm.FCM;

/**
 * Fetches this device's push token, stores it, records whether one was had, and tells
 * PushNotificationController through the REGISTRATION_COMPLETE local broadcast. The token
 * reaches the server in the registrationId header of every request.
 */
public class RegistrationIntentService extends IntentService {

    public RegistrationIntentService() {
        super("RegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = null;
        try {
            token = new FCM(this).getRegistrationID();
        } catch (Exception e) {
            e.printStackTrace();
        }
        boolean sent = token != null && !token.equals("");
        if (sent) GcmSender.setRegistrationIdToPreference(this, token);
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, sent).apply();
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(QuickstartPreferences.REGISTRATION_COMPLETE));
    }
}
