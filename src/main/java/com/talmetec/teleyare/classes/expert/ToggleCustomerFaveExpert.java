/*
 * Flips whether a customer has an expert among their favourites by calling
 * toggleCustomerFaveExpert on the v2 mobile API, with both UUIDs as path segments. The server
 * decides the new state and names it in the response's data string, which the callback maps to
 * onFaved or onUnFaved. The three-argument sendRequest stores the UUIDs and listener before the
 * no-argument form reads them, so a caller using the setters must set both UUIDs first.
 */
package com.talmetec.teleyare.classes.expert;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class ToggleCustomerFaveExpert extends Webservice {

    private String expertUuid;
    private Listener listener;
    private String userUuid;

    public ToggleCustomerFaveExpert(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Api apiService = getClient().create(Api.class);

        // Expert UUID goes first and user UUID second, matching the path template; swapping them
        // would address a different pair.
        Call<Response> call = apiService.toggleCustomerFaveExpert(
                getExpertUuid(), getUserUuid()
        );
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Only status 200 is handled; any other code leaves the listener uncalled.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        // Matching is exact and case-sensitive, so a successful result with any
                        // other data value calls no listener method.
                        if (response.body().getData().equals("Faved")) {
                            if (listener != null) {
                                listener.onFaved();
                            }
                        } else if (response.body().getData().equals("UnFaved")) {
                            if (listener != null) {
                                listener.onUnFaved();
                            }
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
                // The throwable is logged and then handed unchanged to onFail.
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    public void sendRequest(String expertUuid, String userUuid, Listener listener) {
        setExpertUuid(expertUuid);
        setUserUuid(userUuid);

        this.listener = listener;
        sendRequest();
    }

    public String getExpertUuid() {
        return expertUuid;
    }

    public void setExpertUuid(String expertUuid) {
        this.expertUuid = expertUuid;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public interface Api {
        @GET("toggleCustomerFaveExpert/{expertUuid}/{userUuid}")
        Call<Response> toggleCustomerFaveExpert(@Path("expertUuid") String expertUuid,
                                               @Path("userUuid") String userUuid);
    }

    /**
     * Extends the shared response type with the data field, which holds the state after the
     * toggle, "Faved" or "UnFaved".
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
        public String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }

    public interface Listener {
        void onFaved();

        void onUnFaved();

        void onError(String error);

        void onFail(Throwable throwable);
    }

}
