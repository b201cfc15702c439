/*
 * Fetches a list of bank cards from the getUserBankCards endpoint of the v0 mobile API and hands
 * it to a Listener. sendRequest(Listener) stores the listener and then runs sendRequest(), which
 * sets the base URL, builds the Retrofit interface and enqueues the call so the reply arrives
 * asynchronously. The JSON reply is mapped into ExpertResponse, whose data holds a Model with the
 * CardModel list.
 */
package com.talmetec.teleyare.classes.expert;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;

public class GetExpertCardNumbers extends Webservice {
    private Listener listener;

    public GetExpertCardNumbers(Context context) {
        super(context);
    }


    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);
        Call<ExpertResponse> mCall = apiService.getUserBankCards();
        mCall.enqueue(new Callback<ExpertResponse>() {
            @Override
            public void onResponse(Call<ExpertResponse> call, Response<ExpertResponse> response) {
                // Only a 200 reply is handled. Any other status, or a 200 whose result is neither
                // SUCCESS nor ERROR, ends without calling the listener, so the caller gets no
                // callback in those cases.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        // A SUCCESS reply without data also produces no callback; with data, the
                        // cards list is passed on as is and may be null or empty.
                        if (response.body().getData() != null) {
                            ArrayList<CardModel> cards = response.body().getData().getCards();
                            if (listener != null) {
                                listener.onSuccess(cards);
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
            public void onFailure(Call<ExpertResponse> call, Throwable t) {
                // Transport and conversion failures are printed to standard error and then
                // reported through onFail.
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    public interface Listener {
        void onSuccess(ArrayList<CardModel> cards);

        void onError(String message);

        void onFail(Throwable throwable);
    }

    /**
     * Sets the listener before sending so the callbacks can reach it. The listener stays in the
     * field, so a later plain sendRequest() reuses it.
     */
    public void sendRequest(Listener listener) {
        this.listener = listener;
        sendRequest();
    }


    public interface Api {
        @GET("getUserBankCards")
        Call<ExpertResponse> getUserBankCards();
    }

    public class ExpertResponse extends com.talmetec.teleyare.core.api.Response {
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
        public ArrayList<CardModel> cards;

        public ArrayList<CardModel> getCards() {
            return cards;
        }

        public void setCards(ArrayList<CardModel> cards) {
            this.cards = cards;
        }
    }

    public class CardModel {
        public int id;
        /**
         * The accessors are named for cardNumber, but the JSON key Gson fills is the field name
         * bankCardNumber.
         */
        public String bankCardNumber;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getCardNumber() {
            return bankCardNumber;
        }

        public void setCardNumber(String bankCardNumber) {
            this.bankCardNumber = bankCardNumber;
        }
    }

}
