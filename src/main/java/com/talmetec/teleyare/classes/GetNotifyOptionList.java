/*
 * Loads the current subscriptions as NotifyOptionModel options from the mobile API and delivers
 * them to a Listener. sendRequest(Listener) stores the listener and calls sendRequest(), which
 * queues a GET for getCurrentSubscriptions. With status 200, a SUCCESS result with non-null data
 * calls onSuccess with the subscriptions list. Any other result calls onError with the server's
 * error text, and transport failures reach onFail.
 */
package com.talmetec.teleyare.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.models.NotifyOptionModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

public class GetNotifyOptionList extends Webservice {

    private Listener listener;

    public GetNotifyOptionList(Context context) {
        // Passes the application context rather than the given one, so the base class receives a
        // context that is not the caller's screen.
        super(context.getApplicationContext());
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);
        Call<NotifyResponse> mCall = apiService.getCurrentSubscriptions();

        mCall.enqueue(new Callback<NotifyResponse>() {
            @Override
            public void onResponse(Call<NotifyResponse> call, Response<NotifyResponse> response) {
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {

                        if (response.body().getData() != null) {

                            ArrayList<NotifyOptionModel> notifies = response.body().getData().getSubscriptions();

                            if (listener != null) listener.onSuccess(notifies);

                        }

                    } else {

                        // Any result other than SUCCESS lands here, so unexpected result values
                        // are also reported through onError.
                        if (listener != null) listener.onError(response.body().getError());

                    }
                }
            }

            @Override
            public void onFailure(Call<NotifyResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) listener.onFail(t);
            }
        });
    }

    public void sendRequest(Listener listener) {
        this.listener = listener;
        sendRequest();
    }

    public interface Api {
        @GET("getCurrentSubscriptions")
        Call<NotifyResponse> getCurrentSubscriptions();
    }

    public interface Listener {
        void onSuccess(ArrayList<NotifyOptionModel> notifyOptions);

        void onError(String message);

        void onFail(Throwable t);

    }

    public class NotifyResponse extends com.talmetec.teleyare.core.api.Response {

        /**
         * Gson fills this from the JSON key data, and when that key is absent it stays null and a
         * SUCCESS reply produces no callback.
         */
        @SerializedName("data")
        private Model data;

        public Model getData() {
            return data;
        }

        public void setData(Model data) {
            this.data = data;
        }
    }

    public class Model {
        /**
         * The field is public as well as exposed through accessors, and it holds the list that
         * onSuccess receives, passed on without copying.
         */
        public ArrayList<NotifyOptionModel> subscriptions;

        public ArrayList<NotifyOptionModel> getSubscriptions() {
            return subscriptions;
        }

        public void setSubscriptions(ArrayList<NotifyOptionModel> subscriptions) {
            this.subscriptions = subscriptions;
        }
    }
}
