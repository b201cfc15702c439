/*
 * Sends an answer to a question as an asynchronous POST, optionally with an image part and a voice
 * part. The caller fills the fields, either through the setters or through one of the
 * argument-taking sendRequest overloads. The no-argument sendRequest then builds a JSON payload
 * from those fields, picks the plain or the multipart endpoint, and enqueues the call. The outcome
 * arrives through the Listener: onSuccess, onError with the server's message, or onFail for a
 * non-200 status or a transport error.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

public class PostAnswer extends Webservice {

    /**
     * Holds the most recently enqueued call; each send replaces it.
     */
    private Call<PostAnswerResponse> call;
    private long questionID;
    private String answer;
    private Listener listener;
    /**
     * Selects the multipart endpoint. Only the six-argument overload sets it, so on a fresh
     * instance it is false.
     */
    private boolean hasFile;

    private MultipartBody.Part bodyPartImage = null;
    private MultipartBody.Part bodyPartVoice = null;


    public PostAnswer(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_COMMON_API_v2);

        Api apiService = getClient().create(Api.class);

        // For example, question 15 with answer "Yes" gives question_id "15" and answer "Yes"; the
        // id becomes a string by concatenation with "".
        Map<String, String> data = new HashMap<>();
        data.put("question_id", questionID + "");
        data.put("answer", answer);


        Map<String, String> arg = new HashMap<>();
        // The whole payload travels as one JSON string in the "data" query parameter, because both
        // Api methods take it through @QueryMap rather than a body.
        arg.put("data", new Gson().toJson(data));

        if (hasFile) {
            call = apiService.postAnswerWithImage(arg, getBodyPartImage(), getBodyPartVoice());
        } else {
            call = apiService.postAnswer(arg);
        }

        call.enqueue(new Callback<PostAnswerResponse>() {

            @Override
            public void onResponse(Call<PostAnswerResponse> call, Response<PostAnswerResponse> response) {
                // A 200 reply whose result is SUCCESS or ERROR reaches the listener, any other
                // status reaches onFail. Any other result calls nothing.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {

                        if (listener != null) {
                            listener.onSuccess();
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
            public void onFailure(Call<PostAnswerResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }

        });

    }

    /**
     * Leaves hasFile and both body parts as earlier calls set them. On an instance already used
     * with files, this call still takes the multipart path.
     */
    public void sendRequest(long questionId, String answer, Listener listener) {
        this.setQuestionID(questionId);
        this.setAnswer(answer);
        this.listener = listener;
        this.sendRequest();
    }

    public void sendRequest(long questionId, String answer, MultipartBody.Part bodyPartImage, MultipartBody.Part bodyPartVoice, boolean hasFile, Listener listener) {
        this.setQuestionID(questionId);
        this.setAnswer(answer);
        this.setBodyPartImage(bodyPartImage);
        this.setBodyPartVoice(bodyPartVoice);
        this.hasFile = hasFile;
        this.listener = listener;
        this.sendRequest();
    }

    public interface Listener {
        void onSuccess();

        void onError(String err);

        void onFail(Throwable t);
    }

    /**
     * Both methods post to the same postAnswer path; the multipart one still carries the payload
     * in the query string.
     */
    public interface Api {
        @POST("postAnswer")
        Call<PostAnswerResponse> postAnswer(
                @QueryMap Map<String, String> data
        );

        @Multipart
        @POST("postAnswer")
        Call<PostAnswerResponse> postAnswerWithImage(
                @QueryMap Map<String, String> data,
                @Part MultipartBody.Part bodyPartImage,
                @Part MultipartBody.Part bodyPartVoice
        );

    }

    /**
     * Adds nothing to the inherited response model, so only the result and the error are read from
     * a reply.
     */
    public class PostAnswerResponse extends com.talmetec.teleyare.core.api.Response {
    }

    public long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public MultipartBody.Part getBodyPartImage() {
        return bodyPartImage;
    }

    public void setBodyPartImage(MultipartBody.Part bodyPartImage) {
        this.bodyPartImage = bodyPartImage;
    }

    public MultipartBody.Part getBodyPartVoice() {
        return bodyPartVoice;
    }

    public void setBodyPartVoice(MultipartBody.Part bodyPartVoice) {
        this.bodyPartVoice = bodyPartVoice;
    }

}
