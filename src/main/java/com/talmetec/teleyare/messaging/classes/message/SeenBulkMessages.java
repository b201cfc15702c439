/*
 * Marks a conversation's received messages as seen on the server and then in the local database.
 * The constructor reads the partner's latest unseen message time from Database and sends a GET to
 * updateMessageStatusByReceiverByTime. When onDataReceive gets a SUCCESS result, it passes the
 * partner and that stored time to database.setSeenMessagesStatus, then calls onSuccess.
 */
package com.talmetec.teleyare.messaging.classes.message;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SeenBulkMessages extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener {
    private SeenMessageListener listener;
    private String partnerUUID;
    private Database database;
    /**
     * Read once in the constructor and reused when the reply arrives.
     */
    private long lastSeenTimeMessage;
    private Context context;

    /**
     * The time is read before the request is sent, so it is ready when onDataReceive runs. The
     * request starts during construction, so a listener set afterwards sees only replies that
     * arrive later.
     */
    public SeenBulkMessages(Context context, String partnerUUID) {
        super(context);
        this.database = Database.getInstance(context);
        this.partnerUUID = partnerUUID;
        getLastSeenMessageTime();
        sendRequest();
    }

    /**
     * For example, partner "abc" gives updateMessageStatusByReceiverByTime/abc/1/ followed by the
     * seen status, sent as a GET with a null "data" parameter.
     */
    protected void sendRequest() {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("data", null));
        Log.i("messaging", G.BASE_URL_MOBILE_API_v1 + "updateMessageStatusByReceiverByTime/" + partnerUUID + "/" + 1 + "/" + MessageEntity.MESSAGE_SEEN_STATUS);
        setUrl(G.BASE_URL_MOBILE_API_v1 + "updateMessageStatusByReceiverByTime/" + partnerUUID + "/" + 1 + "/" + MessageEntity.MESSAGE_SEEN_STATUS);
        setParameters(nameValuePairs);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_GET);
        request();
    }

    public void setListener(SeenMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Any parsable response with a "result" string ends in onSuccess, including ERROR results. Bad
     * JSON or a missing "result" calls onFail instead.
     */
    @Override
    public void onDataReceive(String resultString, boolean isFromCache) {
        Log.i("messaging", "seen message status = " + resultString);
        try {
            JSONObject responseObject = new JSONObject(resultString);
            String result = responseObject.getString("result");
            if (result.equals("SUCCESS")) {
                setSeenMessagesStatus(partnerUUID, lastSeenTimeMessage);
            } else if (result.equals("ERROR")) {
                if (responseObject.getString("result").equals("MESSAGE_NOT_FOUND_OR_FAILED")) {
                    setSeenMessagesStatus(partnerUUID, lastSeenTimeMessage);
                }
            }
            if (listener != null)
                listener.onSuccess();

        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFail();
        }

    }

    protected void setSeenMessagesStatus(String partnerUUID, long time) {
        database.setSeenMessagesStatus(partnerUUID, time);
    }

    /**
     * Stores the time in lastSeenTimeMessage and also returns it.
     */
    protected long getLastSeenMessageTime() {
        lastSeenTimeMessage = database.getLatestUnSeenMessage(partnerUUID);
        return lastSeenTimeMessage;
    }

    /**
     * Only logs the error, and the listener is not notified.
     */
    @Override
    public void onFail(Exception e) {
        Log.e("messaging", "seen message status =  " + e.toString());
    }

    public interface SeenMessageListener {
        void onSuccess();

        void onFail();
    }

}
