/*
 * Creates a callback request on the v1 mobile API from a user to an expert, with a category, a
 * message and a call time, plus fixed values for language, client, pay model, model and expiry.
 * The six-argument sendRequest stores the variable values and the listener, then the override
 * builds the path from the getters and enqueues it. The answer goes to onSuccess, to
 * onNotEnoughCredit when the error code is RESERVE_NOT_ENOUGH_CREDIT, to onError for other errors,
 * and to onFail for transport failures.
 */
package com.talmetec.teleyare.classes.expert.callback;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.helper.Helper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class SendRequestCallback extends Webservice {
    /**
     * The server error text is compared with this code to choose onNotEnoughCredit over onError.
     */
    public static String RESERVE_NOT_ENOUGH_CREDIT = "RESERVE_NOT_ENOUGH_CREDIT";
    /**
     * These five values are sent as fixed path segments on every request, and no setter changes
     * them.
     */
    private String language = "fa";
    private String client = "ANDROID";
    private String clientPayModel = "prepaid";
    private String model = "callback";
    private String expireAt = "1917820800";
    private int catID = 0;
    /**
     * These start as empty strings or 0 until the six-argument sendRequest or the setters replace
     * them.
     */
    private String expertUUID = "";
    private String userUUID = "";
    private String message = "";
    private String callTime = "";
    private Listener listener;

    public SendRequestCallback(Context mContext) {
        super(mContext);
    }

    public void sendRequest(String userUuid, String expertUuid, int catID, String message, String callTime, Listener listener) {
        setUserUUID(userUuid);
        setExpertUUID(expertUuid);
        setCatID(catID);
        setMessage(message);
        setCallTime(callTime);
        this.listener = listener;

        sendRequest();
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v1);
        Api apiService = getClient().create(Api.class);
        // Every non-digit character is removed from the call time before parsing; for example,
        // "09:30" becomes "0930" and then 930. The (?U) flag makes \D follow Unicode digit rules,
        // and parseInt also accepts non-ASCII digits. A time with no digits, or one whose digits
        // exceed the int range, throws NumberFormatException here, before any request is sent or
        // any listener is called.
        Call<Response> call = apiService.requestCallback(getUserUUID(), getExpertUUID(), getCatID(),
                language, client, clientPayModel, model, expireAt, getMessage(),
                Integer.parseInt(getCallTime().replaceAll("(?U)\\D+", "")));
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        // Error codes are told apart by exact string match, so any other error
                        // text goes to onError.
                        if (response.body().getError().equals(RESERVE_NOT_ENOUGH_CREDIT)) {
                            if (listener != null) {
                                listener.onNotEnoughCredit(response.body().getError(), response.body().getAmount());
                            }
                        } else {
                            if (listener != null) {
                                listener.onError(response.body().getError());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    public int getCatID() {
        return catID;
    }

    public void setCatID(int catID) {
        this.catID = catID;
    }

    public String getExpertUUID() {
        return expertUUID;
    }

    public void setExpertUUID(String expertUUID) {
        this.expertUUID = expertUUID;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    /**
     * Returns the stored message passed through Helper.urlEncoder, since the message travels as a
     * path segment; the field itself keeps the raw text.
     */
    public String getMessage() {
        return Helper.urlEncoder(message);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    public interface Api {
        /**
         * Segments are filled in the order shown, and sendRequest passes its arguments in that
         * same order, so adding or moving a segment means changing both places.
         */
        @GET("requestCallback/{userUuid}/{expertUuid}/{catId}/{language}/{client}/{clientPayModel}" +
                "/{model}/{expireAt}/{message}/{callTime}")
        Call<Response> requestCallback(@Path(value = "userUuid") String userUuid,
                                       @Path(value = "expertUuid") String expertUuid,
                                       @Path(value = "catId") int catId,
                                       @Path(value = "language") String language,
                                       @Path(value = "client") String client,
                                       @Path(value = "clientPayModel") String clientPayModel,
                                       @Path(value = "model") String model,
                                       @Path(value = "expireAt") String expireAt,
                                       @Path(value = "message") String message,
                                       @Path(value = "callTime") int callTime);
    }

    public interface Listener {
        void onSuccess();

        void onError(String error);

        void onFail(Throwable t);

        void onNotEnoughCredit(String error, String amount);
    }

    /**
     * The standard envelope (result, error) plus amount. The amount is read only for the
     * not-enough-credit error.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
        /**
         * The amount text is passed to onNotEnoughCredit as received, without parsing.
         */
        @SerializedName("amount")
        private String amount;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }
    }
}
