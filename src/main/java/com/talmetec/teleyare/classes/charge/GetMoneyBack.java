/*
 * Sends a refund request with a description, card owner and card number to the common API v1, then
 * reports the outcome through a Listener. The four-argument sendRequest stores the values and the
 * listener on the instance, then calls the no-argument sendRequest. That method packs the three
 * values into one JSON string, posts it asynchronously through Retrofit, and maps the reply to
 * onSuccess, onError or onFail. The request data is copied into the map when the call is built.
 * The listener, however, is read only when the callback runs, so a second call made before the
 * first completes also receives the first call's result.
 */
package com.talmetec.teleyare.classes.charge;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class GetMoneyBack extends Webservice {

    private String description;
    private String cardOwner;
    private String cardNumber;

    /**
     * May be null; in that case every outcome is dropped without notice.
     */
    private Listener listener;

    public GetMoneyBack(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_COMMON_API_v1);
        Api apiService = getClient().create(Api.class);

        Map<String, String> data = new HashMap<>();
        data.put("description", getDescription());
        data.put("card_number", getCardNumber());
        data.put("card_owner", getCardOwner());

        // The three fields are nested as one JSON string under the single key data, for example
        // data={"description":"d","card_number":"1234","card_owner":"A"}; HashMap gives no key
        // order, so the keys may appear in any order.
        Map<String, String> arg = new HashMap<>();
        arg.put("data", new Gson().toJson(data));

        // The @QueryMap carries the data in the URL query string, not in a POST body.
        Call<GetMoneyBackResponse> mCall = apiService.getMoneyBack(arg);

        // enqueue returns at once; Retrofit on Android runs the callback on the main thread.
        mCall.enqueue(new Callback<GetMoneyBackResponse>() {
            @Override
            public void onResponse(Call<GetMoneyBackResponse> call, Response<GetMoneyBackResponse> response) {
                // Only status 200 is handled; any other code, such as 404 or 500, reaches no
                // listener method.
                if (response.code() == 200) {
                    // Results are compared with the SUCCESS and ERROR constants inherited from
                    // Webservice; any other result string calls nothing.
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null)
                            listener.onSuccess();

                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<GetMoneyBackResponse> call, final Throwable t) {
                // Reached for transport or conversion failures, when no HTTP response was turned
                // into a body.
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /*--------------------------------------------------------------------------------------------*/
    /*-------------------------------------info---------------------------------------------------*/
    /*--------------------------------------------------------------------------------------------*/

    public void sendRequest(String description, String cardOwner, String cardNumber, Listener listener) {
        // The fields must be set before sendRequest() runs, because that method reads them through
        // the getters.
        setDescription(description);
        setCardOwner(cardOwner);
        setCardNumber(cardNumber);
        this.listener = listener;

        sendRequest();
    }


    /*--------------------------------------------------------------------------------------------*/
    /*-------------------------------------Getter&Setter------------------------------------------*/
    /*--------------------------------------------------------------------------------------------*/
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCardOwner() {
        return cardOwner;
    }

    public void setCardOwner(String cardOwner) {
        this.cardOwner = cardOwner;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    /*--------------------------------------------------------------------------------------------*/
    /*---------------------------------------listener---------------------------------------------*/
    /*--------------------------------------------------------------------------------------------*/
    public interface Listener {
        /**
         * onSuccess passes no data; onError carries the server's error text, and onFail carries
         * the network or parsing throwable.
         */
        void onSuccess();

        void onError(String message);

        void onFail(Throwable throwable);
    }

    public interface Api {
        /**
         * The relative path getMoneyBack is resolved against the base URL set in sendRequest.
         */
        @POST("getMoneyBack")
        Call<GetMoneyBackResponse> getMoneyBack(@QueryMap Map<String, String> response);
    }

    /**
     * Adds nothing to the base Response; only its result and error fields are read.
     */
    public class GetMoneyBackResponse extends com.talmetec.teleyare.core.api.Response {
    }
}
