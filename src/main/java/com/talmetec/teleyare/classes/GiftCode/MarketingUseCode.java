/*
 * Redeems a gift code against the common v3 API and turns the server's answer into one of four
 * listener callbacks. A caller uses sendRequest(giftCode, listener), which stores both values in
 * fields and then runs the no-argument sendRequest, so the enqueued Retrofit callback reads
 * whatever listener is stored when the response arrives. A non-200 status and a server ERROR
 * result go to onError, and a transport failure goes to onFail. A SUCCESS result goes to one of
 * two success callbacks, chosen by the need_payment flag in the response data.
 */
package com.talmetec.teleyare.classes.GiftCode;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.language.Language;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class MarketingUseCode extends Webservice {
    private String giftCode;
    private Listener listener;

    public MarketingUseCode(Context context) {
        super(context);
        // Prefix for this class's log lines, built on the base class's webservice prefix.
        logPrefix = LOG_PREFIX_WEBSERVICE + "MarketingUseCode==>";
    }

    @Override
    public void sendRequest() {
        // The base URL is set before getClient() builds the client, so the relative path in Api is
        // resolved against the common v3 API.
        setBaseUrl(G.BASE_URL_COMMON_API_v3);
        Api mService = getClient().create(Api.class);
        // The gift code fills the {giftCode} path segment, so a code "ABC" requests
        // marketingUseCode/ABC under the v3 base URL.
        Call<Response> mCall = mService.marketingUseCode(getGiftCode());
        mCall.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> response, retrofit2.Response<Response> responseObj) {
                int statusCode = responseObj.code();
                // A non-200 status is logged, and the user gets the localized
                // "login_txt_try_later" text instead of a server message; both the log line and
                // the callback happen only when a listener is set.
                if (statusCode != 200) {
                    if (listener != null) {
                        error("Response code is " + statusCode);
                        listener.onError(Language.getInstance(getContext()).getText("login_txt_try_later"));
                    }
                } else if (responseObj.body().getResult().equals(Webservice.SUCCESS)) {
                    // No payment is needed, so only the earned credit is passed on, as a string;
                    // for example, 50 becomes "50".
                    if (responseObj.body().getData().isNeedPayment() == false) {
                        if (listener != null)
                            listener.onSuccessStatus(String.valueOf(responseObj.body().getData().getEarnedCredit()));
                    }
                    else if (responseObj.body().getData().isNeedPayment() == true){
                        int mEarnedCredit = responseObj.body().getData().getEarnedCredit();
                        String [] price = responseObj.body().getData().getPrice();
                        int discount = responseObj.body().getData().getDiscount();
                        int couponId = responseObj.body().getData().getCouponId();
                        int discountId = responseObj.body().getData().getDiscountId();
                       if (listener != null)
                           listener.onSuccessStatusWithNeedPayment(mEarnedCredit,price,discount,couponId,discountId);
                    }
                } else if (responseObj.body().getResult().equals(Webservice.ERROR)) {
                    if (listener != null) {
                        listener.onError(responseObj.body().getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // Errors with no HTTP response arrive here, not in onResponse.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /**
     * Entry point for callers; the fields are set before sending because the callback reads them.
     */
    public void sendRequest(String giftCode, Listener listener) {
        setGiftCode(giftCode);
        this.listener = listener;
        sendRequest();
    }

    public String getGiftCode() {
        return giftCode;
    }

    public void setGiftCode(String giftCode) {
        this.giftCode = giftCode;
    }

    public interface Listener {
        void onSuccessStatus(String status);
        void onSuccessStatusWithNeedPayment(int mEarnedCredit, String [] price, int discount,int couponId,int discountId);
        void onError(String error);
        void onFail(Throwable t);

    }

    public interface Api {
        @GET("marketingUseCode/{giftCode}")
        Call<Response> marketingUseCode(@Path("giftCode") String giftCode);
    }

    /**
     * Body shape: the shared result and error fields of the base Response, plus the gift code data
     * object.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
        public DataModel data;

        public DataModel getData() {
            return data;
        }

        public void setData(DataModel data) {
            this.data = data;
        }
    }
    public class DataModel {
        @SerializedName("earned_credit")private int earnedCredit;
        @SerializedName("need_payment")private boolean needPayment;
        @SerializedName("price")private String price;
        @SerializedName("discount")private int discount;
        @SerializedName("coupon_id")private int couponId;
        @SerializedName("discount_id")private int discountId;


        public int getEarnedCredit() {
            return earnedCredit;
        }

        public void setEarnedCredit(int earnedCredit) {
            this.earnedCredit = earnedCredit;
        }

        public boolean isNeedPayment() {
            return needPayment;
        }

        public void setNeedPayment(boolean needPayment) {
            this.needPayment = needPayment;
        }
        /**
         * Splits on every call, so each call returns a new array; a string with no comma gives a
         * one-element array.
         */
        public String[] getPrice() {
            return price.split(",");
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public int getDiscount() {
            return discount;
        }

        public void setDiscount(int discount) {
            this.discount = discount;
        }

        public int getCouponId() {
            return couponId;
        }

        public void setCouponId(int couponId) {
            this.couponId = couponId;
        }

        public int getDiscountId() {
            return discountId;
        }

        public void setDiscountId(int discountId) {
            this.discountId = discountId;
        }
    }
}
