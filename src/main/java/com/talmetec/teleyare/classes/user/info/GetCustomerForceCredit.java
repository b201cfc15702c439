/*
 * Asks the v2 mobile API whether the current customer has a forced credit and for what amount,
 * then reports both to a Listener. The endpoint takes no user parameter, so sendRequest(Listener)
 * stores only the listener before calling the no-argument sendRequest. That method builds the
 * Retrofit Api and enqueues GET getCustomerForceCredit. CreditResponse and CreditModel describe
 * the JSON that the callback unpacks. The nullable forceCredit flag is reduced to a plain boolean
 * before it reaches onSuccess.
 */
package com.talmetec.teleyare.classes.user.info;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

public class GetCustomerForceCredit extends Webservice {

    //
    // ─── INTERFACE LISTENER ─────────────────────────────────────────────────────────
    //
    public interface Listener {
        /**
         * isForceCredit is false both when the server sends false and when it omits the flag;
         * amount is 0 when omitted.
         */
        void onSuccess(boolean isForceCredit, long amount);
        void onError(String message);
        void onFail(Throwable t);
    }
    //
    // ─── API INTERFACE ──────────────────────────────────────────────────────────────
    //
    public interface Api {
        @GET("getCustomerForceCredit")
        Call<CreditResponse> getCustomerForceCredit();
    }

    //
    // ─── PROPERTIES ─────────────────────────────────────────────────────────────────
    //

    private Listener listener;

    public GetCustomerForceCredit(Context context){
        super(context.getApplicationContext());
    }

    //
    // ─── MODELS ─────────────────────────────────────────────────────────────────────
    //
    public class CreditResponse extends com.talmetec.teleyare.core.api.Response{
        /**
         * Gson fills this from the top-level data object of the reply.
         */
        @SerializedName("data")
        private CreditModel data;

        public CreditModel getData() {
            return data;
        }

        public void setData(CreditModel data) {
            this.data = data;
        }
    }

    public class CreditModel{
        public long getAmount() {
            return amount;
        }

        public void setAmount(long amount) {
            this.amount = amount;
        }

        /**
         * A primitive, so a missing amount key leaves 0 rather than null.
         */
        public long amount;

        public Boolean getForceCredit() {
            return forceCredit;
        }

        public void setForceCredit(Boolean forceCredit) {
            this.forceCredit = forceCredit;
        }

        /**
         * Boxed, so it stays null when the JSON has no forceCredit key or sends null.
         */
        public Boolean forceCredit;
    }

    //
    // ─── OVERRIDE METHOD ────────────────────────────────────────────────────────────
    //
    @Override
    public void sendRequest(){
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);

        Api apiService = getClient().create(Api.class);
        Call<CreditResponse> mCall = apiService.getCustomerForceCredit();

        mCall.enqueue(new Callback<CreditResponse>() {
            @Override
            public void onResponse(@NonNull Call<CreditResponse> call, @NonNull Response<CreditResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (response.body().getData() != null) {
                            long amount = response.body().getData().getAmount();
                            // Boolean.TRUE.equals turns null and false into false and only TRUE
                            // into true, which avoids unboxing a null. For example, data
                            // {"amount":5000} leaves forceCredit null, so the listener gets
                            // onSuccess(false, 5000).
                            boolean forceCredit = Boolean.TRUE.equals(response.body().getData().getForceCredit());
                            if (listener != null)
                                listener.onSuccess(forceCredit, amount);
                        }
                    } else {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<CreditResponse> call, @NonNull Throwable t) {
                // Only forwards to the listener; this request prints no stack trace and logs
                // nothing.
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }
    //
    // ─── PUBLIC METHOD ──────────────────────────────────────────────────────────────
    //
    public void sendRequest(Listener listener){
        // Stored before sending because the callback reads this field when the reply arrives.
        this.listener = listener;
        this.sendRequest();
    }


}
