/*
 * Clears the local messaging state for a logout. The constructor only gathers the singletons, and
 * logout() does the work.
 */
package com.talmetec.teleyare.messaging.classes.connection;

import android.content.Context;

import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.messaging.services.MessagingService;

public class Logout{

    private Context context;
    private Social social;
    private Database database;

    public Logout(Context context) {
        this.context = context;
        database = Database.getInstance(context);
        social = Social.getInstance(context);
    }

    /**
     * Deletes the messaging tables and resets each stored XMPP setting: strings become "" and the
     * last sync time becomes 0. It then stops MessagingService.
     */
    public void logout(){
        database.deleteMessagingTables();
        social.setXmppCurrentExpertUUID("");
        social.setXmppHost("");
        social.setXmppLastSync(0);
        social.setXmppPassword("");
        social.setXmppPort("");
        social.setXmppUserName("");
        MessagingService.stopService(context);
    }

}
