/*
 * Lets an expert take up a customer's callback request by calling takeCallback on the v1 mobile
 * API with the request's numeric ID in the path. The two-argument sendRequest stores the ID and
 * listener and then calls the no-argument form, which reads the ID back, so the ID must be set
 * first when the setter is used directly. Outcomes arrive asynchronously through Listener:
 * onSuccess for result SUCCESS, onError with the server's text for ERROR, and onFail when the call
 * itself fails.
 */
package com.talmetec.teleyare.classes.expert.call;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class ExpertStartCall extends Webservice {

    /**
     * Defaults to 0 until set, and 0 would be sent as is.
     */
    private int callbackRequestID;
    private Listener listener;

    public ExpertStartCall(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v1);
        Api apiService = getClient().create(Api.class);

        // The int becomes a path segment, so ID 42 requests takeCallback/42.
        Call<Response> call = apiService.takeCallback(getCallbackRequestID());
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Responses other than 200, and results other than SUCCESS or ERROR, reach no
                // listener method.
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

    public void sendRequest(int callbackRequestId, Listener listener) {
        setCallbackRequestID(callbackRequestId);

        this.listener = listener;
        sendRequest();
    }

    public int getCallbackRequestID() {
        return callbackRequestID;
    }

    public void setCallbackRequestID(int callbackRequestID) {
        this.callbackRequestID = callbackRequestID;
    }

    public interface Api {
        @GET("takeCallback/{callbackRequestID}")
        Call<Response> takeCallback(@Path("callbackRequestID") int callbackRequestID);
    }

    public class Response extends com.talmetec.teleyare.core.api.Response {
    }

    public interface Listener {
        void onSuccess();

        void onError(String error);

        void onFail(Throwable throwable);
    }

}
