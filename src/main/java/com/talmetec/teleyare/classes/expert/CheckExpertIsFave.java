/*
 * Asks the v2 mobile API whether an expert is a favourite of a customer, and reports the boolean
 * answer through a Listener. The three-argument sendRequest stores the expert id, customer id and
 * listener in fields, then calls the no-argument override. That override builds a Retrofit service
 * from the inherited Webservice client and enqueues a GET. A success result with data goes to
 * onSuccess, an error result goes to onError, and a transport failure goes to onFail.
 */
package com.talmetec.teleyare.classes.expert;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class CheckExpertIsFave extends Webservice {

    private String expertUuid;
    private Listener listener;
    private String customerUuid;


    public CheckExpertIsFave(Context context) {
        super(context);
    }




    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_MOBILE_API_v2);

        Api apiService = getClient().create(Api.class);

        Call<CheckExpertIsFave.ExpertIsFaveResponse> mCall = apiService.checkExpertIsFave(this.expertUuid,customerUuid);
        mCall.enqueue(new Callback<CheckExpertIsFave.ExpertIsFaveResponse>() {
            @Override
            public void onResponse(Call<CheckExpertIsFave.ExpertIsFaveResponse> call, retrofit2.Response<CheckExpertIsFave.ExpertIsFaveResponse> response) {

                // Only HTTP 200 is handled. Any other code, a 200 whose result is neither SUCCESS
                // nor ERROR, or a success with null data reaches no listener method.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {


                        if (response.body().getData() != null) {

                            CheckfavoriteModel checkfavoriteModel = response.body().getData();

                            // The listener is optional. The callback reads the field when the
                            // reply arrives, so another sendRequest on the same instance before
                            // then redirects this reply to the newer listener.
                            if (listener != null) {
                                listener.onSuccess(checkfavoriteModel);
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
            public void onFailure(Call<CheckExpertIsFave.ExpertIsFaveResponse> call, Throwable t) {

                if (listener != null) {
                    listener.onFail(t);

                }

            }
        });

    }


    /**
     * Fields are set before the call because the override reads them when it builds the request.
     */
    public void sendRequest(String expertUuid,String customerUuid,Listener listener) {
        this.expertUuid = expertUuid;
        this.listener  = listener;
        this.customerUuid = customerUuid;
        this.sendRequest();
    }




    public interface Api {

        /**
         * Both ids become path segments in this order. For example, expert "e1" and customer "c9"
         * give checkExpertIsFave/e1/c9, relative to the base URL.
         */
        @GET("checkExpertIsFave/{expertUuid}/{customerUuid}")
        Call<ExpertIsFaveResponse> checkExpertIsFave(@Path("expertUuid") String expertUuid, @Path("customerUuid") String customerUuid);


    }


    public interface Listener {

        void onSuccess(CheckfavoriteModel data);

        void onError(String error);

        void onFail(Throwable t);

    }








    public class ExpertIsFaveResponse extends com.talmetec.teleyare.core.api.Response {

        @SerializedName("data")
        private CheckfavoriteModel data;


        public CheckfavoriteModel getData() {
            return data;
        }

        public void setData(CheckfavoriteModel data) {
            this.data = data;
        }


    }

    public class CheckfavoriteModel {

        private boolean state;

        public boolean isState() {
            return state;
        }

        public void setState(boolean state) {
            this.state = state;
        }



    }

}
