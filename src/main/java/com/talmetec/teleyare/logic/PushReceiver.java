/*
 * Handles a broadcast that carries message text in the "MessageEntity" extra. Unless the text
 * starts with the test marker, it posts a status-bar notification whose tap opens the main
 * activity. In every case it also shows the text as a long toast. `notification` takes the title
 * from the language table and puts the title and text as extras on the main-activity intent. That
 * intent is wrapped in a pending intent, and the notification is issued under id 0, so each new
 * one replaces the previous one.
 */
package com.talmetec.teleyare.logic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.views.ViewManager;

public class PushReceiver extends BroadcastReceiver {

    /**
     * Messages starting with this marker skip the notification but are still shown as a toast, as
     * `onReceive` checks before posting.
     */
    private static final String MSG_TEST_PREFIX = "@TEST@";

    @Override
    public void onReceive(Context context, Intent intent) {
        long requestId = intent.getLongExtra("RequestId", -1);

        String msg = intent.getStringExtra("MessageEntity");
        // The marker must be at the very start: "@TEST@ hello" is only toasted, while "hello
        // @TEST@" is also posted as a notification.
        if (!m_isMessageForTest(msg))
            notification(context, msg);
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    private boolean m_isMessageForTest(String msg) {
        return msg.startsWith(MSG_TEST_PREFIX);
    }

    public void notification(Context context, String message) {

        String title = Language.getInstance(context).getText("teleyare");

        Intent resultIntent = ViewManager.getInstance().getMainActivityIntent(context);
        resultIntent.putExtra("title", title);
        resultIntent.putExtra("text", message);
        // With request code 0 and FLAG_UPDATE_CURRENT, the same pending intent is reused and its
        // extras are overwritten by the newest message. Tapping therefore always opens the main
        // activity with the latest title and text.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The same pending intent serves both the content tap and the action button, and
        // auto-cancel removes the notification once it is tapped.
        android.support.v4.app.NotificationCompat.Builder builder =
                new android.support.v4.app.NotificationCompat.Builder(context)
                        // Set required fields, including the small icon, the
                        // notification title, and text.
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setTicker(message)
                        .setContentTitle(title)
                        .setContentText(message)

                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .addAction(R.mipmap.ic_launcher, "Action Button", pIntent) //Add 1st button
                        .setContentIntent(pIntent)
                        .setAutoCancel(true);

        // Get an instance of the NotificationManager service
        NotificationManager notificationmanager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Build the notification and issues it with notification manager.
        notificationmanager.notify(0, builder.build());
    }
}
