/*
 * Loads one page of questions for a given expert from the v1 common API and reports the list, an
 * error message or a failure to a Listener. sendRequest(expertUuid, pageIndex, listener) stores
 * all three on the instance and then calls sendRequest(), which builds the path from the stored
 * values and enqueues the call. pageSize is not an argument of that method, so it keeps its
 * default of 10 unless setPageSize is called first.
 */
package com.talmetec.teleyare.classes.expert;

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

public class GetExpertQuestions extends Webservice {
    private String expertUuid;
    /**
     * Starts at 0 and changes only through setPageIndex or the three-argument sendRequest. The
     * class never advances it by itself, so the caller must pass the next index for each further
     * page.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    private Listener listener;

    public GetExpertQuestions(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_COMMON_API_v1);
        Api apiService = getClient().create(Api.class);
        // The path takes uuid, size and index in that order: uuid abc with pageIndex 2 and the
        // default size gives getExpertQuestions/abc/10/2.
        Call<GetQuestionsResponse> mCall = apiService.getExpertQuestions(getExpertUuid(), pageSize, getPageIndex());
        mCall.enqueue(new Callback<GetQuestionsResponse>() {
            @Override
            public void onResponse(Call<GetQuestionsResponse> call, Response<GetQuestionsResponse> response) {
                // A 200 reply with SUCCESS and non-null data, or with ERROR, reaches onSuccess or
                // onError; any other status goes to onFail. The list handed to onSuccess may
                // itself be null.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (response.body().getData() != null) {
                            ArrayList<QuestionsModel> questionsModel = response.body().getData().getQuestions();
                            if (listener != null) {
                                listener.onSuccess(questionsModel);
                            }
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null) {
                            listener.onError(response.body().getError());
                        }
                    }
                } else if (listener != null) {
                    // For example, a 404 reply reaches onFail as an Exception whose message is
                    // "HTTP 404".
                    listener.onFail(new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<GetQuestionsResponse> call, Throwable t) {
                // Transport errors are passed straight to onFail without being printed, unlike the
                // other request classes in this package.
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    /**
     * Stores the listener, uuid and page index before sending, so every value read by
     * sendRequest() is in place before the call is enqueued.
     */
    public void sendRequest(String expertUuid, int pageIndex, Listener listener) {
        this.listener = listener;
        setExpertUuid(expertUuid);
        setPageIndex(pageIndex);
        sendRequest();
    }


    public interface Listener {
        void onSuccess(ArrayList<QuestionsModel> questionsModel);

        void onError(String message);

        void onFail(Throwable throwable);
    }

    public interface Api {
        @GET("getExpertQuestions/{expertUuid}/{pageSize}/{pageIndex}")
        Call<GetQuestionsResponse> getExpertQuestions(
                @Path("expertUuid") String expertUuid,
                @Path("pageSize") int pageSize,
                @Path("pageIndex") int pageIndex
        );
    }

    public class GetQuestionsResponse extends com.talmetec.teleyare.core.api.Response {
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
        /**
         * Private, but Gson fills it by reflection from the JSON key questions.
         */
        private ArrayList<QuestionsModel> questions;

        public ArrayList<QuestionsModel> getQuestions() {
            return questions;
        }

        public void setQuestions(ArrayList<QuestionsModel> questions) {
            this.questions = questions;
        }
    }

    public String getExpertUuid() {
        return expertUuid;
    }

    public void setExpertUuid(String expertUuid) {
        this.expertUuid = expertUuid;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Takes effect on the next sendRequest, since the path is built at send time; any int is
     * accepted without a bounds check.
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
