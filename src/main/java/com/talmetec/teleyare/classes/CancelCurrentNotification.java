/*
 * Cancels a subscription on the mobile API with a GET that carries a notification id and a
 * question id in the path, then reports the outcome to a caller's Listener. The three-argument
 * sendRequest stores the ids and the listener in fields, then calls sendRequest(), which builds a
 * Retrofit Api from the inherited client and queues the call. The asynchronous callback reads
 * those fields when the reply arrives and maps the status and result to onCenceled, onError or
 * onFail.
 */
package com.talmetec.teleyare.classes;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class CancelCurrentNotification extends Webservice {
    /**
     * These are path values for the request, and both stay 0 until the three-argument sendRequest
     * sets them.
     */
    private int notificationId;
    private long questionID;

    public CancelCurrentNotification(Context context) {
        super(context);
    }

    /**
     * The callback reads this field when it fires, not when the call is queued, so a later
     * sendRequest on the same instance also redirects replies that are still pending.
     */
    private Listener listener;

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);
        // Retrofit fills in the path, so ids 5 and 12 request cancelCurrentSubscription/5/12 under
        // the v0 mobile base URL.
        Call<Response> call = apiService.deleteAnswer(notificationId, questionID);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Status 200 reaches onCenceled or onError, and any other status is reported
                // through onFail.
                if (response.code() == 200) {

                    // A result that is neither SUCCESS nor ERROR is also reported through onFail.
                    if (response.body().getResult().equals(SUCCESS)) {

                        if (listener != null)
                            listener.onCenceled();

                    } else if (response.body().getResult().equals(ERROR)) {

                        if (listener != null)
                            listener.onError(response.body().getError());

                    } else if (listener != null) {
                        listener.onFail(new IllegalStateException("Unexpected result: " + response.body().getResult()));
                    }
                } else if (listener != null) {
                    listener.onFail(new IllegalStateException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // Retrofit calls this for network errors or when the reply cannot be read, and the
                // throwable is printed before it is passed on.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    public void sendRequest(int notifyId, long questionId, Listener listener) {
        this.notificationId = notifyId;
        this.listener = listener;
        this.questionID = questionId;
        sendRequest();
    }

    public interface Api {
        @GET("cancelCurrentSubscription/{notificationId}/{questionId}")
        Call<Response> deleteAnswer(@Path("notificationId") int notificationId, @Path("questionId") long questionId);

    }

    public class Response extends com.talmetec.teleyare.core.api.Response {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public interface Listener {
        void onCenceled();

        void onError(String message);

        void onFail(Throwable t);

    }
}
