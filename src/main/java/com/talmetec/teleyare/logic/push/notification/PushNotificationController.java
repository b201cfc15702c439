/*
 * Singleton that ties GCM registration to the current BaseActivity. init registers a local
 * broadcast receiver for REGISTRATION_COMPLETE, checks Play services and starts
 * RegistrationIntentService, and the caller's listener learns the outcome on the UI thread. When
 * the broadcast arrives, the receiver logs whether the token was sent and reports success; if no
 * registration id is stored yet, it requests one in the background and saves it through GcmSender.
 * onResume and onPause register and unregister the same receiver, tracked by isReceiverRegistered,
 * so init has to run before them. It can also send messages to everyone or to one registration id
 * on new threads through GcmSender.
 */
package com.talmetec.teleyare.logic.push.notification;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.talmetec.teleyare.activities.BaseActivity;

public class PushNotificationController {
    public static final String TAG = "GCM";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    /**
     * Request code handed to the Play services error dialog.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    public static final String PROPERTY_REG_ID = "registration_id";

    /**
     * Replaced on every getInstance call, so it follows the latest activity; the static singleton
     * keeps a reference to it.
     */
    private BaseActivity mActivity;
    /**
     * Prevents double registration with LocalBroadcastManager; it is cleared by init and onPause.
     */
    private boolean isReceiverRegistered;

    private GoogleCloudMessaging gcm = null;
    private String mRegistrationId = null;

    private BroadcastReceiver mRegistrationBroadcastReceiver;
    /**
     * Starts as the no-op NONE listener rather than null.
     */
    private PushNotificationListener mListener = PushNotificationListener.NONE;
    public static PushNotificationController mInstance;
    /**
     * Set by init and read later by the receiver and the failure runnable; it is null until init
     * runs.
     */
    private PushNotificationGooglePlayInitListener mOnFinish;

    //------------------//
    //-                -//
    //- CONSTRUCTOR    -//
    //-                -//
    //------------------//

    private PushNotificationController(BaseActivity activity) {
        mActivity = activity;
        gcm = GoogleCloudMessaging.getInstance(activity);
    }

    //------------------//
    //-                -//
    //-   INTERFACES   -//
    //-                -//
    //------------------//
    public interface PushNotificationGooglePlayInitListener {
        void onFinishInit(boolean isSuccessful);
    }

    public interface PushNotificationListener {
        /**
         * No-op listener used as the default.
         */
        PushNotificationListener NONE = new PushNotificationListener() {
            @Override
            public void onReceiveMessage(String e) {
            }
        };

        void onReceiveMessage(String message);
    }

    /**
     * Same two key values as the top-level QuickstartPreferences class; the receiver below uses
     * this nested copy.
     */
    public static class QuickstartPreferences {
        public static final String REGISTRATION_COMPLETE = "registrationComplete";
        public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    }

    //------------------//
    //-                -//
    //- LIFE CYCLE     -//
    //-                -//
    //------------------//
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    //------------------//
    //-                -//
    //-    FUNCTION    -//
    //-                -//
    //------------------//
    public void init(@NonNull final PushNotificationGooglePlayInitListener onFinishInitListener) {
        // Stored first, because both the receiver and the failure path call it later.
        mOnFinish = onFinishInitListener;
        // A receiver left over from an earlier init is unregistered before being replaced;
        // otherwise LocalBroadcastManager would keep delivering to the old one as well.
        if (isReceiverRegistered) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRegistrationBroadcastReceiver);
            isReceiverRegistered = false;
        }
        // Registering BroadcastReceiver
        mRegistrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The SENT_TOKEN_TO_SERVER flag defaults to false when absent and only decides
                // which log line is written.
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false);
                if (sentToken) {
                    Log.d(TAG, "token retrieved and sent to server! You can now use gcmsender to send downstream messages to this app.");
                } else {
                    Log.e(TAG, "An error occurred while either fetching the InstanceID token,\n" +
                            "        sending the fetched token to the server or subscribing to the PubSub topic. Please try\n" +
                            "        running the sample again.");
                }

                // Success is reported whatever the flag says, and it is posted to the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mOnFinish.onFinishInit(true);
                    }
                });

                // If GcmSender has no stored registration id, a new one is requested from GCM.
                if (!GcmSender.getRegistrationIdToPreference(mActivity).equals("")) {

                } else {
                    makeRequestFor_registrationId();
                }
            }
        };
        // The receiver is registered before the service starts, so the completion broadcast is not
        // missed.
        registerReceiver();
        // When Play services are unavailable, the service is not started and false is reported;
        // the receiver stays registered.
        if (checkPlayServices()) {
            // Start IntentService to register this application with GCM.
            Intent intent = new Intent(mActivity, RegistrationIntentService.class);
            mActivity.startService(intent);
        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mOnFinish.onFinishInit(false);
                }
            });
        }
    }

    /**
     * Does nothing if the receiver is already registered.
     */
    public void onResume() {
        registerReceiver();
    }

    public void onPause() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mRegistrationBroadcastReceiver);
        isReceiverRegistered = false;
    }

    /**
     * Checks availability again and asks GoogleApiAvailability for the matching error dialog.
     */
    public Dialog getGooglePlayServiceErrorDialog() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
        return GoogleApiAvailability.getInstance().getErrorDialog(mActivity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST);
    }

    /*
    Send to Other Users
     */
    public void sendToAll(final String message) {
        // Sends on a new thread so the network call stays off the caller's thread; the result is
        // not reported back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                GcmSender.sendToAll(message);
            }
        }).start();

    }

    public void sendTo(final String RegistrationId, final String message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                GcmSender.send(RegistrationId, message);
            }
        }).start();
    }
    /*
    Send to Other Users
     */


    //------------------//
    //-                -//
    //- PUBLIC SETTER  -//
    //-                -//
    //------------------//
    public void setOnPushNotificationListener(PushNotificationListener listener) {
        mListener = listener;
    }

    //------------------//
    //-                -//
    //- GETTER         -//
    //-                -//
    //------------------//
    public String getRegistrationId() {
        // Reads the stored id through GcmSender rather than mRegistrationId.
        return GcmSender.getRegistrationIdToPreference(mActivity);
    }

    /**
     * Static form that reads the same preference without needing an instance.
     */
    public static String getRegistrationId(Context context) {
        return GcmSender.getRegistrationIdToPreference(context);
    }

    //------------------//
    //-                -//
    //- STATIC         -//
    //-                -//
    //------------------//
    public static PushNotificationController getInstance(BaseActivity activity) {
        // Created lazily on the first call, and creation is not synchronized; gcm stays bound to
        // the context of the first activity, while mActivity is swapped on each call.
        if (mInstance == null) {
            mInstance = new PushNotificationController(activity);
        }
        mInstance.mActivity = activity;
        return mInstance;
    }

    //------------------//
    //-                -//
    //-   PRIVATE      -//
    //-  FUNCTIONS     -//
    //-                -//
    //------------------//
    private void registerReceiver() {
        // Idempotent, so repeated onResume calls register only once.
        if (!isReceiverRegistered) {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter(QuickstartPreferences.REGISTRATION_COMPLETE));
            isReceiverRegistered = true;
        }
    }

    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(mActivity);
        // Any non-SUCCESS code returns false, whether or not the user can resolve it; only
        // unresolvable codes log.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (!apiAvailability.isUserResolvableError(resultCode)) {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * GoogleCloudMessaging.register blocks, so it runs in doInBackground; the id is saved on the
     * main thread only when registration succeeds.
     */
    private void makeRequestFor_registrationId() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(Void... arg) {
                String msg;
                try {
                    // Recreated if it was cleared, bound to the current activity.
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(mActivity);
                    }
                    mRegistrationId = gcm.register("YOUR_GCM_SENDER_ID");
                    Log.d(TAG, "Current Device's Registration ID is: " + mRegistrationId);
                    msg = mRegistrationId;
                } catch (Exception e) {
                    Log.e(TAG, "GCM registration failed", e);
                    // On failure, null is passed on and nothing is stored.
                    msg = null;
                }

                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Runs on the main thread and stores the result unless it is null.
                if (msg != null) {
                    GcmSender.setRegistrationIdToPreference(mActivity, msg);
                }
            }
        }.execute();
    }
}
