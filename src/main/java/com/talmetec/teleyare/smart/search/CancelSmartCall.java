/*
 * Asks the server to cancel a smart call identified by a reference string, sent in the URL path of
 * a POST. The caller supplies the reference and a listener through the two-argument sendRequest,
 * which stores both and starts the asynchronous request; the response is mapped to one of the
 * listener's three callbacks or to none.
 */
package com.talmetec.teleyare.smart.search;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class CancelSmartCall extends Webservice {

    private String callReference;

    public interface Listener {
        void onFail(Throwable t);

        void onError(String error);

        void onSuccess();
    }

    private Listener listener;


    public CancelSmartCall(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);

        Call<CancelCallRequestResponse> mCall = apiService.cancelSmartCall(callReference);

        mCall.enqueue(new Callback<CancelCallRequestResponse>() {
            @Override
            public void onResponse(Call<CancelCallRequestResponse> call, Response<CancelCallRequestResponse> response) {
                // Only a 200 reply is inspected; any other status code, or a result that is
                // neither SUCCESS nor ERROR, ends without calling the listener.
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
            public void onFailure(Call<CancelCallRequestResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });

    }

    /**
     * Stores the reference and listener before starting the request, because the no-argument
     * sendRequest reads them from these fields.
     */
    public void sendRequest(String callReference, Listener listener) {
        this.callReference = callReference;
        this.listener = listener;
        sendRequest();

    }


    public interface Api {

        @POST("cancelSmartCall/{callReference}")
        Call<CancelCallRequestResponse> cancelSmartCall(@Path("callReference") String callReference);

    }


    public class CancelCallRequestResponse extends com.talmetec.teleyare.core.api.Response {

    }

}
