/*
 * On a boot broadcast, constructs a Login with the received context and a null second argument,
 * discarding the instance.
 */
package com.talmetec.teleyare.logic.webservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talmetec.teleyare.messaging.classes.connection.Login;

public class BootComplete extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new Login(context, null);
    }
}
