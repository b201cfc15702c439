/*
 * Wraps Android's support NotificationCompat builder in a fluent builder that posts, re-posts and
 * cancels status-bar notifications. Callers set fields through chained setters, then call show()
 * or update(), which each build a fresh notification from those fields and post it under
 * notificationID. Tapping the notification opens the destination activity through a synthesized
 * back stack. The fields persist between calls, so one configured builder can show a notification
 * and later update it.
 */
package com.talmetec.teleyare.logic;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.talmetec.teleyare.activities.MainActivity;

public class Notification {
    /**
     * Each setter stores one value and returns this for chaining; nothing reaches the system until
     * show(), update() or cancel() is called.
     */
    public static class Builder {
        /**
         * Defaults to 0 when never set; posting twice with the same ID replaces the earlier
         * notification instead of adding another.
         */
        private int notificationID;
        private String title;
        private String message;
        private String ticker;
        private int number;
        private int icon;
        private Class<?> destination;
        private boolean autoCancel = false;
        private boolean sound = false;
        /**
         * Fetched again inside show(), update() and cancel(), so those methods work in any order,
         * including cancel() before any show().
         */
        private NotificationManager mNotificationManager;
        private Context mContext;

        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNotificationID(int id) {
            this.notificationID = id;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            this.autoCancel = autoCancel;
            return this;
        }

        public Builder setTicker(String ticker) {
            this.ticker = ticker;
            return this;
        }

        public Builder setNumber(int number) {
            this.number = number;
            return this;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setSound(boolean sound) {
            this.sound = sound;
            return this;
        }

        public boolean isSound() {
            return this.sound;
        }

        public Builder setDestinationClass(Class<?> destination) {
            this.destination = destination;
            return this;
        }

        public void show() {
            @SuppressWarnings("deprecation")
            NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(mContext);

            // With sound false no defaults are applied, so the notification is posted silently and
            // without lights.
            if (sound) {
                nBuilder.setDefaults(-1);
                // Sound and lights only
                nBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);
            }

            nBuilder.setWhen(System.currentTimeMillis());
            nBuilder.setContentTitle(title);
            nBuilder.setContentText(message);
            nBuilder.setTicker(ticker);
            nBuilder.setAutoCancel(autoCancel);
            nBuilder.setSmallIcon(icon);
            nBuilder.setNumber(number);

            // Explicit intent for the destination activity; it carries no extras here, unlike the
            // one built in update().
            Intent resultIntent = new Intent(mContext, destination);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            // Adds the parent activities declared for destination in the manifest, so Back from
            // the opened activity walks up to them.
            stackBuilder.addParentStack(destination);
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent but
            // replaces its extras, so whichever of show() or update() ran last decides the extras
            // delivered.
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

            nBuilder.setContentIntent(resultPendingIntent);

            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posting under an ID already in use replaces that notification.
            mNotificationManager.notify(notificationID, nBuilder.build());
        }

        public void update() {

            @SuppressWarnings("deprecation")
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext);

            // Unlike show(), this applies sound and lights regardless of the sound field.
            mBuilder.setDefaults(-1);
            // Sound and lights only
            mBuilder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_LIGHTS);

            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(message);
            mBuilder.setTicker(ticker);
            mBuilder.setAutoCancel(autoCancel);
            mBuilder.setSmallIcon(icon);
            mBuilder.setNumber(number);

            Intent resultIntent = new Intent(mContext, destination);
            // The constant is used as both key and value, so the started activity can detect this
            // path by the key's presence.
            resultIntent.putExtra(MainActivity.START_ACTIVITY_VIA_PARTNER_FRAGMENT, MainActivity.START_ACTIVITY_VIA_PARTNER_FRAGMENT);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
            // Adds the back stack for the Intent (but not the Intent itself)
            stackBuilder.addParentStack(MainActivity.class);

            // Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(resultPendingIntent);
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the ID remains unchanged, the existing notification is updated.
            mNotificationManager.notify(notificationID, mBuilder.build());
        }

        /**
         * Uses the ID passed in, not the builder's notificationID field, so any notification can
         * be cancelled from here.
         */
        public void cancel(int notificationID) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.cancel(notificationID);
        }
    }
}
