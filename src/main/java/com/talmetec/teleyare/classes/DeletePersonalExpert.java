/*
 * Deletes an expert entry through the common API with a GET that carries the expert number in the
 * path, and reports the outcome to a Listener. The two-argument sendRequest stores the number and
 * the listener in fields before calling sendRequest(), whose asynchronous callback reads them
 * back. With status 200, a SUCCESS result calls onDeleted and an ERROR result calls onError with
 * the server's error text, while transport failures go to onFail.
 */
package com.talmetec.teleyare.classes;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class DeletePersonalExpert extends Webservice {
    private int expertNumber;

    public DeletePersonalExpert(Context context) {
        super(context);
    }

    /**
     * This may be null, and each callback checks it before use, so the value it holds when the
     * reply arrives is the one notified.
     */
    private Listener listener;

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_COMMON_API_v1);
        Api apiService = getClient().create(Api.class);
        // An expert number of 7 becomes deleteSpcExpert/7, relative to the v1 common base URL.
        Call<Response> call = apiService.deleteExpert(expertNumber);

        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {

                        if (listener != null)
                            listener.onDeleted();

                    } else if (response.body().getResult().equals(ERROR)) {

                        if (listener != null)
                            listener.onError(response.body().getError());

                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    public void sendRequest(int expertNumber, Listener listener) {
        this.expertNumber = expertNumber;
        this.listener = listener;
        sendRequest();
    }

    public interface Api {
        @GET("deleteSpcExpert/{expertNumber}")
        Call<Response> deleteExpert(@Path("expertNumber") int expertNumber);

    }

    public class Response extends com.talmetec.teleyare.core.api.Response {
        private String message;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public interface Listener {
        void onDeleted();

        void onError(String message);

        void onFail(Throwable t);

    }
}
