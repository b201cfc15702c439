/*
 * Posts a rating and comment for a finished call to the v2 mobile API and reports the outcome to a
 * listener. The seven-argument sendRequest stores the customer, expert, message, call log id, rate
 * and anonymity flag in fields, then runs the no-argument form, which reads them back into a
 * string map sent as query parameters of a POST. The reply is sorted into success, a server error
 * message or a transport failure.
 */
package com.talmetec.teleyare.classes.expert.comment;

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

public class PostCallComment extends Webservice {

    private Listener listener;

    private String customerUuid;
    private String expertUuid;
    private String commentMessage;
    private String callLogId;
    private int rate;
    /**
     * Passed through unchanged, so the server receives whatever string the caller gives.
     */
    private String anonymously;

    public PostCallComment(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Api apiService = getClient().create(Api.class);
        Map<String, String> data = new HashMap<>();
        data.put("customerUserUuid", getCustomerUuid());
        data.put("expertUserUuid", getExpertUuid());
        data.put("comment", getCommentMessage());
        // The int rate becomes text for the string map; for example, a rate of 4 is sent as "4".
        data.put("rate", "" + getRate());
        data.put("anonymously", anonymously);
        data.put("callLogID", getCallLogId());

        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("data", new Gson().toJson(data));
        // The parameters travel through @QueryMap, so each key of the map becomes a query
        // parameter on the POST url rather than part of a body.
        Call<PostCallCommentResponse> call = apiService.addExpertCallComment(data);
        call.enqueue(new Callback<PostCallCommentResponse>() {
            @Override
            public void onResponse(Call<PostCallCommentResponse> call, Response<PostCallCommentResponse> response) {
                // Only an HTTP 200 whose result is SUCCESS or ERROR reaches the listener; any
                // other reply gets no callback.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null)
                            listener.onSuccess();
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<PostCallCommentResponse> call, Throwable t) {
                // Failures are printed as well as forwarded, so they show in the log even when no
                // listener is set.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);

            }
        });
    }

    /**
     * Fields are set before sendRequest reads them; the listener is also a field read on reply, so
     * starting a second post before the first replies sends both outcomes to the newer listener.
     */
    public void sendRequest(String customerUuid, String expertUuid, String commentMessage, String callLogId, int rate, String anonymous, Listener listener) {
        setCustomerUuid(customerUuid);
        setExpertUuid(expertUuid);
        setCommentMessage(commentMessage);
        setCallLogId(callLogId);
        setRate(rate);
        this.anonymously = anonymous;
        this.listener = listener;
        sendRequest();
    }

    public interface Listener {
        void onSuccess();

        void onFail(Throwable t);

        void onError(String errorMessage);
    }

    public interface Api {
        @POST("addExpertCallComment")
        Call<PostCallCommentResponse> addExpertCallComment(@QueryMap Map<String, String> data);

    }

    public String getCustomerUuid() {
        return customerUuid;
    }

    public void setCustomerUuid(String customerUuid) {
        this.customerUuid = customerUuid;
    }

    public String getExpertUuid() {
        return expertUuid;
    }

    public void setExpertUuid(String expertUuid) {
        this.expertUuid = expertUuid;
    }

    public String getCommentMessage() {
        return commentMessage;
    }

    public void setCommentMessage(String commentMessage) {
        this.commentMessage = commentMessage;
    }

    public String getCallLogId() {
        return callLogId;
    }

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public class PostCallCommentResponse extends com.talmetec.teleyare.core.api.Response {

    }
}
