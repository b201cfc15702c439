/*
 * Asks the server to delete one message by its server id as soon as the object is constructed,
 * then maps the JSON reply to the listener. SUCCESS calls onDeleted, ERROR passes the server's
 * error text to onError, and network or parse failures go to onFail. Any other result value
 * produces no callback.
 */
package com.talmetec.teleyare.messaging.classes.message;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteMessage extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener {
    private long serverMessageId;
    private DeleteMessageListener listener;

    public DeleteMessage(Context context, long serverMessageId , DeleteMessageListener listener) {
        super(context);
        this.serverMessageId = serverMessageId;
        this.listener = listener;

        // Sending from the constructor makes creating the object the whole call, so the listener
        // has to be stored before this point.
        sendRequest();
    }

    void sendRequest(){

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data", null));

        // For example, server id 15 yields deleteMessageSide/15 after the base URL.
        setUrl(G.BASE_URL_MOBILE_API_v1 + "deleteMessageSide/"+serverMessageId);
        setParameters(params);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_GET);

        request();
    }

    @Override
    public void onDataReceive(String cachedData, boolean isFromCache) {
        Log.i("messaging", cachedData);
        try {
            JSONObject jsonObject = new JSONObject(cachedData);
            // getString throws when result is absent, and that exception lands in the catch below.
            String result = jsonObject.getString("result");
            if (result.equals(ModuleWebservice.SUCCESS)) {
                if (listener != null)
                    listener.onDeleted();
            } else if (result.equals(ModuleWebservice.ERROR)) {
                // An ERROR reply without an error key also throws and is reported as a failure.
                String error = jsonObject.getString("error");
                if (listener != null)
                    listener.onError(error);
            }
        } catch (JSONException e) {
            // Parse errors go to this class's own onFail, which passes them on to the listener's
            // onFail.
            onFail(e);
            e.printStackTrace();
        }
    }

    @Override
    public void onFail(Exception exception) {
        if (listener != null)
            listener.onFail(exception);
    }
    public interface DeleteMessageListener{
        void onDeleted();
        void onError(String messages);
        void onFail(Exception exception);
    }
}
