/*
 * Reports to the server that one received message has been seen, by building a GET URL from the
 * server message ID and the seen-status constant and sending it from inside the constructor. The
 * reply comes back through the ModuleWebservice listener callbacks: onDataReceive parses the JSON
 * "result" field, and both parse errors and request failures end in onFail. Every outcome path
 * calls onDataBaseUpdated right after onSuccess or onFail. A listener set with setListener can
 * only be called if it is in place when the reply is handled.
 */
package com.talmetec.teleyare.messaging.classes.message;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SeenOneMessage extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener{
    private Context context;
    private DeliverMessageListener listener;
    private long serverMessageID;
    public SeenOneMessage(Context context,long serverMessageID){
        super(context);
        this.context = context;
        this.serverMessageID = serverMessageID;
        sendRequest();
    }
    private void sendRequest() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The message ID and status travel in the URL path, so this single parameter carries no
        // value.
        params.add(new BasicNameValuePair("data", null));

        setUrl(G.BASE_URL_MOBILE_API_v1 + "updateMessageStatusByReceiver/"+serverMessageID+"/" + MessageEntity.MESSAGE_SEEN_STATUS);
        setParameters(params);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_GET);
        request();
    }

    private void jsonParser(String data) {
        try {
            JSONObject obj = new JSONObject(data);

            // getString throws JSONException when "result" is missing, which sends the reply to
            // onFail.
            String result = obj.getString("result");
            // Any result other than "SUCCESS", such as "ERROR", is reported to the listener as a
            // failure.
            if(result.equals("SUCCESS")){
                if(listener!=null) {

                    listener.onSuccess();
                    listener.onDataBaseUpdated();
                }
            }
            else {
                if(listener!=null) {
                    listener.onFail();
                    listener.onDataBaseUpdated();
                }
            }

        } catch (JSONException e) {
            onFail(e);
            e.printStackTrace();
        }

    }


    public interface  DeliverMessageListener{
        void onSuccess();
        void onFail();
        void onDataBaseUpdated();
    }
    @Override
    public void onDataReceive(String data, boolean isFromCache) {
        Log.i("messaging","send seen message response = "+data+"messageID = "+serverMessageID);
        jsonParser(data);
    }

    @Override
    public void onFail(Exception exception) {
        exception.printStackTrace();
        if(listener!=null) {
            listener.onFail();
            listener.onDataBaseUpdated();
        }
    }
    public void setListener(DeliverMessageListener listener){
        this.listener = listener;
    }
}
