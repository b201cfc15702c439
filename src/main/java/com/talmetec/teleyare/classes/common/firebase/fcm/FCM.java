package com.talmetec.teleyare.classes.common.firebase.fcm;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseMainActivity;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Firebase Cloud Messaging helper: keeps this device's registration token (sent by the web
 * services in the "registrationId" header) and shows push messages as notifications.
 */
public class FCM {

    private static final String TAG = "FCM";
    private static final String PREF_REGISTRATION_ID = "_FCM_REGISTRATION_ID";
    private Context mContext;

    public FCM(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Asks Firebase for the registration token and stores it. Without a configured Firebase app
     * (no google-services setup) there is no token and push stays off.
     */
    public void init(BaseMainActivity activity) {
        try {
            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(activity, new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    m_getPrefs().edit().putString(PREF_REGISTRATION_ID, instanceIdResult.getToken()).apply();
                }
            });
        } catch (IllegalStateException e) {
            Log.w(TAG, "Firebase is not initialized, no registration id: " + e.getMessage());
        }
    }

    /**
     * The stored token, or "" before Firebase has given one.
     */
    public String getRegistrationID() {
        return m_getPrefs().getString(PREF_REGISTRATION_ID, "");
    }

    /**
     * True when none of this app's processes is in the foreground.
     */
    public static boolean isAppIsInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String name : process.pkgList) {
                        if (name.equals(context.getPackageName()))
                            return false;
                    }
                }
            }
        }
        return true;
    }

    public void playNotificationSound() {
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null)
                ringtone.play();
        } catch (Exception e) {
            Log.e(TAG, "notification sound failed", e);
        }
    }

    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent) {
        showNotificationMessage(title, message, timeStamp, intent, null);
    }

    /**
     * Shows the message in the tray; a tap opens intent. With an image URL the picture is fetched
     * here (push messages arrive on a worker thread) and shown big; if it can't be had, the text
     * is shown alone. timeStamp is epoch seconds or milliseconds.
     */
    public void showNotificationMessage(String title, String message, String timeStamp, Intent intent, String imageUrl) {
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long when = System.currentTimeMillis();
        try {
            when = Long.parseLong(timeStamp);
            if (when < 100000000000L)
                when *= 1000;
        } catch (NumberFormatException ignored) {
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setWhen(when)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(pendingIntent);
        Bitmap picture = imageUrl == null ? null : m_getBitmap(imageUrl);
        if (picture != null)
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(message));
        else
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.notify((int) System.currentTimeMillis(), builder.build());
    }

    private Bitmap m_getBitmap(String url) {
        try {
            InputStream in = new URL(url).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "notification image failed: " + url, e);
            return null;
        }
    }

    private SharedPreferences m_getPrefs() {
        return mContext.getSharedPreferences("Prefs", Context.MODE_PRIVATE);
    }
}
