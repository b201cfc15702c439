/*
 * Loads the list of subscription types for a mode title from the v0 mobile API and hands it to a
 * Listener. sendRequest(String, Listener) stores the listener and title, then the no-argument
 * sendRequest builds the GetSubscriptionTypes/{modeTitle} call and enqueues it. Results arrive
 * asynchronously: onSuccess gets the data list, onError gets the server message, and onFail gets
 * transport failures. Each element is a SubscriptionTypeModel, the type SubscriptionAdapter
 * renders.
 */
package com.talmetec.teleyare.classes.subscription;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetSubscriptionTypes extends Webservice {

    private Listener listener;
    private String modeTitle;

    public GetSubscriptionTypes(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);

        Api apiService =
                getClient().create(Api.class);
        Call<Response> call = apiService.getSubscriptionTypes(
                getModeTitle()
        );
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Non-200 responses, and results other than SUCCESS and ERROR, call no listener
                // method.
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {
                        // The data is passed on without a null check, so onSuccess can receive
                        // null when the body carries no data field.
                        ArrayList<SubscriptionTypeModel> sList = response.body().getData();
                        if (listener != null)
                            listener.onSuccess(sList);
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

    public String getModeTitle() {
        return modeTitle;
    }

    public void setModeTitle(String modeTitle) {
        this.modeTitle = modeTitle;
    }

    /**
     * Both fields must be set before sendRequest(), which reads them. The callback reads the
     * listener field again on arrival, so reusing this object while a request is pending routes
     * that result to the newer listener.
     */
    public void sendRequest(String t, Listener listener) {
        this.listener = listener;
        setModeTitle(t);
        sendRequest();
    }

    public interface Api {
        @GET("GetSubscriptionTypes/{modeTitle}")
        Call<GetSubscriptionTypes.Response> getSubscriptionTypes(@Path("modeTitle") String modeTitle);
    }

    /**
     * The response body's data is a JSON array of SubscriptionTypeModel entries.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
        public ArrayList<SubscriptionTypeModel> data;

        public ArrayList<SubscriptionTypeModel> getData() {
            return data;
        }

        public void setData(ArrayList<SubscriptionTypeModel> data) {
            this.data = data;
        }
    }

    public interface Listener {
        void onSuccess(ArrayList<SubscriptionTypeModel> sList);

        void onError(String s);

        void onFail(Throwable t);
    }
}
