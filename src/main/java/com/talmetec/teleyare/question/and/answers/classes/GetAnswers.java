/*
 * Fetches one question together with its answers from the v2 common API through Retrofit and
 * reports the outcome to a single Listener. sendRequest(long, Listener) stores the question id and
 * listener, then the no-argument sendRequest builds the Api client and enqueues the call
 * asynchronously. The result field of the reply body picks the callback: SUCCESS with data goes to
 * onSuccess, ERROR goes to onError, and HTTP errors or transport failures go to onFail.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.question.and.answers.models.AnswersModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetAnswers extends Webservice {

    /**
     * One listener shared by every request from this object; each sendRequest(long, Listener) call
     * replaces it, and every callback checks it for null before use.
     */
    private Listener listener;
    /**
     * pageIndex and pageSize are never changed in this class, so every request asks for page 0
     * holding up to 50 answers.
     */
    private int pageIndex = 0;
    private int pageSize = 50;
    /**
     * Set only by sendRequest(long, Listener); the no-argument sendRequest sends whatever id is
     * stored, which is 0 if none was set.
     */
    private long questionId;

    public GetAnswers(Context mContext ) {

        super(mContext);
    }

    public void sendRequest() {
        setBaseUrl(G.BASE_URL_COMMON_API_v2);
        final Api apiService = getClient().create(Api.class);
        final Call<GetAnswersResponse> mCall = apiService.getAnswers(
                                    questionId,
                                    pageIndex,
                                    pageSize);

        mCall.enqueue(new Callback<GetAnswersResponse>() {
            @Override
            public void onResponse(Call<GetAnswersResponse> call, Response<GetAnswersResponse> response) {
                int statusCode = response.code();
                // A 200 reply is handled below. Any other status is reported through onFail.
                if (statusCode == 200) {
                    if (statusCode != 401) {
                        if (response.body().getResult().equals(SUCCESS)) {
                            if (response.body().getData() != null) {
                                // The question and its answers both come from the same data
                                // object, and either may still be null when handed to onSuccess.
                                QuestionsModel question = response.body().getData().getQuestion();
                                ArrayList<AnswersModel> answers = response.body().getData().getAnswers();
                                if (listener != null)
                                    listener.onSuccess(answers, question);
                            }
                        } else if (response.body().getResult().equals(ERROR)) {
                            if (listener != null)
                                listener.onError(response.body().getError());
                        }
                    }
                } else {
                    if (listener != null)
                        listener.onFail(new Exception("HTTP status " + statusCode));
                }
            }

            @Override
            public void onFailure(Call<GetAnswersResponse> call, Throwable t) {
                // The stack trace is printed before the listener is told, so the failure is logged
                // even when no listener is set.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /**
     * Stores the id and listener first, because sendRequest() reads both when building the call
     * and when answering it.
     */
    public void sendRequest(long questionId, Listener listener) {
        this.listener = listener;
        this.questionId = questionId;
        sendRequest();
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public interface Listener {
        void onSuccess(ArrayList<AnswersModel> answers, QuestionsModel question);

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        /**
         * Example: questionId 42 becomes GetAnswers/42/0/50 relative to the v2 base URL.
         */
        @GET("GetAnswers/{questionId}/{pageIndex}/{pageSize}")
        Call<GetAnswersResponse> getAnswers(@Path("questionId") long questionId,
                                            @Path("pageIndex") int pageIndex,
                                            @Path("pageSize") int pageSize);
    }

    public class GetAnswersResponse extends com.talmetec.teleyare.core.api.Response {

        @SerializedName("data")
        private DataModels data;

        public DataModels getData() {
            return data;
        }

        public void setData(DataModels data) {
            this.data = data;
        }

    }

    /**
     * Shape of the data object in the reply; Gson fills question and answers from JSON keys with
     * the same names as the fields.
     */
    public class DataModels {

        public QuestionsModel question;
        public ArrayList<AnswersModel> answers;

        public QuestionsModel getQuestion() {
            return question;
        }

        public void setQuestion(QuestionsModel question) {
            this.question = question;
        }

        public ArrayList<AnswersModel> getAnswers() {
            return answers;
        }

        public void setAnswers(ArrayList<AnswersModel> answers) {
            this.answers = answers;
        }

    }
}
