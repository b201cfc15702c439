/*
 * Loads one page of questions from the getCustomerQuestions endpoint of the v2 common API via
 * Retrofit and passes the list to a Listener. sendRequest(int, Listener) stores the page and
 * listener and then runs the no-argument sendRequest, which enqueues the call. The result field of
 * the body then selects onSuccess or onError, while HTTP errors and transport failures go to
 * onFail.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetCustomerQuestions extends Webservice {

    private Listener listener;
    private int pageIndex = 0;
    /**
     * Page size is fixed at 10; only pageIndex changes between requests.
     */
    private int pageSize = 10;

    public GetCustomerQuestions(Context mContext) {
        super(mContext);
    }

    public void sendRequest() {
        setBaseUrl(G.BASE_URL_COMMON_API_v2);
        final Api apiService = getClient().create(Api.class);
        // pageIndex is read through getPageIndex(), so a request made without a prior
        // sendRequest(int, Listener) asks for page 0.
        final Call<CustomerQuestionsResponse> mCall = apiService.getCustomerQuestions(
                getPageIndex(),
                pageSize);

        mCall.enqueue(new Callback<CustomerQuestionsResponse>() {
            @Override
            public void onResponse(Call<CustomerQuestionsResponse> call, Response<CustomerQuestionsResponse> response) {
                // Non-200 replies are reported through onFail. A SUCCESS reply with null data is
                // dropped.
                if (response.code() == 200) {
                    // A result that is neither SUCCESS nor ERROR reaches no callback.
                    if (response.body().getResult().equals(SUCCESS)) {

                        if (response.body().getData() != null) {
                            ArrayList<QuestionsModel> questionsModel = response.body().getData();
                            if (listener != null) listener.onSuccess(questionsModel);
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                } else {
                    if (listener != null)
                        listener.onFail(new Exception("HTTP " + response.code() + " " + response.message()));
                }
            }

            @Override
            public void onFailure(Call<CustomerQuestionsResponse> call, Throwable t) {
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /**
     * Stores the listener and page before sending, because sendRequest() reads both; a later call
     * also replaces the listener for any reply still pending.
     */
    public void sendRequest(int pageIndex, Listener listener) {

        this.listener = listener;
        this.pageIndex = pageIndex;
        sendRequest();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public interface Listener {
        void onSuccess(ArrayList<QuestionsModel> questions);

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        /**
         * Example: page 3 becomes getCustomerQuestions/3/10 under the v2 base URL.
         */
        @GET("getCustomerQuestions/{pageIndex}/{pageSize}")
        Call<CustomerQuestionsResponse> getCustomerQuestions(
                @Path("pageIndex") int pageIndex,
                @Path("pageSize") int pageSize);
    }

    public class CustomerQuestionsResponse extends com.talmetec.teleyare.core.api.Response {

        @SerializedName("data")
        private ArrayList<QuestionsModel> data;

        public ArrayList<QuestionsModel> getData() {
            return data;
        }

        public void setData(ArrayList<QuestionsModel> data) {
            this.data = data;
        }

    }
}
