/*
 * Fetches a user's full name and profile image address by id and hands them both to the listener
 * and to the shared Database. The constructor first takes the Database singleton and installs its
 * own database listener, then sends the request. On reply it calls onReceived and then writes the
 * values through updateExpertInfo, which fires onDataBaseUpdate through that installed listener.
 * Because Database keeps only one listener, creating an ExpertInfo replaces whatever listener was
 * registered before.
 */
package com.talmetec.teleyare.messaging.classes.message;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertInfo extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener{
    private    String  expertUUID;
    private ExpertInfoListener listener;
    private Context context;
    private Database database;

    public ExpertInfo(Context context, String expertUUID, ExpertInfoListener listener) {
        super(context);
        this.context = context;
        this.expertUUID = expertUUID;
        this.listener = listener;
        // The database must be ready before sending, because the reply handler writes to it.
        initDataBase();
        sendRequest();

    }
    
    protected void sendRequest() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data", null));

        setUrl(G.BASE_URL_MOBILE_API_v1 + "getUserCommonInfo/"+ expertUUID);
        setParameters(params);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_GET);
        request();

    }

    // Response holds fullName and profileImageAddress
    @Override
    public void onDataReceive(String cachedData, boolean isFromCache) {
        Log.i("messaging","getUserCommonInfo = "+ cachedData);
        try {
            JSONObject jsonObject = new JSONObject(cachedData);
            // Both keys are required; a missing one throws, and the listener gets onFail instead
            // of onReceived.
            String expertImageLink = jsonObject.getString("profileImageAddress");
            String expertFullName = jsonObject.getString("fullName");
            // The listener sees the values before they are written; onDataBaseUpdate follows once
            // the write finishes.
            listener.onReceived(expertUUID,expertImageLink,expertFullName);
            database.updateExpertInfo(expertUUID,expertImageLink,expertFullName);
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFail();
        }
    }

    /**
     * Network failures are logged here and reported through listener.onFail.
     */
    @Override
    public void onFail(Exception exception) {
        Log.e("messaging","getUserCommonInfo =  "+ exception.toString());
        listener.onFail();


    }



    /**
     * onReceived and onFail call the listener without a check, but this callback guards against
     * null.
     */
    protected void initDataBase(){
        database = Database.getInstance(context);
        database.setListener(new Database.MessagingDataBaseListener() {
            @Override
            public void onDateBaseUpdated() {
                if (listener !=null)
                    listener.onDataBaseUpdate();
            }
        });
    }


    public interface ExpertInfoListener {
        public void onReceived(String expertUUID,String profileImageLink,String fullName);

        public void onFail();

        public void onDataBaseUpdate();
    }
}
