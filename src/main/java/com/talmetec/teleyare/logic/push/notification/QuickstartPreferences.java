/*
 * Key names for the push registration preference and broadcast.
 */
package com.talmetec.teleyare.logic.push.notification;

public class QuickstartPreferences {
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    public static final String REGISTRATION_COMPLETE = "registrationComplete";
}
