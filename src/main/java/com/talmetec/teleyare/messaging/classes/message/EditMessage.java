/*
 * Sends edited text for one server message id through a Retrofit GET call and reports the outcome
 * to a listener. Callers use sendRequest with an id, message and listener; it stores the three
 * values and then runs the no-argument sendRequest. That method points the client at the mobile
 * API base URL, enqueues the call and maps the reply in the Retrofit callback. The parsed body is
 * the shared Response type, whose result field selects between onEdited and onError.
 */
package com.talmetec.teleyare.messaging.classes.message;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class EditMessage extends Webservice {

    /**
     * Read through its getter by sendRequest, so it must be set before the call is built.
     */
    private long serverMessageId;
    private String message;
    private Listener listener;

    public EditMessage(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v1);
        Api apiService = getClient().create(Api.class);
        Call<Response> call = apiService.editMessage(getServerMessageId(), getMessage());

        // enqueue runs the call asynchronously; on Android, Retrofit delivers these callbacks on
        // the main thread by default.
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Only HTTP 200 is parsed. Any other status code is reported through onFail.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(Webservice.SUCCESS)) {
                        // A result other than SUCCESS or ERROR is reported through onFail.
                        if (listener != null)
                            listener.onEdited();
                    } else if (response.body().getResult().equals(Webservice.ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    } else if (listener != null) {
                        listener.onFail(new IllegalStateException("Unexpected result: " + response.body().getResult()));
                    }
                } else if (listener != null) {
                    listener.onFail(new IllegalStateException("Unexpected status code: " + response.code()));
                }
            }

            // Transport failures, such as no connection or a body that cannot be converted, arrive
            // here rather than in onResponse.
            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }

    public void setServerMessageId(long serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    /**
     * This is the entry point for callers. The listener set here is the one the callbacks use, so
     * calling the no-argument sendRequest alone leaves every outcome unreported.
     */
    public void sendRequest(long serverMessageId, String message, Listener listener) {
        setServerMessageId(serverMessageId);
        setMessage(message);
        this.listener = listener;
        sendRequest();
    }

    /**
     * Both path values are substituted into the relative URL; with id 9 and the text hi, the path
     * becomes editMessage/9/hi.
     */
    public interface Api {

        /**
         * Retrofit percent-encodes the message text, including any slashes.
         */
        @GET("editMessage/{serverMessageId}/{message}")
        Call<Response> editMessage(@Path("serverMessageId") long serverMessageId,
                                   @Path("message") String message);

    }

    /**
     * An empty subclass that gives the call its type; result and error come from the parent
     * Response.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
    }

    public interface Listener {
        void onEdited();

        void onError(String message);

        void onFail(Throwable throwable);
    }


}
