/*
 * Starts a call between a customer and an expert through Retrofit, as an alternative to the
 * ModuleWebservice version. The four-argument sendRequest stores the UUIDs, category, the language
 * from Social and the client title in fields, then calls the no-argument sendRequest. That method
 * reads those fields through getters, so callers using it directly must set every field first. The
 * reply is dispatched on result and error key to a CallRequestListener, and every callback is
 * skipped when no listener is set.
 */
package com.talmetec.teleyare.logic.webservice;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.logic.Social;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class CallRequest extends Webservice {

    /**
     * Matched case-sensitively against the reply's error, unlike the lowercase comparison in
     * CallRequestWebserviceOld.
     */
    public static final String ERROR_CREDIT_IS_NOT_ENOUGH = "CUSTOMER_CREDIT_IS_LOW";
    private static final String ERROR_CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM = "CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM";
    private String customerUuid;
    private String expertUuid;
    private String language;
    private String categoryId;
    private String clientTitle;
    /**
     * Set only by the four-argument sendRequest and read inside the async callback, so a later
     * call on the same instance replaces it.
     */
    private CallRequest.CallRequestListener listener;

    public CallRequest(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);
        // Retrofit rejects null @Path values, so a missing category is sent as an empty segment
        // instead.
        String categoryId = "";
        if (getCategoryId() != null)
            categoryId = getCategoryId();
        // "PREPAID" is always passed as the last path segment.
        Call<CallRequestResponse> mCall = apiService.startCall(getCustomerUuid(), getExpertUuid(), categoryId,
                getLanguage(), getClientTitle(), "PREPAID");
        mCall.enqueue(new Callback<CallRequestResponse>() {
            @Override
            public void onResponse(Call<CallRequestResponse> call, Response<CallRequestResponse> response) {
                // Only HTTP 200 is examined; any other code is reported through onFail. A result
                // that is neither SUCCESS nor ERROR is also reported through onFail.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(com.talmetec.teleyare.core.api.Webservice.SUCCESS)) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (response.body().getResult().equals(com.talmetec.teleyare.core.api.Webservice.ERROR)) {
                        // Both credit keys lead to the credit callback. For example,
                        // "CUSTOMER_CREDIT_IS_LOW" goes there, while "customer_credit_is_low"
                        // falls through to onWebServiceError.
                        if (response.body().getError().equals(ERROR_CREDIT_IS_NOT_ENOUGH) ||
                                response.body().getError().equals(ERROR_CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM)) {
                            if (listener != null) {
                                listener.onWebServiceErrorCreditIsNotEnough(getExpertUuid(), response.body().getError());
                            }
                        } else {
                            if (listener != null) {
                                listener.onWebServiceError(getExpertUuid(), response.body().getError());
                            }
                        }
                    } else if (listener != null) {
                        listener.onFail(new IllegalStateException("Unexpected result: " + response.body().getResult()));
                    }
                } else if (listener != null) {
                    listener.onFail(new IllegalStateException("Unexpected HTTP status: " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CallRequestResponse> call, Throwable t) {
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    /**
     * Fills every field the no-argument sendRequest reads, then sends. The language always comes
     * from Social, and the client title always from G.
     */
    public void sendRequest(String customerUuid, String expertUuid, String categoryId, CallRequestListener listener) {
        setCustomerUuid(customerUuid);
        setExpertUuid(expertUuid);
        setCategoryId(categoryId);
        setLanguage(Social.getInstance(getContext()).getLanguage());
        setClientTitle(G.CLIENT_TITLE);
        this.listener = listener;
        sendRequest();
    }

    public String getExpertUuid() {
        return expertUuid;
    }

    public void setExpertUuid(String expertUuid) {
        this.expertUuid = expertUuid;
    }

    public String getCustomerUuid() {
        return customerUuid;
    }

    public void setCustomerUuid(String customerUuid) {
        this.customerUuid = customerUuid;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getClientTitle() {
        return clientTitle;
    }

    public void setClientTitle(String clientTitle) {
        this.clientTitle = clientTitle;
    }

    public interface Api {
        /**
         * Each argument becomes one path segment, for example
         * startCall/c1/e1/5/fa/<client>/PREPAID relative to the mobile v0 base URL.
         */
        @GET("startCall/{customerUuid}/{expertUuid}/{categoryId}/{language}/{client}/{prepaid}")
        Call<CallRequestResponse> startCall(
                @Path("customerUuid") String customerUuid,
                @Path("expertUuid") String expertUuid,
                @Path("categoryId") String categoryId,
                @Path("language") String language,
                @Path("client") String client,
                @Path("prepaid") String prepaid
        );
    }

    public interface CallRequestListener {
        void onSuccess();

        void onWebServiceError(String expertUuid, String errorKey);

        void onWebServiceErrorCreditIsNotEnough(String expertUuid, String errorKey);

        void onFail(Throwable exception);
    }

    /**
     * Inner (non-static) response type whose result and error values come from the shared Response
     * base class.
     */
    public class CallRequestResponse extends com.talmetec.teleyare.core.api.Response {
    }

}
