/*
 * Keeps three maintenance flags (call, messaging, overall) in memory and in the MaintenancePrefs
 * shared preferences, and refreshes them from the server. Construction loads the stored values
 * first, so callers see the last known state at once. The optional request then overwrites them
 * asynchronously when the server answers. One static instance is shared through Instance, and its
 * activity field is swapped to the latest caller so showMaintenanceDialog appears there.
 */
package com.talmetec.teleyare.module.maintrance;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.language.Language;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Maintenance extends Webservice {
    private Context mContext;
    private Activity activity;
    private SharedPreferences shared;
    private SharedPreferences.Editor editor;
    /**
     * In-memory copies of the flags; the setters change only these, and nothing reaches storage
     * until commit.
     */
    private boolean call, overall, messaging;
    private static Maintenance maintenance;

    /**
     * Loads the stored flags, then asks the server for fresh ones.
     */
    public Maintenance(Activity context) {
        super(context.getApplicationContext());
        mContext = context.getApplicationContext();
        activity = context;
        shared = context.getSharedPreferences("MaintenancePrefs", 0);
        editor = shared.edit();
        update();
        sendRequest();
    }

    public Maintenance(Activity context, boolean sendRequest) {
        super(context.getApplicationContext());
        activity = context;
        mContext = context.getApplicationContext();
        shared = context.getSharedPreferences("MaintenancePrefs", 0);
        editor = shared.edit();
        update();
        if (sendRequest)
            sendRequest();
    }

    /**
     * Only the first call builds the instance. Later calls ignore the send flag, take the given
     * activity for dialogs and return the same object.
     */
    public static Maintenance Instance(Activity context) {
        if (maintenance == null) {
            maintenance = new Maintenance(context);
        }
        maintenance.activity = context;
        return maintenance;
    }
    /**
     * Same as Instance(Activity), but only the first call decides whether the server request is
     * sent.
     */
    public static Maintenance Instance(Activity context,boolean send) {
        if (maintenance == null) {
            maintenance = new Maintenance(context,send);
        }
        maintenance.activity = context;
        return maintenance;
    }

    public boolean isCall() {
        return call;
    }

    public Maintenance setCall(boolean call) {
        this.call = call;
        return this;
    }

    public boolean isOverall() {
        return overall;
    }

    public Maintenance setOverall(boolean overall) {
        this.overall = overall;
        return this;
    }

    public boolean isMessaging() {
        return messaging;
    }

    public Maintenance setMessaging(boolean messaging) {
        this.messaging = messaging;
        return this;
    }

    /**
     * Missing keys read as false, so until a value has been stored every feature counts as not
     * under maintenance.
     */
    private void update() {
        call = shared.getBoolean("_CALL", false);
        messaging = shared.getBoolean("_MESSAGING", false);
        overall = shared.getBoolean("_OVERALL", false);
        Log.i("MAINTENANCE", "_CALL:" + call);
        Log.i("MAINTENANCE", "_MESSAGING:" + messaging);
        Log.i("MAINTENANCE", "_OVERALL:" + overall);
    }

    /**
     * Writes all three flags with apply, which updates the preferences in memory at once and
     * queues the disk write. The values are then re-read through update, so the fields keep the
     * values just set.
     */
    public void commit() {
        editor.putBoolean("_CALL", call);
        editor.putBoolean("_MESSAGING", messaging);
        editor.putBoolean("_OVERALL", overall);
        editor.apply();
        update();
    }

    /**
     * Uses the activity set by the latest Instance call and texts from Language. The dialog cannot
     * be dismissed by the back key or by touching outside it.
     */
    public void showMaintenanceDialog() {
        Language mLanguage = Language.getInstance(activity);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
        alertDialog.setTitle(mLanguage.getText("maintrance_dialog_title"));
        alertDialog.setMessage(mLanguage.getText("maintrance_dialog_message"));
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        MaintenanceApi apiService = getClient().create(MaintenanceApi.class);
        Call<MaintenanceResponse> mCall = apiService.serverMaintenance();
        mCall.enqueue(new Callback<MaintenanceResponse>() {
            @Override
            public void onResponse(Call<MaintenanceResponse> call, Response<MaintenanceResponse> response) {
                // Accepts only a 200 reply whose result equals SUCCESS and which carries data; any
                // other reply leaves the stored flags unchanged. The server's voip maps to call
                // and chat maps to messaging.
                if (response != null  && response.code() == 200 && response.body().getResult().equals(SUCCESS)
                        && response.body().getData() != null) {
                    MaintenanceModel model = response.body().getData();
                    Maintenance.this.call = model.isVoip();
                    Maintenance.this.overall = model.isOverall();
                    Maintenance.this.messaging = model.isChat();
                    commit();
                }
            }

            @Override
            public void onFailure(Call<MaintenanceResponse> call, Throwable t) {
                // Network failures are only logged, so the flags loaded at construction stay in
                // effect.
                Log.e("retrofit", t.toString());
            }
        });
    }
}
