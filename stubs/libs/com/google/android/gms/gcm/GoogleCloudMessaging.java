// Stand-in for the unserved play-services-gcm (GoogleCloudMessaging): a plain push host that
// registers the app locally; the registration id is made once per sender and kept in the app's
// shared preferences.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String PREFS = "gcm_registration";
    private final SharedPreferences mPrefs;

    private GoogleCloudMessaging(Context context) {
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String senderId) {
        String id = mPrefs.getString(senderId, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            mPrefs.edit().putString(senderId, id).apply();
        }
        return id;
    }
}
