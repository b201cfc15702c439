/*
 * Runs the XMPP messaging connection inside an Android service so it outlives individual screens.
 * Starting the service reads the XMPP credentials and opens one connection when the user name is
 * known; later starts reuse it. In-process clients bind through LocalBinder to reach the service
 * and its connection, and destroying the service disconnects it. Static helpers stop the service,
 * unbind a connection and check whether the service is running.
 */
package com.talmetec.teleyare.messaging.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.Messaging;

public class MessagingService extends Service {
    private Messaging mMessaging;
    /**
     * Local binder handed to every binding client; it returns this service object directly, so it
     * works only for callers in the same process.
     */
    private final IBinder mBinder = new LocalBinder();


    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("LOG", "xmpp user ");
        String xmppUser = Social.getInstance(this.getBaseContext()).getXmppUserName();
        String xmppHost = Social.getInstance(this.getBaseContext()).getXmppHost();
        String xmppPass = Social.getInstance(this.getBaseContext()).getXmppPassword();
        String xmppPort = Social.getInstance(this.getBaseContext()).getXmppPort();
        // Guard keeps repeated start commands from opening a second connection and skips
        // connecting until a user name is available.
        if (mMessaging == null && xmppUser != null) {
            mMessaging = new Messaging(this, this.getApplicationContext());
            mMessaging.connect(xmppUser, xmppPass, xmppHost, xmppPort);
        }
        // Sticky start asks the system to recreate the service after it is killed, which runs this
        // method again and reconnects.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.i("LOG", "service is stop!");
        // The connection exists only if a start command created it, so a service that was only
        // bound has nothing to disconnect.
        if (mMessaging != null)
            mMessaging.disconnect();
        super.onDestroy();
    }


    public static void doUnbindService(Context context, ServiceConnection mConnection) {
        // Unbinds only when the service is found running.
        if (mConnection != null && MessagingService.isMyServiceRunning(MessagingService.class, context))
            context.unbindService(mConnection);
    }


    public Messaging getMessaging() {
        return mMessaging;
    }


    public class LocalBinder extends Binder {
        public MessagingService getServiceInstance() {
            return MessagingService.this;
        }
    }

    public static void stopService(Context context) {
        context.stopService(new Intent(context, MessagingService.class));
    }

    //  region helper method

    public static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName()))
                    return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    //  endregion
}
