/*
 * Fetches one expert's product list with a GET to getExpertProducts/{expertNumber} as soon as the
 * object is built, then turns the JSON reply into one call on the supplied listener. The reply's
 * "result" field picks the path: SUCCESS hands the whole reply text to ProductModel.fromJson,
 * ERROR passes on the "error" text, and a JSON parse error or a transport failure both end in
 * onFail.
 */
package com.talmetec.teleyare.classes.expert.shop;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.models.shop.ProductModel;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ExpertProductList extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener {

    private int expertNumber;
    private ExpertProductListListener listListener;

    public interface ExpertProductListListener {
        public void onSuccess(ArrayList<ProductModel> products);

        public void onError(String error);

        public void onFail(Exception e);
    }

    /**
     * The request is sent from the constructor, so the listener must be given here; the class has
     * no later setter for it.
     */
    public ExpertProductList(Context context, int expertNumber, ExpertProductListListener listListener) {
        super(context);

        this.expertNumber = expertNumber;
        this.listListener = listListener;

        sendRequest();
    }

    private void sendRequest() {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();


        setUrl(G.BASE_URL_COMMON_API_v1 + "getExpertProducts/" + expertNumber);
        setParameters(parameters);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_GET);

        request();
    }

    @Override
    public void onDataReceive(String data, boolean getFromCache) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String result = jsonObject.getString("result");

            // A result other than SUCCESS or ERROR reaches no callback at all, and a reply without
            // a "result" key throws and goes to onFail.
            if (result.equals("SUCCESS")) {
                if (listListener != null)
                    listListener.onSuccess(ProductModel.fromJson(data));

            } else if (result.equals("ERROR")) {
                if (listListener != null)
                    listListener.onError(jsonObject.getString("error"));
            }

        } catch (JSONException e) {
            e.printStackTrace();

            onFail(e);
        }
    }

    @Override
    public void onFail(Exception exception) {
        exception.printStackTrace();

        if (listListener != null) {
            listListener.onFail(exception);
        }
    }

}
