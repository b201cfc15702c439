/*
 * Sends new text for an existing answer to the editAnswer endpoint of the v1 common API and
 * reports onEdited, onError with the server's message, or onFail to a Listener. The answer id and
 * text live in fields, set through the setters or through the three-argument sendRequest. The
 * no-argument sendRequest reads those fields, sends them with a POST as the query parameters
 * answerID and answerText, and enqueues the call.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class EditAnswer extends Webservice {
    /**
     * Set only by the three-argument sendRequest; the setters leave it unchanged, so a send after
     * only setAnswerId and setAnswerText reports to the previous listener, or to none.
     */
    private Listener listener;
    private long answerId;
    private String answerText;

    public EditAnswer(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_COMMON_API_v1);

        Api apiService = getClient().create(Api.class);
        Map<String, String> data = new HashMap<>();
        // The id is sent as decimal text, so 42 becomes "42"; each value is its own query
        // parameter rather than part of one JSON string.
        data.put("answerID", "" + getAnswerId());
        data.put("answerText", getAnswerText());
        Call<Response> call = apiService.editAnswer(data);
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // The body is read only after a 200 status; a result string other than SUCCESS or
                // ERROR calls no listener method.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null) {
                            listener.onEdited();
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null) {
                            listener.onError(response.body().getError());
                        }


                    }

                } else if (listener != null) {
                    // Any other status arrives as an Exception such as "HTTP 404".
                    listener.onFail(new Exception("HTTP " + response.code()));
                }

            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });

    }

    public long getAnswerId() {
        return answerId;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public String getAnswerText() {
        return answerText;
    }

    public void setAnswerText(String answerText) {
        this.answerText = answerText;
    }

    /**
     * The fields are set before sendRequest so that the request carries these values.
     */
    public void sendRequest(long answerId, String answerText, Listener listener) {
        setAnswerId(answerId);
        setAnswerText(answerText);
        this.listener = listener;
        sendRequest();

    }


    public interface Listener {
        void onEdited();

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        @POST("editAnswer")
        Call<Response> editAnswer(@QueryMap Map<String, String> data);
    }

    public class Response extends com.talmetec.teleyare.core.api.Response {
    }
}
