package com.talmetec.teleyare.activities;

import android.os.Bundle;

import com.talmetec.teleyare.messaging.classes.connection.Login;

/**
 * The app's main screen (drawer, bottom tabs and their pages). All of it is BaseMainActivity with
 * its default layout activity_main; opening it also signs a user in to chat.
 */
public class MainActivity extends BaseMainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fetches the chat account and starts MessagingService; Login sends nothing for a guest.
        new Login(this, null);
    }
}
