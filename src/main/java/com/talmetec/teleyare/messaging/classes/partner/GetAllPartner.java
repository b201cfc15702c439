/*
 * Fetches one page of PartnerModel records from the v2 API through the Retrofit Api interface,
 * using GET getAllPartners/{pageSize}/{pageIndex}. sendRequest(pageSize, pageIndex, listener)
 * stores its arguments in fields and then runs the no-argument sendRequest, which reads those
 * fields. Calling the no-argument form alone uses page size 15, page index 0 and no listener. The
 * call is queued with enqueue, and its result is passed to Listener as a list or a Throwable.
 */
package com.talmetec.teleyare.messaging.classes.partner;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetAllPartner extends Webservice {
    /**
     * Defaults used until the three-argument sendRequest overwrites them; each call keeps the last
     * values it was given.
     */
    private int pageSize = 15;
    private int pageIndex = 0;
    private Listener listener;

    public interface Api {
        @GET("getAllPartners/{pageSize}/{pageIndex}")
        Call<ResponseModel> getAllPartners(@Path("pageSize") int pageSize, @Path("pageIndex") int pageIndex);
    }

    public GetAllPartner(Context context) {
        super(context);

    }

    @Override
    public void sendRequest() {
        // The v2 base URL is set on every call, before the client is requested.
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Call<ResponseModel> mCall;
        mCall = getClient().create(Api.class).getAllPartners(pageSize, pageIndex);
        mCall.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // In Retrofit, body() is null for non-successful responses. The code == 200 test
                // comes first, so the body is only read for a 200.
                int code = response.code();
                // Only a 200 with result SUCCESS and non-null data reaches onSuccess. Any other
                // response calls onFail.
                if (code == 200 && response.body().getResult().equals(SUCCESS) && response.body().getData() != null) {
                    ArrayList<PartnerModel> partners = response.body().getData();
                    if (listener != null)
                        listener.onSuccess(partners);
                } else if (listener != null) {
                    listener.onFail(new Exception("getAllPartners failed with code " + code));
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // Network errors and response-conversion errors arrive here rather than in
                // onResponse.
                if (listener != null)
                    listener.onFail(t);
            }
        });

    }

    public void sendRequest(int pageSize, int pageIndex, Listener listener) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.listener = listener;
        sendRequest();
    }

    public interface Listener {
        void onSuccess(ArrayList<PartnerModel> partnerModels);

        void onFail(Throwable t);
    }

    /**
     * Extends the core Response, whose getResult is compared with SUCCESS; data holds the page of
     * partners.
     */
    public class ResponseModel extends com.talmetec.teleyare.core.api.Response {
        private ArrayList<PartnerModel> data;

        public ArrayList<PartnerModel> getData() {
            return data;
        }

        public void setData(ArrayList<PartnerModel> data) {
            this.data = data;
        }
    }
}
