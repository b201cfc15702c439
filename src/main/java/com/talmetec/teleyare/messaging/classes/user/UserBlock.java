/*
 * Sends a block or unblock request for a partner to the mobile API and reports the server's answer
 * through UserBlockListener. The two constructors that take arguments store them and call
 * sendRequest at once. The context-only constructor instead needs the setters and an explicit
 * sendRequest call. sendRequest serializes the partner UUID, action and reason with Gson into one
 * "data" form field and POSTs it, registering this object as the webservice listener so that
 * onDataReceive or onFail receive the response.
 */
package com.talmetec.teleyare.messaging.classes.user;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBlock extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener {
    public static String USER_BLOCK_ACTION_BLOCK = "block";
    public static String USER_BLOCK_ACTION_UNBLOCK = "un_block";

    protected UserBlockListener listener;
    /**
     * Used only when no explicit action is set, to pick the opposite action: true means the
     * partner is treated as blocked, so the request unblocks.
     */
    protected boolean blocked;
    protected String reason;
    protected String partnerUUID;
    protected String action;

    public UserBlock(Context context) {
        super(context);
    }

    public UserBlock(Context context, String partnerUUID, String reason, String action, UserBlockListener listener) {
        super(context);

        this.listener = listener;
        this.partnerUUID = partnerUUID;
        this.reason = reason;
        this.action = action;

        sendRequest();
    }

    public UserBlock(Context context, String partnerUUID, String reason, boolean blocked, UserBlockListener listener) {
        super(context);

        this.listener = listener;
        this.partnerUUID = partnerUUID;
        this.reason = reason;
        this.blocked = blocked;

        sendRequest();
    }

    public void sendRequest() {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("partnerUuid", partnerUUID);
        // getAction also stores the resolved value in the action field, which onDataReceive later
        // compares to choose the listener callback.
        paramsMap.put("action", getAction());
        paramsMap.put("reason", reason);

        Gson gsonData = new Gson();
        String jsonData = gsonData.toJson(paramsMap);

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", jsonData));

        setUrl(G.BASE_URL_MOBILE_API_v1 + "blockPartnerUser");
        setParameters(params);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_POST);
        request();
    }

    public void setListener(UserBlockListener listener) {
        this.listener = listener;
    }

    public void setPartnerUUID(String partnerUUID) {
        this.partnerUUID = partnerUUID;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * An explicit non-empty action wins; otherwise blocked true with action null yields
     * "un_block", and blocked false yields "block". The result is cached in action, so later
     * changes to blocked have no effect until setAction resets it to null or empty.
     */
    public String getAction() {
        if (action == null || action.equals("")) {
            if (blocked) {
                action = USER_BLOCK_ACTION_UNBLOCK;
            } else {
                action = USER_BLOCK_ACTION_BLOCK;
            }
        }

        return action;
    }

    @Override
    public void onDataReceive(String data, boolean isFromCache) {
        try {
            JSONObject jsonData = new JSONObject(data);
            // A response without a "result" key throws JSONException and ends in onFail.
            String result = jsonData.getString("result");
            // Only a "SUCCESS" result notifies the listener of a block or unblock. Any other
            // result or unparsable data is reported through onFail.
            if (result.equals("SUCCESS")) {
                if (listener != null) {
                    // A SUCCESS result whose action matches neither constant calls no listener
                    // method.
                    if (action.equals(USER_BLOCK_ACTION_BLOCK)) {
                        listener.onBlocked();
                    } else if (action.equals(USER_BLOCK_ACTION_UNBLOCK)) {
                        listener.onUnBlock();
                    }
                }
            } else {
                onFail(new Exception("Unexpected result: " + result));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onFail(e);
        }
        // Logged after every response, whether it succeeded, failed or could not be parsed.
        Log.i("messaging", "block user data= " + data);

    }

    @Override
    public void onFail(Exception e) {
        // Failures are dropped without notice when no listener is set.
        if (listener != null) {
            listener.onFail(e);
        }
    }

    public interface UserBlockListener {
        void onFail(Exception e);

        void onBlocked();

        void onUnBlock();
    }
}
