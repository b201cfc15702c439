/*
 * Requests XMPP connection details from the getConnectionInfo web service, stores them in Social
 * and starts MessagingService. The constructor sends the request at once. No request is sent when
 * there is no token or in guest mode, and then no listener callback ever fires. On a response it
 * stores host, user, password and port, calls onReceivedAuthenticationData, and, if the stored
 * port is not empty, starts the service and calls onStartService.
 */
package com.talmetec.teleyare.messaging.classes.connection;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.services.MessagingService;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends ModuleWebservice implements
        ModuleWebservice.ModuleWebserviceListener{

    private Social social;
    private Context context;
    private LoginListener listener;

    public Login(Context context, LoginListener listener){
        super(context);
        this.context = context;
        social = Social.getInstance(context);
        this.listener = listener;
        sendRequest();
    }

    private void sendRequest() {
        if (social.getToken() == null || social.isGuestMode())
            return;
        final ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("data", null));
        this.setUrl(G.BASE_URL_MOBILE_API_v1 + "getConnectionInfo");
        this.setParameters(params);
        this.setOnModuleWebserviceListener(this);
        this.setMethod(METHOD_GET);
        request();
    }

    private void startService(){
        Intent intent = new Intent(context, MessagingService.class);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        context.startService(intent);
    }

    @Override
    public void onDataReceive(String Data, boolean isFromCache) {
        // the response carries the XMPP credentials, so its content is not logged
        Log.i("messaging", "login data received");
        try {
            // If a key is missing, getString throws after the setters above it have already run,
            // so Social can hold some new values next to old ones before onFail is called.
            JSONObject response = new JSONObject(Data);
            social.setXmppHost(response.getString("host"));
            social.setXmppUserName(response.getString("user"));
            social.setXmppPassword(response.getString("password"));
            social.setXmppPort(response.getString("port"));
            if(listener != null) listener.onReceivedAuthenticationData();
            // Reads the port back from Social. For example, a response with port "" still stores
            // the credentials and calls onReceivedAuthenticationData, but the service is not
            // started.
            if (!social.getXmppPort().equals("")){
                startService();
                if(listener != null) listener.onStartService();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if(listener != null) listener.onFail();
        }
    }

    @Override
    public void onFail(Exception e) {
        e.printStackTrace();
        if(listener != null) listener.onFail();
    }

    public interface LoginListener{
        void onFail();
        void onStartService();
        void onReceivedAuthenticationData();
    }

}
