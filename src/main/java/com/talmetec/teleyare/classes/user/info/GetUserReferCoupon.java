/*
 * Fetches the user's referral coupon code from the v2 common API while showing a loading view
 * supplied by the caller. sendRequest(View, Listener) stores the view and listener, then the
 * no-argument sendRequest makes the view visible and enqueues GET getUserReferCoupon. Each branch
 * of the response handling hides the view again before calling the listener. The reply maps to
 * UserCouponResponse, whose data holds a CouponModel with a single coupon string.
 */
package com.talmetec.teleyare.classes.user.info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

//API: /getUserReferCoupon
public class GetUserReferCoupon extends Webservice {
    private Listener listener;
    /**
     * Belongs to the caller; this class only switches its visibility between VISIBLE and GONE.
     */
    private View loading;

    public interface Listener {
        void onSuccess(String coupon);

        void onError(String message);

        void onFail(Throwable t);
    }

    public interface Api {
        @GET("getUserReferCoupon")
        Call<UserCouponResponse> getUserReferCoupon();
    }

    public GetUserReferCoupon(Context context){
        super(context.getApplicationContext());
    }

    @Override
    public void sendRequest() {
        // Shown before the call is enqueued, so loading must already be set, as sendRequest(View,
        // Listener) does.
        loading.setVisibility(View.VISIBLE);
        // Uses the common v2 base rather than one of the mobile bases used by the other requests
        // here.
        setBaseUrl(G.BASE_URL_COMMON_API_v2);

        Api apiService = getClient().create(Api.class);
        Call<UserCouponResponse> mCall = apiService.getUserReferCoupon();

        mCall.enqueue(new Callback<UserCouponResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserCouponResponse> call, @NonNull Response<UserCouponResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        // Hidden before the data check, so the view disappears even when data is
                        // null.
                        loading.setVisibility(View.GONE);
                        if (response.body().getData() != null) {
                            String coupon = response.body().getData().getCoupon();
                            if (listener != null)
                                listener.onSuccess(coupon);
                        }
                    } else {
                        loading.setVisibility(View.GONE);
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }

                } else {
                    // Any status other than 200, for example 500, hides the view and passes
                    // response.message() to onError.
                    loading.setVisibility(View.GONE);
                    if (listener != null)
                        listener.onError(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserCouponResponse> call, @NonNull Throwable t) {
                // Hidden first, so a transport failure does not leave the view showing.
                loading.setVisibility(View.GONE);
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /**
     * Both fields must be set before sending because the no-argument sendRequest and its callback
     * read them.
     */
    public void sendRequest(View loading, Listener listener) {
        this.loading = loading;
        this.listener = listener;
        this.sendRequest();
    }


    public class UserCouponResponse extends com.talmetec.teleyare.core.api.Response {
        @SerializedName("data")
        private CouponModel data;

        public CouponModel getData() {
            return data;
        }

        public void setData(CouponModel data) {
            this.data = data;
        }
    }

    public class CouponModel {

        /**
         * Maps the coupon key inside data; onSuccess receives the string unchanged, or null when
         * the key is absent.
         */
        @SerializedName("coupon")
        public String coupon;

        public String getCoupon() {
            return coupon;
        }

        public void setCoupon(String coupon) {
            this.coupon = coupon;
        }
    }
}
