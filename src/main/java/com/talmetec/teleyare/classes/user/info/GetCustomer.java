/*
 * Fetches a customer's record by UUID from the v2 mobile API and hands the parsed CustomerModel to
 * a Listener. sendRequest(String, Listener) stores the UUID and listener in fields. The
 * no-argument sendRequest then builds the Retrofit Api, enqueues GET getCustomer/{userUuid} and
 * routes the reply to onSuccess, onError or onFail. A transport failure is also passed to the base
 * class's error method as text.
 */
package com.talmetec.teleyare.classes.user.info;

import android.content.Context;
import android.support.annotation.NonNull;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetCustomer extends Webservice {

    //
    // ─── INTERFACE LISTENER ─────────────────────────────────────────────────────────
    //
    public interface Listener {
        void onSuccess(CustomerModel customer);
        void onError(String message);
        void onFail(Throwable t);
    }
    //
    // ─── API INTERFACE ──────────────────────────────────────────────────────────────
    //
    public interface Api {
        /**
         * Retrofit substitutes userUuid into the path and rejects a null value when the call is
         * built.
         */
        @GET("getCustomer/{userUuid}")
        Call <CustomerResponse> getCustomer(@Path("userUuid") String userUuid);
    }



    public class CustomerResponse extends com.talmetec.teleyare.core.api.Response {
        /**
         * Public and unannotated, so Gson maps it from the JSON key data; a missing key leaves it
         * null.
         */
        public CustomerModel data;

        public CustomerModel getData() {
            return data;
        }

        public void setData(CustomerModel data) {
            this.data = data;
        }
    }
    //
    // ─── PROPERTIES ─────────────────────────────────────────────────────────────────
    //
    private Listener listener;
    private String userUUID;

    public GetCustomer(Context context){
        super(context.getApplicationContext());
        setLogPrefix("WEBSERVICE-->GET_CUSTOMER-->");
    }
    //
    // ─── OVERRIDE METHOD ────────────────────────────────────────────────────────────
    //
    @Override
    public void sendRequest(){
        // Uses the v2 mobile base, while CheckPersonalExpert uses v0.
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);

        Api apiService = getClient().create(Api.class);
        Call<CustomerResponse> mCall = apiService.getCustomer(userUUID);

        mCall.enqueue(new Callback<CustomerResponse>() {
            @Override
            public void onResponse(@NonNull Call<CustomerResponse> call, @NonNull Response<CustomerResponse> response) {
                if (response.code() == 200) {
                    // The body's result string picks the route: SUCCESS with non-null data reaches
                    // onSuccess, and any other value sends the body's error text to onError.
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (response.body().getData() != null) {
                            CustomerModel customer = response.body().getData();
                            if (listener != null)
                                listener.onSuccess(customer);
                        }
                    } else {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<CustomerResponse> call, @NonNull Throwable t) {
                t.printStackTrace();

                // The throwable's text goes to the base class's error method as well as to the
                // printed stack trace.
                error(t.toString());

                if (listener != null)
                    listener.onFail(t);
            }
        });
    }
    //
    // ─── PUBLIC METHOD ──────────────────────────────────────────────────────────────
    //
    public void sendRequest(String userUUID, Listener listener){
        // The callback reads listener from this field when the response lands, so a later call
        // replaces the listener for any request still in flight.
        this.userUUID = userUUID;
        this.listener = listener;
        this.sendRequest();
    }
}
