/*
 * Starts a smart call by POSTing age, gender, category id and a fixed client tag as URL path
 * segments, then reports the outcome asynchronously through CallRequestListener. The four-argument
 * sendRequest stores the inputs and listener in fields, and the no-argument sendRequest reads them
 * back through the getters, so the values must be set before that overload is called directly. An
 * HTTP 200 reply is split by its result field: SUCCESS with data goes to onSuccess, and ERROR goes
 * to the credit-specific or the general error callback. Other status codes and transport failures
 * go to onFail, and with a null listener every outcome is dropped.
 */
package com.talmetec.teleyare.smart.search;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.smart.search.model.SmartExpertsModel;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class StartSmartCall extends Webservice {
    private CallRequestListener listener;
    private int age;
    private int gender;
    private long categoryId;

    /**
     * Sent as the last path segment of every request.
     */
    private static final String CLIENT = "KANOON_SMART";
    /**
     * Public so callers can compare it with the code passed to onWebServiceErrorCreditIsNotEnough.
     */
    public static final String ERROR_CREDIT_IS_NOT_ENOUGH = "CUSTOMER_CREDIT_IS_LOW";
    /**
     * Handled the same way as ERROR_CREDIT_IS_NOT_ENOUGH.
     */
    private static final String ERROR_CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM = "CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM";

    public StartSmartCall(Context context) {
        super(context);
    }


    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);
        // For example, age 30, gender 1 and category 5 give the path
        // startSmartCall/30/1/5/KANOON_SMART.
        Call<SmartCallRequestResponse> mCall = apiService.startSmartCall(getAge() , getGender(),getCategoryId(), CLIENT);
        // enqueue returns at once, so sendRequest finishes before any listener method runs.
        mCall.enqueue(new Callback<SmartCallRequestResponse>() {
            @Override
            public void onResponse(Call<SmartCallRequestResponse> call, Response<SmartCallRequestResponse> response) {
                // Only HTTP 200 is parsed. Any other status is reported through onFail.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // A result that equals neither SUCCESS nor ERROR produces no callback.
                    if (response.body().getResult().equals(Webservice.SUCCESS)) {
                        // With SUCCESS but null data, no listener method is called.
                        if(response.body().getData() != null) {
                            String refrence = response.body().getData().getReference();
                            ArrayList<SmartExpertsModel> mExperts = response.body().getData().getExperts();
                            if (listener != null) {
                                listener.onSuccess(mExperts,refrence);
                            }
                        }
                    } else if (response.body().getResult().equals(Webservice.ERROR)) {
                        // Both credit-related codes share one callback, which receives the exact
                        // code so the caller can tell them apart.
                        if (response.body().getError().equals(ERROR_CREDIT_IS_NOT_ENOUGH) || response.body().getError().equals(ERROR_CUSTOMER_CREDIT_IS_LOWER_THAN_MINIMUM)) {
                            if (listener != null) {
                                listener.onWebServiceErrorCreditIsNotEnough(response.body().getError());
                            }

                        } else {
                            if (listener != null) {
                                listener.onWebServiceError(response.body().getError());
                            }
                        }
                    }
                } else if (listener != null) {
                    // The status code becomes the message, so a 500 reply reaches onFail as "HTTP
                    // 500".
                    listener.onFail(new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<SmartCallRequestResponse> call, Throwable t) {
                // The trace is printed even when no listener is set.
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    /**
     * The callback reads the listener field when the reply arrives, so a later call replaces the
     * listener that earlier in-flight requests report to.
     */
    public void sendRequest(int age ,int gender,long categoryId, CallRequestListener listener) {
        this.setAge(age);
        this.setGender(gender);
        this.setCategoryId(categoryId);
        this.listener = listener;
        sendRequest();
    }

    /**
     * Each request triggers at most one of these methods.
     */
    public interface CallRequestListener {
        void onSuccess(ArrayList<SmartExpertsModel> mExperts,String refrence);

        void onFail(Throwable t);

        void onWebServiceError(String error);

        void onWebServiceErrorCreditIsNotEnough(String error);
    }


    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public interface Api {
        @POST("startSmartCall/{age}/{gender}/{categoryId}/{client}")
        Call<SmartCallRequestResponse> startSmartCall(@Path("age") int age ,
                                                      @Path("gender") int gender,
                                                      @Path("categoryId") long categoryId,
                                                      @Path("client") String client
                                                      );
    }


    /**
     * Adds the data payload to the result and error read through the base Response.
     */
    public class SmartCallRequestResponse extends com.talmetec.teleyare.core.api.Response {
        private Model data;

        public Model getData() {
            return data;
        }

        public void setData(Model data) {
            this.data = data;
        }
    }

    /**
     * Carries the reference and expert list that onSuccess receives.
     */
    public class Model {


        private String reference;
        private ArrayList<SmartExpertsModel> experts;


        public String getReference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

        public ArrayList<SmartExpertsModel> getExperts() {
            return experts;
        }

        public void setExperts(ArrayList<SmartExpertsModel> experts) {
            this.experts = experts;
        }
    }

}
