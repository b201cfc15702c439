/*
 * Sends one request to the addToReceiver endpoint of the v0 mobile API and reports the outcome to
 * a Listener. The five request values are kept in fields, put into a map, serialized with Gson
 * into one JSON string and sent as the single query parameter named data. The reply is routed
 * three ways: onSuccess for a SUCCESS result, onError with the server's message for an ERROR
 * result, and onFail for a non-200 status or a network failure.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class AddToReceiver extends Webservice {
    /**
     * Holds the most recent call; each send replaces it.
     */
    private Call<ReceiverResponse> call;
    /**
     * Set only by the six-argument sendRequest; while it is null, every result is dropped.
     */
    private Listener listener;
    private long categoryID;
    private String period;
    private String subject;
    private String notificationTypes;
    private long questionID;

    public AddToReceiver(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        // The base URL is set on every send, before the client is requested.
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);

        Api apiService = getClient().create(Api.class);
        Map<String, String> data = new HashMap<>();
        // IDs become decimal text through string concatenation, so a categoryID of 12 is sent as
        // "12"; an ID that was never set is sent as "0".
        data.put("categoryID", "" + getCategoryID());
        data.put("period", getPeriod());
        data.put("subject", getSubject());
        data.put("notificationTypes", getNotificationTypes());
        data.put("questionID", "" + getQuestionID());

        Map<String, String> arg = new HashMap<String, String>();
        // Example: the whole map becomes one JSON object such as {"categoryID":"12",...}, carried
        // in the data query parameter; because the map is a HashMap, the key order in that JSON is
        // not fixed.
        arg.put("data", new Gson().toJson(data));


        call = apiService.addToReceiver(arg);
        call.enqueue(new Callback<ReceiverResponse>() {
            @Override
            public void onResponse(Call<ReceiverResponse> call, Response<ReceiverResponse> response) {
                // response.body() is read only after a 200 status; a result that is neither
                // SUCCESS nor ERROR calls no listener method.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null) {
                            listener.onError(response.body().getError());
                        }

                    }
                } else if (listener != null) {
                    // A non-200 reply becomes an Exception whose message holds the status, for
                    // example "HTTP 500".
                    listener.onFail(new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ReceiverResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);

                }
            }
        });

    }

    /**
     * Stores every value and the listener before sending, so the no-argument sendRequest reads
     * them from the fields.
     */
    public void sendRequest(long categoryID, String period, String subject, String notificationTypes, long questionID, Listener listener) {
        setCategoryID(categoryID);
        setPeriod(period);
        setSubject(subject);
        setNotificationTypes(notificationTypes);
        setQuestionID(questionID);

        this.listener = listener;
        sendRequest();

    }

    public long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

    public long getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(long categoryID) {
        this.categoryID = categoryID;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNotificationTypes() {
        return notificationTypes;
    }

    public void setNotificationTypes(String notificationTypes) {
        this.notificationTypes = notificationTypes;
    }


    public interface Listener {
        void onSuccess();

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        @POST("addToReceiver")
        Call<ReceiverResponse> addToReceiver(@QueryMap Map<String, String> data);
    }

    /**
     * Adds nothing to the shared Response type; the result and error values come from that type.
     */
    public class ReceiverResponse extends com.talmetec.teleyare.core.api.Response {


    }
}
