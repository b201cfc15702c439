/*
 * Retrieves a list of FeaturesModel entries from the v1 mobile API for a Listener.
 * sendRequest(Listener) stores the listener and calls sendRequest(), which queues a GET for
 * getOtherFeatures and parses the reply into FeatureResponse, whose data Model carries the list.
 * With status 200, SUCCESS with non-null data calls onSuccess and any other result calls onError
 * with the error text, while transport failures reach onFail.
 */
package com.talmetec.teleyare.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.models.FeaturesModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

public class GetOtherFeather extends Webservice {

    private Listener listener;

    public GetOtherFeather(Context context) {
        // Hands the base class the application context instead of the caller's context.
        super(context.getApplicationContext());
    }

    @Override
    public void sendRequest() {
        // Uses the v1 mobile base URL, so the request resolves to getOtherFeatures under that
        // address.
        setBaseUrl(G.BASE_URL_MOBILE_API_v1);
        Api apiService = getClient().create(Api.class);
        Call<FeatureResponse> mCall = apiService.getOtherFeatures();

        mCall.enqueue(new Callback<FeatureResponse>() {
            @Override
            public void onResponse(Call<FeatureResponse> call, Response<FeatureResponse> response) {
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {

                        // A SUCCESS reply whose data key is missing or null ends here with no
                        // listener call.
                        if (response.body().getData() != null) {

                            ArrayList<FeaturesModel> features = response.body().getData().getFeatures();

                            if (listener != null) listener.onSuccess(features);

                        }

                    } else {

                        if (listener != null) listener.onError(response.body().getError());

                    }
                }
            }

            @Override
            public void onFailure(Call<FeatureResponse> call, Throwable t) {
                t.printStackTrace();
                // Retrofit reports network errors and unreadable replies here, and the stack trace
                // is printed before the listener sees it.
                if (listener != null) listener.onFail(t);
            }
        });
    }

    public void sendRequest(Listener listener) {
        this.listener = listener;
        sendRequest();
    }

    public interface Api {
        @GET("getOtherFeatures")
        Call<FeatureResponse> getOtherFeatures();
    }

    public interface Listener {
        void onSuccess(ArrayList<FeaturesModel> features);

        void onError(String message);

        void onFail(Throwable t);

    }

    public class FeatureResponse extends com.talmetec.teleyare.core.api.Response {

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
        public ArrayList<FeaturesModel> features;

        public ArrayList<FeaturesModel> getFeatures() {
            return features;
        }

        public void setFeatures(ArrayList<FeaturesModel> features) {
            this.features = features;
        }
    }
}
