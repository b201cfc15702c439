/*
 * Sends a subscription title, together with the fixed client value ANDROID, to the
 * checkSubscription endpoint of the v0 mobile API. It reports a bare success, the server error
 * message, or a transport failure to a Listener. sendRequest(String, Listener) stores the title
 * and listener before the no-argument sendRequest builds and enqueues the Retrofit call. Only the
 * result and error fields of the response are read.
 */
package com.talmetec.teleyare.classes.subscription;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class CheckSubscription extends Webservice {

    private Listener listener;
    private String titleSubscribe;

    public CheckSubscription(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);

        Api apiService =
                getClient().create(Api.class);
        // The client segment is hard-coded, so the path becomes checkSubscription/{title}/ANDROID.
        // A null title makes Retrofit throw here, before anything is enqueued.
        Call<Response> call = apiService.checkSubscription(
                getTitleSubscribe(),
                "ANDROID"
        );
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Only status 200 is inspected. Other codes, and results other than SUCCESS and
                // ERROR, call no listener method.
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
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /**
     * The title and listener are stored before delegating, because sendRequest() and the later
     * callback read them from fields. A second call made while a request is pending redirects that
     * earlier result to the new listener.
     */
    public void sendRequest(String TitleSubscribe,
                             Listener listener) {
        setTitleSubscribe(TitleSubscribe);
        this.listener = listener;
        sendRequest();
    }

    public interface Api {
        @GET("checkSubscription/{titleSubscribe}/{client}")
        Call<Response> checkSubscription(@Path("titleSubscribe") String modeTitle,
                                         @Path("client") String client);
    }

    /**
     * Adds no fields; the result and error values come from the shared base response class.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
    }

    public interface Listener {
        void onSuccess();

        void onError(String s);

        void onFail(Throwable t);
    }

    public String getTitleSubscribe() {
        return titleSubscribe;
    }

    public void setTitleSubscribe(String titleSubscribe) {
        this.titleSubscribe = titleSubscribe;
    }
}
