/*
 * Preference activity that, on creation, reads each preference key the app uses from the default
 * SharedPreferences into a local variable, each with the default returned when the key has never
 * been written.
 */
package com.talmetec.teleyare.helper;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

public class Prefs extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //PREFERENCE MANAGER
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        //DECLARE VARIABLES

        String _LANGUAGE = prefs.getString("_LANGUAGE", "fa");
        // Each get call returns its default only when the key is absent; a key stored under a
        // different type makes the call throw ClassCastException.
        String _DIRECTION = prefs.getString("_DIRECTION", "ltr");
        String _FONTNAME = prefs.getString("_FONTNAME", "sdf");
        // The app version is read as an int and defaults to 0.
        int _APPVERSION = prefs.getInt("_APPVERSION", 0);
        Boolean _INSTALLED = prefs.getBoolean("_INSTALLED", false);
        Boolean _AutoLogin = prefs.getBoolean("_AUTOLOGIN", false);
        String _PhoneNumber = prefs.getString("_PHONENUMBER", "0");
        String _LastCategory = prefs.getString("_LASTCATEGORY", "0");
        String _Avatar = prefs.getString("_AVATAR", "0");
        String _Credit = prefs.getString("_CREDIT", "0");
        String _BaseUrl = prefs.getString("_BASEURL", "");
        String _UserID = prefs.getString("_USERID", "0");
        String _Fullname = prefs.getString("_FULLNAME", "0");
        Boolean _TERMS = prefs.getBoolean("_TERMS", false);
        String _TOKEN = prefs.getString("_TOKEN", "");
        Boolean _CONTACT_IS_ADD = prefs.getBoolean("_CONTACT_IS_ADD", false);
        boolean _UPDATE_DONT_SHOW = prefs.getBoolean("_UPDATE_DONT_SHOW", false);

        String _XMPP_USERNAME = prefs.getString("_XMPP_USERNAME", "");
        String _XMPP_PASSWORD = prefs.getString("_XMPP_PASSWORD", "");
        String _XMPP_HOST = prefs.getString("_XMPP_HOST", "");
        String _XMPP_PORT = prefs.getString("_XMPP_PORT", "");
        // The current expert UUID is the only string here whose default is null, so code reading
        // this key has to handle null rather than an empty string.
        String _XMPP_CURRENT_EXPERT_UUID = prefs.getString("_XMPP_CURRENT_EXPERT_UUID", null);
        // The last-sync value is an int that falls back to 1000 rather than 0.
        int _XMPP_LAST_SYNC = prefs.getInt("_XMPP_LAST_SYNC", 1000);

        String _GIFT_CODE = prefs.getString("_GIFT_CODE","");
    }


}
