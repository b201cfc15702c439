/*
 * Shows or clears the single messaging notification, based on the unseen message count in the
 * Database. All of the work runs from the constructor, so each new instance refreshes the
 * notification at once. When the count is zero, it cancels MESSAGING_NOTIFICATION_ID. When the
 * count is not zero and update is true, it builds a notification and posts it with update(). When
 * update is false and the count is not zero, the existing notification is left as it is.
 */
package com.talmetec.teleyare.messaging;

import android.content.Context;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Notification;
import com.talmetec.teleyare.messaging.classes.database.Database;

public class NotificationManager extends Notification.Builder{

    private Context context;
    private int unSeenMessage;
    private boolean notification, update;
    /**
     * The same ID is passed to both cancel and setNotificationID, so the cancel in run removes the
     * notification this class posts.
     */
    public static int MESSAGING_NOTIFICATION_ID = 8585;
    private Language language;
    private Database database;


    public NotificationManager (Context context, boolean notification,boolean update) {
        super(context);

        this.context = context;
        database = Database.getInstance(context);
        language = Language.getInstance(context);
        this.notification = notification;
        this.update = update;
        run();
    }

    private void run(){
        unSeenMessage = getUnSeenMessageCount();
        if (unSeenMessage == 0){
            cancel(MESSAGING_NOTIFICATION_ID);
        }else{
            if (update){
                // The notification flag given to the constructor decides whether this update plays
                // a sound.
                setSound(notification);
                setTitle(language.getText("teleyare"));
                // The new_chat text is used as a format string that is filled with the count, so
                // three unseen messages put 3 in its placeholder.
                setMessage(String.format(language.getText("new_chat"), unSeenMessage));
                setAutoCancel(false);
                setIcon(R.drawable.logo);
                setNotificationID(MESSAGING_NOTIFICATION_ID);
                setTicker(language.getText("teleyare"));
                setDestinationClass(MainActivity.class);
                update();
            }
        }
    }

    private int getUnSeenMessageCount() {
        unSeenMessage = database.getUnSeenMessageCount();
        return unSeenMessage;

    }
}
