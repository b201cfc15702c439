/*
 * Sends a checkout request for one card id to the v2 mobile API and reports success, an error
 * message or a failure to a Listener. sendRequest(cardId, listener) stores both and then calls
 * sendRequest(), which puts the id into the checkoutRequest path and enqueues the call.
 */
package com.talmetec.teleyare.classes.expert;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class SendExpertPonyRequest extends Webservice {
    private int cardId;
    private Listener listener;

    public SendExpertPonyRequest(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Api apiService = getClient().create(Api.class);
        Call<Response> call = apiService.sendExpertPonyRequest(getCardId());
        call.enqueue(new Callback<Response>() {
            // The inner class Response shadows retrofit2.Response, so the HTTP wrapper is written
            // with its full package here.
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // As in the card list request, a non-200 reply or a result that is neither SUCCESS
                // nor ERROR calls no listener method.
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

    public interface Api {
        @GET("checkoutRequest/{cardId}")
        Call<Response> sendExpertPonyRequest(@Path("cardId") int cardId);
    }

    /**
     * Adds nothing to the shared response type; success carries no payload, which is why onSuccess
     * takes no arguments.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
    }

    public interface Listener {
        void onSuccess();

        void onError(String message);

        void onFail(Throwable throwable);
    }

    /**
     * cardId defaults to 0 until set, so a bare sendRequest() made before this method would
     * request checkoutRequest/0.
     */
    public void sendRequest(int cardId, Listener listener) {
        setCardId(cardId);
        this.listener = listener;
        sendRequest();
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int cardId) {
        this.cardId = cardId;
    }
}
