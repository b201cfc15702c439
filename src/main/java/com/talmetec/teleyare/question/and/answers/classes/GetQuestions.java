/*
 * Searches questions on the v1 common API through Retrofit, one page of 10 at a time, and hands
 * the list to a Listener. sendRequest(String, int, Listener) stores the query, page and listener,
 * and the no-argument sendRequest turns the query into a path segment with getQueryString() before
 * enqueuing the call. The result field of the body chooses onSuccess or onError; a transport
 * failure goes to onFail, and a non-200 reply reaches no callback.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetQuestions extends Webservice {
    private Listener listener;
    private String queryString = "";
    private String noSort = "";
    private int pageIndex = 0;
    private int pageSize = 10;

    public GetQuestions(Context mContext) {
        super(mContext);
    }


    public void sendRequest() {
        setBaseUrl(G.BASE_URL_COMMON_API_v1);
        final Api apiService = getClient().create(Api.class);
        final Call<GetQuestionsResponse> mCall = apiService.getQuestions(
                getQueryString(),
                getPageIndex(),
                pageSize);

        mCall.enqueue(new Callback<GetQuestionsResponse>() {
            @Override
            public void onResponse(Call<GetQuestionsResponse> call, Response<GetQuestionsResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        // A SUCCESS reply with null data is dropped without any callback.
                        if (response.body().getData() != null) {
                            ArrayList<QuestionsModel> questionsModel = response.body().getData();
                            if (listener != null) listener.onSuccess(questionsModel);
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                }

            }

            @Override
            public void onFailure(Call<GetQuestionsResponse> call, Throwable t) {
                if (listener != null)
                    listener.onFail(t);
            }
        });

    }

    /**
     * Stores the listener, page and raw query before sending; the query is trimmed and encoded
     * only later, inside getQueryString().
     */
    public void sendRequest(String queryString, int pageIndex, Listener listener) {
        this.listener = listener;
        this.pageIndex = pageIndex;
        this.queryString = queryString;
        setNoSort(noSort);
        sendRequest();
    }

    public String getNoSort() {
        return noSort;
    }

    public void setNoSort(String noSort) {
        this.noSort = noSort;
    }

    /**
     * Turns the stored query into the queryString path segment: a null or blank query becomes the
     * literal text "null" (e.g. "  " gives "null"), while "cats " is trimmed to "cats" and then
     * passed through Helper.urlEncoder.
     */
    public String getQueryString() {
        String s;
        if (queryString == null) s = "null";
        else {
            String qs = queryString.trim();
            if (qs.equals("")) s = "null";
            else s = Helper.urlEncoder(qs);
        }

        return s;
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
         * Example: a blank query on page 2 requests getQuestions/null/2/10 under the v1 base URL.
         */
        @GET("getQuestions/{queryString}/{pageIndex}/{pageSize}")
        Call<GetQuestionsResponse> getQuestions(
                @Path("queryString") String queryString,
                @Path("pageIndex") int pageIndex,
                @Path("pageSize") int pageSize);
    }

    public class GetQuestionsResponse extends com.talmetec.teleyare.core.api.Response {
        /**
         * total_count arrives as a string and is only stored; onSuccess receives the list alone.
         */
        @SerializedName("total_count")
        private String totalCount;

        public String getTotalCount() {
            return totalCount;
        }

        public void setTotalCount(String totalCount) {
            this.totalCount = totalCount;
        }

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
