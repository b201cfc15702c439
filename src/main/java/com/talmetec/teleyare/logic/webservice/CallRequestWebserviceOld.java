/*
 * Starts a call through ModuleWebservice with a GET URL built by string concatenation. The shorter
 * makeRequest takes the customer UUID from Social's stored user. The reply is parsed by hand and
 * dispatched to an OnCallRequestListener, with credit errors matched case-insensitively.
 */
package com.talmetec.teleyare.logic.webservice;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.module.ModuleWebservice;
import com.talmetec.teleyare.views.ViewManager;

import org.json.JSONException;
import org.json.JSONObject;

public class CallRequestWebserviceOld {
    /**
     * Compared against the lowercased error, while the constant below is compared against the
     * uppercased error.
     */
    public static final String ERROR_CREDIT_IS_NOT_ENOUGH = "customer_credit_is_low";
    private static final String ERROR_CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM = "CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM";
    private final Context mContext;

    public CallRequestWebserviceOld(Context context) {
        mContext = context;
    }

    public void makeRequest(String expertUUID, String categoryId, @NonNull final OnCallRequestListener callRequestListener) {
        // Uses the UUID of the user currently stored in Social as the customer.
        makeRequest(Social.getInstance(getBaseContext()).getUserUuid(), expertUUID, categoryId, callRequestListener);
    }

    public void makeRequest(String customerUuid, final String expertUUID, String categoryId, @NonNull final OnCallRequestListener callRequestListener) {
        ModuleWebservice module = new ModuleWebservice(mContext);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                // If parsing fails, or the result is neither ERROR nor SUCCESS, the fail callback
                // fires. An ERROR without an "error" key fires none.
                String status = "";
                JSONObject result = null;
                try {
                    result = new JSONObject(data);
                    status = result.getString("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                    callRequestListener.onFailRequest(e);
                    return;
                }
                if (status.equals("ERROR")) {
                    try {
                        if (result != null && result.has("error")) {
                            String error = result.getString("error");
                            // Case is normalised before comparing, so "Customer_Credit_Is_Low" and
                            // "customer_credit_is_lower_than_minimum" both reach the credit
                            // callback.
                            if (error.toLowerCase().equals(ERROR_CREDIT_IS_NOT_ENOUGH) || error.toUpperCase().equals(ERROR_CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM)) {
                                callRequestListener.onWebServiceErrorCreditIsNotEnough(expertUUID, error);
                            } else {
                                callRequestListener.onWebServiceError(expertUUID, error);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If reading "error" fails, the snackbar is hidden and no listener
                        // callback fires.
                        ViewManager.getInstance().hideCustomSnackBar();

                    }
                } else if (status.equals("SUCCESS")) {
                    callRequestListener.onSuccess();
                } else {
                    callRequestListener.onFailRequest(new IllegalStateException("Unexpected result: " + status));
                }
            }

            @Override
            public void onFail(Exception e) {
                callRequestListener.onFailRequest(e);
            }
        };
        // The category is concatenated directly, so a null categoryId becomes the text "null".
        // With customer c1, expert e1, category 5 and language fa, the path is
        // startCall/c1/e1/5/fa/<client>/PREPAID.
        module.setUrl(G.BASE_URL_MOBILE_API_v0 + "startCall/" + customerUuid + "/" + expertUUID + "/" + categoryId + "/" + Social.getInstance(getBaseContext()).getLanguage() + "/" + G.CLIENT_TITLE + "/PREPAID");
        module.setOnModuleWebserviceListener(listener);
        // request method code understood by ModuleWebservice
        module.setMethod(ModuleWebservice.METHOD_GET);
        module.request();
    }

    private Context getBaseContext() {
        return mContext;
    }

    public interface OnCallRequestListener {
        void onSuccess();

        void onWebServiceError(String expertUuid, String errorKey);

        void onWebServiceErrorCreditIsNotEnough(String expertUuid, String errorKey);

        void onFailRequest(Exception e);
    }

}
