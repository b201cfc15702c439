/*
 * Fetches the partner list from the getAllPartners web service and stores it through Partner,
 * reporting progress to a SyncPartnerListener. synchronize sets the URL, parameters, GET method
 * and this object as the response listener on the inherited ModuleWebservice, then calls onStart
 * and sends the request. onDataReceive hands the response to Partner.save, whose callbacks become
 * onFinished and onDatabaseUpdated. A JSONException from saving and a failed request both end in
 * onFail. getInstance keeps one shared instance for the process.
 */
package com.talmetec.teleyare.messaging;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.messaging.model.Partner;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class SyncPartners extends ModuleWebservice implements
        ModuleWebservice.ModuleWebserviceListener {

    private static SyncPartners syncPartners;
    private Context context;
    private Database database;
    private Social social;
    private long lastSyncTime;
    private int totalMessageCount;
    private Partner partner;
    private SyncPartnerListener listener;
    private ArrayList<String> messages;
    private int maxMessageCount = 100;

    public SyncPartners(Context context) {
        super(context);
        this.context = context;
        database = Database.getInstance(context);
        social = getSocial();
        partner = new Partner(context);
    }

    /**
     * The request carries a single "data" pair with a null value. onStart is called before
     * request(), so the listener hears about the start before any result callback.
     */
    public void synchronize(long lastSyncTime) {
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data", null));
        this.setUrl(G.BASE_URL_MOBILE_API_v1 + "getAllPartners");
        this.setParameters(params);
        this.setOnModuleWebserviceListener(this);
        this.setMethod(METHOD_GET);
        if(listener != null) listener.onStart();
        request();
    }
    /**
     * Unlike the other classes here, this builds its own Social with the constructor instead of
     * taking the shared instance.
     */
    private Social getSocial() {
        if(social == null){
            social = new Social(context);
        }
        return social;
    }

    public void setListener(SyncPartnerListener listener){
        this.listener = listener;
    }

    /**
     * Lazily creates the shared instance. The context given on the first call is the one kept, and
     * later context arguments are ignored.
     */
    public static SyncPartners getInstance(Context context) {
        if (syncPartners == null){
            syncPartners = new SyncPartners(context);
        }
        return syncPartners;
    }

    @Override
    public void onDataReceive(String Data, boolean isFromCache) {
        // Logs the full response body under the "messaging" tag.
        Log.i("messaging", "sync = " + Data);
        try {
            partner.save(Data, true, new Partner.PartnerListener() {
                @Override
                public void onPartnerSync() {
                    if(listener != null) listener.onFinished();
                }

                @Override
                public void onDatabaseUpdated() {
                    if(listener != null) listener.onDatabaseUpdated();
                }
            });
        } catch (JSONException e) {
            // A response that Partner cannot parse is reported the same way as a network failure.
            e.printStackTrace();
            if(listener != null) listener.onFail();

        }
    }

    @Override
    public void onFail(Exception e) {
        e.printStackTrace();
        if(listener != null) listener.onFail();
    }

    public interface SyncPartnerListener{
        void onStart();
        void onFinished();
        void onDatabaseUpdated();
        void onFail();
    }

}
