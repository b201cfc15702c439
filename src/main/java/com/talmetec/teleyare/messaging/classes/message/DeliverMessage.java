/*
 * Tells the server that one received message was delivered by calling the receiver-status endpoint
 * with the delivered status constant. Unlike the delete requests, construction does not send
 * anything: the caller sets a listener and then calls sendRequest. The reply is mapped to
 * onSuccess or onFail. Every outcome, including network and parse errors, is followed by
 * onDataBaseUpdated.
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

public class DeliverMessage extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener {


    private long serverMessageID;
    private DeliverMessageListener listener;
    private Context context;
    /**
     * Must be called before sendRequest, because every callback path uses the listener without a
     * null check.
     */
    public void setListener(DeliverMessageListener listener) {
        this.listener = listener;
    }

    public DeliverMessage(Context context, long serverMessageID) {
        super(context);
        this.context = context;
        this.serverMessageID = serverMessageID;

    }



    public void sendRequest()  {

        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data",null));

        // For example, id 7 gives updateMessageStatusByReceiver/7/ followed by the delivered
        // status constant.
        setUrl(G.BASE_URL_MOBILE_API_v1 + "updateMessageStatusByReceiver/"+ serverMessageID +"/"+ MessageEntity.MESSAGE_DELIVERED_STATUS);
        setParameters(params);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_GET);
        request();
    }


    private void jsonParser(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String result = jsonObject.getString("result");
            // Compares against the literal SUCCESS, so any other result, ERROR included, is
            // reported as onFail.
            if (result.equals("SUCCESS")){
                listener.onSuccess();
                listener.onDataBaseUpdated();
            }else {
                listener.onFail();
                listener.onDataBaseUpdated();
            }
        } catch (JSONException e) {
            // Parse errors reuse onFail, so they get the same onFail and onDataBaseUpdated pair as
            // network errors.
            onFail(e);
            e.printStackTrace();
        }

    }



    @Override
    public void onDataReceive(String cachedData, boolean isFromCache) {
        Log.i("messaging","send delivered message response = "+cachedData + "messageID = "+serverMessageID);
        jsonParser(cachedData);
    }

    @Override
    public void onFail(Exception exception) {
        exception.printStackTrace();
        listener.onFail();
        listener.onDataBaseUpdated();

    }



    public interface DeliverMessageListener {
        void onSuccess();
        void onFail();
        void onDataBaseUpdated();
    }
}
