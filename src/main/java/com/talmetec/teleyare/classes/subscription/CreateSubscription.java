/*
 * Creates a subscription on the v0 mobile API from a mode title and a type index, and reports one
 * of four outcomes to a Listener. A SUCCESS result passes the amount from the response's data
 * object to onSuccess. An ERROR whose data.error equals NOT_ENOUGH_CREDIT_TO_BUY_SUBSCRIPTION goes
 * to onNotEnoughCredit with that amount. Any other ERROR goes to onError with the top-level error,
 * and transport failures go to onFail. sendRequest(String, int, Listener) fills the fields that
 * the no-argument sendRequest reads, so they are set before the call is built.
 */
package com.talmetec.teleyare.classes.subscription;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class CreateSubscription extends Webservice {

    private Listener listener;
    private int typeIndex;
    private String modeTitle;

    public CreateSubscription(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);

        Api apiService =
                getClient().create(Api.class);
        // Both values become path segments, so mode title gold with type index 2 requests
        // createSubscription/gold/2. A null title makes Retrofit throw before anything is
        // enqueued.
        Call<Response> call = apiService.createSubscription(
                getModeTitle(),
                getTypeIndex()
        );
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Non-200 statuses call no listener method.
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {
                        // A SUCCESS without a data object calls no listener method.
                        if (response.body().getData() != null) {
                            int amount = response.body().getData().getAmount();
                            if (listener != null)
                                listener.onSuccess(amount);
                        }

                    } else if (response.body().getResult().equals(ERROR)) {
                        // The constant sits on the left of equals, so a null data.error fails the
                        // match and falls through to onError instead of throwing.
                        if (response.body().getData() != null
                                && "NOT_ENOUGH_CREDIT_TO_BUY_SUBSCRIPTION".equals(response.body().getData().getErrorMessage())) {
                            if (listener != null) {
                                int amount = response.body().getData().getAmount();
                                // The message passed here is the data-level error string, whereas
                                // onError below receives the top-level error from the base
                                // response.
                                listener.onNotEnoughCredit(response.body().getData().getErrorMessage(), amount);
                            }
                        } else {
                            if (listener != null)
                                listener.onError(response.body().getError());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // Network and conversion failures skip all result parsing and go straight to
                // onFail.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /**
     * The title, index and listener are stored before delegating, since sendRequest() and its
     * callback read them from this object.
     */
    public void sendRequest(String modeTitle, int typeIndex,
                             Listener listener) {
        setModeTitle(modeTitle);
        setTypeIndex(typeIndex);
        this.listener = listener;
        sendRequest();
    }

    public interface Api {
        @GET("createSubscription/{modeTitle}/{typeIndex}")
        Call<Response> createSubscription(@Path("modeTitle") String modeTitle,
                                          @Path("typeIndex") int typeIndex);
    }

    public class Response extends com.talmetec.teleyare.core.api.Response {
        public CreateSubscription.SubModel data;

        public CreateSubscription.SubModel getData() {
            return data;
        }

        public void setData(CreateSubscription.SubModel data) {
            this.data = data;
        }
    }

    public interface Listener {
        void onSuccess(int amount);

        void onNotEnoughCredit(String m, int amount);

        void onError(String s);

        void onFail(Throwable t);
    }

    public int getTypeIndex() {
        return typeIndex;
    }

    public void setTypeIndex(int typeIndex) {
        this.typeIndex = typeIndex;
    }

    public String getModeTitle() {
        return modeTitle;
    }

    public void setModeTitle(String modeTitle) {
        this.modeTitle = modeTitle;
    }


    /**
     * Holds the inner data payload. Its error field is separate from the base response's error and
     * is the one checked for the credit case. Its amount is reported in both the success and the
     * not-enough-credit outcomes.
     */
    public class SubModel {
        public int amount;
        public String subscriptionId;
        @SerializedName("error")
        public String errorMessage;

        public String getErrorMessage() {
            return errorMessage;
        }

        public void setErrorMessage(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public String getSubscriptionId() {
            return subscriptionId;
        }

        public void setSubscriptionId(String subscriptionId) {
            this.subscriptionId = subscriptionId;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }
    }
}
