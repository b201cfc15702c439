/*
 * Posts a new question asynchronously and hands the created question back to the caller. The
 * five-argument sendRequest stores the fields and calls the no-argument sendRequest. That method
 * builds a JSON payload, sends it as the single "data" query parameter, and reports through the
 * Listener. A 200 SUCCESS reply with a data block yields the QuestionsModel nested inside it. An
 * ERROR reply yields the server's message, while other statuses and transport errors reach onFail.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class PostQuestion extends Webservice {

    private String title;
    private String departmentName;
    private String question;
    private boolean anonymously;
    private Listener listener;

    public PostQuestion(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_COMMON_API_v2);

        Api apiService = getClient().create(Api.class);

        Map<String, String> data = new HashMap<>();
        data.put("department_name", getDepartmentName());
        // null + "" is the four-letter string "null", so department_id is always sent as that
        // text.
        data.put("department_id", null + "");
        data.put("title", getTitle());
        data.put("question", getQuestion());
        // The flag goes out as the string "true" or "false", because the payload map holds only
        // strings.
        data.put("anonymously", getAnonymously());
        // Tags are always sent as an empty string.
        data.put("tags", "");

        Map<String, String> arg = new HashMap<>();
        arg.put("data", new Gson().toJson(data));

        Call<PostQuestionResponse> call = apiService.postQuestion(arg);

        call.enqueue(new Callback<PostQuestionResponse>() {

            @Override
            public void onResponse(Call<PostQuestionResponse> call, Response<PostQuestionResponse> response) {

                // Other codes than 200 reach onFail. Results other than SUCCESS or ERROR call
                // nothing.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {

                        // A SUCCESS reply without a data block calls no listener method at all.
                        if (response.body().getData() != null) {

                            // The nested question may itself be null; it is passed to onSuccess
                            // unchecked.
                            QuestionsModel questionsModel = response.body().getData().getQuestion();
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
                    listener.onFail(new Exception("HTTP " + response.code()));
                }

            }

            @Override
            public void onFailure(Call<PostQuestionResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }

        });

    }

    /**
     * The arguments are title, question, flag and then department. Only the payload keys, not this
     * argument order, reach the server.
     */
    public void sendRequest(String title, String question, boolean anonymously, String departmentName, Listener listener) {
        this.setTitle(title);
        this.setQuestion(question);
        this.setAnonymously(anonymously);
        this.setDepartmentName(departmentName);
        this.listener = listener;
        this.sendRequest();
    }

    public interface Listener {
        void onSuccess(QuestionsModel questionsModel);

        void onError(String err);

        void onFail(Throwable t);
    }

    public interface Api {
        @POST("postQuestion")
        Call<PostQuestionResponse> postQuestion(
                @QueryMap Map<String, String> data
        );

    }


    public class PostQuestionResponse extends com.talmetec.teleyare.core.api.Response {
        public DataModel data;

        public DataModel getData() {
            return data;
        }

        public void setData(DataModel data) {
            this.data = data;
        }
    }

    /**
     * Wraps the "question" object inside the reply's data block.
     */
    public class DataModel {

        public QuestionsModel question;

        public QuestionsModel getQuestion() {
            return question;
        }

        public void setQuestion(QuestionsModel question) {
            this.question = question;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public boolean isAnonymously() {
        return anonymously;
    }

    /**
     * Turns the flag into text for the payload; isAnonymously returns the raw boolean.
     */
    public String getAnonymously() {
        return (isAnonymously() == true ? "true" : "false");
    }

    public void setAnonymously(boolean anonymously) {
        this.anonymously = anonymously;
    }
}
