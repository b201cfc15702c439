/*
 * Fetches the country list from the mobile API and hands it to a Listener. sendRequest(Listener)
 * stores the listener and calls sendRequest(), which queues a GET for getCountriesList. The reply
 * is parsed into CountryResponse, whose data Model wraps the list. With status 200, SUCCESS with
 * non-null data calls onSuccess with that list, ERROR passes the error text to the inherited error
 * method and then to onError, and transport failures reach onFail.
 */
package com.talmetec.teleyare.classes;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.models.CountryModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

public class GetCountries extends Webservice {
    private Listener listener;

    public GetCountries(Context context) {
        super(context);
        // Gives the base class the fully qualified class name as its log prefix.
        setLogPrefix(getClass().getName());
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);
        Call<CountryResponse> mCall = apiService.getCountriesList();

        mCall.enqueue(new Callback<CountryResponse>() {
            @Override
            public void onResponse(Call<CountryResponse> call, Response<CountryResponse> response) {
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {

                        // When data is null, a SUCCESS reply produces no callback at all.
                        if (response.body().getData() != null) {

                            if (listener != null)
                                listener.onSuccess(response.body().getData().getContries());

                        }

                    } else if (response.body().getResult().equals(ERROR)) {

                        error(response.body().getError());

                        if (listener != null)
                            listener.onError(response.body().getError());

                    }
                }
            }

            @Override
            public void onFailure(Call<CountryResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    public void sendRequest(Listener listener) {
        this.listener = listener;
        sendRequest();
    }

    public interface Api {
        @GET("getCountriesList")
        Call<CountryResponse> getCountriesList();
    }

    public interface Listener {
        void onSuccess(ArrayList<CountryModel> countries);

        void onError(String message);

        void onFail(Throwable t);

    }

    public class CountryResponse extends com.talmetec.teleyare.core.api.Response {

        private Model data;

        public Model getData() {
            return data;
        }

        public void setData(Model data) {
            this.data = data;
        }
    }

    /**
     * Wraps the country list that the data field of CountryResponse carries.
     */
    public class Model {
        private ArrayList<CountryModel> contries;

        public ArrayList<CountryModel> getContries() {
            return contries;
        }

        public void setContries(ArrayList<CountryModel> contries) {
            this.contries = contries;
        }
    }
}
