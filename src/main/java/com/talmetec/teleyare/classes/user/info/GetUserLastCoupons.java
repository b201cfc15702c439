/*
 * Fetches the current customer's recent coupon charges from the v0 mobile API and delivers them to
 * a Listener as a list of CouponModel, the type that LastCouponsAdapter displays.
 * sendRequest(Listener) stores the listener and calls the no-argument sendRequest, which enqueues
 * a parameterless GET getCustomerLastCouponCharges. The reply nests the list two levels deep:
 * UserCouponResponse.data holds a Model, and that Model's coupons field holds the entries.
 */
package com.talmetec.teleyare.classes.user.info;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

//API: /getCustomerLastCouponCharges

public class GetUserLastCoupons extends Webservice {

    //
    // ─── INTERFACE LISTENER ─────────────────────────────────────────────────────────
    //
    public interface Listener {

        /**
         * coupons is null when the data object has no coupons key; an empty JSON array gives an
         * empty list.
         */
        void onSuccess(ArrayList<CouponModel> coupons);

        void onError(String message);

        void onFail(Throwable t);
    }
    //
    // ─── API INTERFACE ──────────────────────────────────────────────────────────────
    //

    public interface Api {
        @GET("getCustomerLastCouponCharges")
        Call<UserCouponResponse> getCustomerLastCouponCharges();
    }

    public GetUserLastCoupons(Context context){
        super(context.getApplicationContext());
    }

    //
    // ─── MODELS ─────────────────────────────────────────────────────────────────────
    //
    public class UserCouponResponse extends com.talmetec.teleyare.core.api.Response {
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
         * Gson reads the field, not this getter, so the JSON key is coupons even though the
         * accessor is named getCoupon.
         */
        public ArrayList<CouponModel> getCoupon() {
            return coupons;
        }

        public void setCoupon(ArrayList<CouponModel> coupons) {
            this.coupons = coupons;
        }

        /**
         * Unannotated, so Gson maps it from the JSON key that matches the field name, coupons.
         */
        public ArrayList<CouponModel> coupons;
    }

    //
    // ─── PROPERTIES ─────────────────────────────────────────────────────────────────
    //
    private Listener listener;

    @Override
    public void sendRequest() {
        // Uses the v0 mobile base, the same one as CheckPersonalExpert.
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);

        Api apiService = getClient().create(Api.class);
        Call<UserCouponResponse> mCall = apiService.getCustomerLastCouponCharges();

        mCall.enqueue(new Callback<UserCouponResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserCouponResponse> call, @NonNull Response<UserCouponResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (response.body().getData() != null) {
                            // The list is passed on exactly as Gson built it; nothing is copied,
                            // filtered or sorted here.
                            ArrayList<CouponModel> coupons = response.body().getData().getCoupon();
                            if (listener != null)
                                listener.onSuccess(coupons);
                        }
                    } else {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<UserCouponResponse> call, @NonNull Throwable t) {
                // The stack trace is printed before the listener is notified.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    public void sendRequest(Listener listener) {
        // Stored first because the callback reads this field only when the reply arrives.
        this.listener = listener;
        this.sendRequest();
    }


}
