/*
 * Redeems a charge code for a user through a GET to the mobile API v2 and passes the credited
 * price and message to a Listener. The three-argument sendRequest stores the code, user uuid and
 * listener on the instance, then calls the no-argument sendRequest, which builds the call from
 * those fields and enqueues it. A 200 reply whose result equals SUCCESS and whose data is non-null
 * calls onSuccess with a ChargeCardModel. Because the listener is read only when the callback
 * runs, a later call replaces it for any request still in flight.
 */
package com.talmetec.teleyare.classes.charge;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class UseChargeCard extends Webservice {

    private String chargeCode;
    private String userUuid;
    private Listener listener;

    public UseChargeCard(Context context) {
        // Keeping only the application context means a pending request does not hold an Activity
        // in memory.
        super(context.getApplicationContext());
    }

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        UseChargeCard.Api apiService = getClient().create(UseChargeCard.Api.class);
        // Both values become path segments, so code ABC1 and uuid u7 give useChargeCard/ABC1/u7;
        // Retrofit URL-encodes them and throws IllegalArgumentException if either is null.
        Call<ChargeCardResponse> mCall = apiService.useChargeCard(chargeCode, userUuid);

        mCall.enqueue(new Callback<ChargeCardResponse>() {
            @Override
            public void onResponse(Call<ChargeCardResponse> call, Response<ChargeCardResponse> response) {

                // Non-200 replies call no listener method.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {

                        // A SUCCESS reply without data also calls no listener method.
                        if (response.body().getData() != null) {
                            ChargeCardModel chargeCardModels = response.body().getData();

                            if (listener != null)
                                listener.onSuccess(chargeCardModels);
                        }

                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<ChargeCardResponse> call, Throwable t) {
                // Logs the failure under the tag "retrofit chargeCode" before notifying the
                // listener.
                Log.e("retrofit chargeCode", t.toString());

                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /*--------------------------------------------------------------------------------------------*/
    /*-------------------------------------info---------------------------------------------------*/
    /*--------------------------------------------------------------------------------------------*/

    public void sendRequest(String chargeCode, String userUuid, Listener listener) {
        // All three fields must be assigned before sendRequest() reads them.
        this.listener = listener;
        this.chargeCode = chargeCode;
        this.userUuid = userUuid;

        sendRequest();
    }

    /*--------------------------------------------------------------------------------------------*/
    /*---------------------------------------listener---------------------------------------------*/
    /*--------------------------------------------------------------------------------------------*/
    public interface Listener {
        /**
         * onSuccess receives the parsed data object, which holds the price and message.
         */
        void onSuccess(ChargeCardModel chargeCardModel);

        void onError(String message);

        void onFail(Throwable throwable);
    }

    public interface Api {
        /**
         * The relative path is resolved against the mobile API v2 base URL set in sendRequest.
         */
        @GET("useChargeCard/{chargeCode}/{userUuid}")
        Call<ChargeCardResponse> useChargeCard(@Path("chargeCode") String chargeCode,
                                               @Path("userUuid") String userUuid);
    }

    public class ChargeCardResponse extends com.talmetec.teleyare.core.api.Response {
        /**
         * The payload is read from the JSON key data next to the inherited result and error.
         */
        @SerializedName("data")
        private ChargeCardModel data;

        public ChargeCardModel getData() {
            return data;
        }

        public void setData(ChargeCardModel data) {
            this.data = data;
        }
    }

    public class ChargeCardModel {
        /**
         * Gson fills this from the JSON key price; a missing key leaves it at 0.
         */
        private int price;
        private String message;

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
