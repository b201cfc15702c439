/*
 * Cancels one callback request, chosen by its numeric id, through the common v1 API.
 * sendRequest(int, Listener) stores the id and listener, then the override puts the id in the path
 * and enqueues the call. SUCCESS leads to onCallBackCanceled, ERROR to onError with the server
 * text, and a transport failure to onFail after the stack trace is printed.
 */
package com.talmetec.teleyare.classes.expert.callback;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class SendCancelRequestCallback extends Webservice {

    /**
     * The id starts at 0, so calling the no-argument sendRequest with no setter first sends
     * cancelCallbackRequest/0.
     */
    private int callbackRequestID = 0;
    private Listener listener;


    public SendCancelRequestCallback(Context mContext) {
        super(mContext);
    }

    public void sendRequest(int callbackRequestID, Listener listener) {
        setCallbackRequestID(callbackRequestID);
        this.listener = listener;

        sendRequest();
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_COMMON_API_v1);
        Api apiService = getClient().create(Api.class);
        Call<Response> call = apiService.cancelCallbackRequest(getCallbackRequestID());
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Any other status code, or a result other than SUCCESS or ERROR, reaches no
                // listener method.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null) {
                            listener.onCallBackCanceled();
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

    public int getCallbackRequestID() {
        return callbackRequestID;
    }

    public void setCallbackRequestID(int callbackRequestID) {
        this.callbackRequestID = callbackRequestID;
    }

    public interface Listener {
        void onCallBackCanceled();

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        @GET("cancelCallbackRequest/{callbackRequestID}")
        Call<Response> cancelCallbackRequest(@Path(value = "callbackRequestID") int callbackRequestID);
    }

    /**
     * An empty subclass of the base envelope, read only for its result and error fields.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
    }
}
