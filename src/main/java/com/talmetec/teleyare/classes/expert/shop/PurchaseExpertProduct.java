/*
 * Buys a named product from an expert by requesting
 * purchaseExpertProduct/{expertNumber}/{productName} from the constructor, then routes the JSON
 * reply to at most one listener method. onDataReceive logs the raw reply and hands it to fromJson.
 * fromJson reads "result" and, for ERROR, compares the "error" code with the two public constants.
 * JSON parse errors and transport failures both reach onFail.
 */
package com.talmetec.teleyare.classes.expert.shop;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseExpertProduct extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener {

    /**
     * Error codes compared by value with equals, so they must match the server's "error" text
     * exactly.
     */
    public static String NOT_ENOUGH_CREDIT = "NOT_ENOUGH_CREDIT";
    public static String PRODUCT_FINISHED = "PRODUCT_FINISHED";

    private int expertNumber;
    private String productName;
    private PurchaseExpertProductListener listener;

    public interface PurchaseExpertProductListener {
        public void onSuccess();

        public void onNotEnoughCredit(String error, int neededCredit);

        public void onError(String error);

        public void onFail(Exception e);
    }

    public PurchaseExpertProduct(Context context, int expertNumber, String productName, PurchaseExpertProductListener listener) {
        super(context);

        this.expertNumber = expertNumber;
        this.productName = productName;
        this.listener = listener;

        sendRequest();
    }

    private void sendRequest() {
        ArrayList<NameValuePair> parameters = new ArrayList<NameValuePair>();

        // The parameter list stays empty and both identifiers travel in the URL path, e.g. expert
        // 12 and product "gold" give .../purchaseExpertProduct/12/gold.
        setUrl(G.BASE_URL_COMMON_API_v1 + "purchaseExpertProduct/" + expertNumber + "/" + productName);
        setParameters(parameters);
        setOnModuleWebserviceListener(this);
        setMethod(6574);

        request();
    }

    /**
     * Maps the response to a single callback. An ERROR with a code other than the two known ones
     * goes to onError with the code as the message. For NOT_ENOUGH_CREDIT, a missing "needed_credit" key throws here and
     * ends in onFail instead.
     */
    private void fromJson(String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            String result = jsonObject.getString("result");

            // A result other than SUCCESS or ERROR reaches no callback.
            if (result.equals("SUCCESS")) {
                if (listener != null) {
                    listener.onSuccess();
                }

            } else if (result.equals("ERROR")) {
                // PRODUCT_FINISHED and the fallback branch both end in onError with the raw code,
                // so a caller tells them apart by comparing the string with PRODUCT_FINISHED.
                if (jsonObject.getString("error").equals(PRODUCT_FINISHED)) {
                    if (listener != null)
                        listener.onError(jsonObject.getString("error"));
                } else if (jsonObject.getString("error").equals(NOT_ENOUGH_CREDIT)) {
                    // The code string is passed along with the credit figure, e.g.
                    // {"result":"ERROR","error":"NOT_ENOUGH_CREDIT","needed_credit":500} calls
                    // onNotEnoughCredit("NOT_ENOUGH_CREDIT", 500).
                    if (listener != null)
                        listener.onNotEnoughCredit(jsonObject.getString("error"), jsonObject.getInt("needed_credit"));
                } else {
                    if (listener != null)
                        listener.onError(jsonObject.getString("error"));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();

            onFail(e);
        }
    }

    @Override
    public void onDataReceive(String data, boolean getFromCache) {
        Log.i("shop", "PurchaseExpertProduct response = " + data);

        fromJson(data);
    }

    @Override
    public void onFail(Exception exception) {
        exception.printStackTrace();

        if (listener != null)
            listener.onFail(exception);
    }

}
