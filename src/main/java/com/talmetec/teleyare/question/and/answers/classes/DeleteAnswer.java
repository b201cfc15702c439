/*
 * Deletes one answer by id with a GET to the v1 common API and reports onDeleted, onError with the
 * server's message, or onFail to a Listener. The two-argument sendRequest stores the id and the
 * listener and then runs the no-argument one, which builds and enqueues the call.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class DeleteAnswer extends Webservice {
    private Listener listener;
    private long answerId;

    public DeleteAnswer(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

        // The base URL is set on each send, before the client is requested.
        setBaseUrl(G.BASE_URL_COMMON_API_v1);

        Api apiService = getClient().create(Api.class);

        // The id fills the path placeholder, so answer 42 is requested as deleteAnswer/42.
        Call<Response> call = apiService.deleteAnswer(answerId);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // The body is read only on a 200 status. A result other than SUCCESS or ERROR
                // calls no listener method, and any other status reports onFail with "HTTP " and
                // the code.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null) {
                            listener.onDeleted();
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
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);

                }
            }
        });

    }


    /**
     * Stores the id and the listener before sending; calling the no-argument form alone sends
     * whatever id and listener are already stored.
     */
    public void sendRequest(long answerId, Listener listener) {
        this.answerId = answerId;
        this.listener = listener;
        sendRequest();

    }

    public interface Listener {
        void onDeleted();

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        @GET("deleteAnswer/{answerId}")
        Call<Response> deleteAnswer(@Path("answerId") long answerId);
    }

    /**
     * Adds a message field to the shared Response type.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }
}
