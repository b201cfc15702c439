/*
 * Fetches the comments of one expert from the v2 mobile API and hands the result to a listener.
 * The two-argument sendRequest stores the expert id and listener in fields, then runs the
 * no-argument form, which builds the Retrofit call from those fields and enqueues it. The callback
 * sorts the reply into success with a list, a server error message, or a transport failure.
 */
package com.talmetec.teleyare.classes.expert.comment;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetExpertComments extends Webservice {

    private String expertUuid;
    private Listener listener;

    public GetExpertComments(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Api apiService = getClient().create(Api.class);
        // Reads the stored expert id, so it must be set through the two-argument sendRequest
        // before this runs.
        Call<CommentsResponse> mCall = apiService.getExpertComments(this.expertUuid);
        mCall.enqueue(new Callback<CommentsResponse>() {
            @Override
            public void onResponse(Call<CommentsResponse> call, Response<CommentsResponse> response) {
                // Only an HTTP 200 reaches the listener through this branch; other codes, and a
                // success whose data is null, end with no callback.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (response.body().getData() != null) {
                            ArrayList<CommentModel> mComments = response.body().getData();
                            if (listener != null)
                                listener.onSuccess(mComments);
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<CommentsResponse> call, Throwable t) {
                if (listener != null)
                    listener.onFail(t);

            }
        });
    }


    /**
     * The listener is read when the reply arrives, so a second call made before the first returns
     * sends both replies to the newer listener.
     */
    public void sendRequest(String expertUuid, Listener listener) {
        this.expertUuid = expertUuid;
        this.listener = listener;
        sendRequest();
    }

    public interface Listener {
        void onSuccess(ArrayList<CommentModel> data);

        void onFail(Throwable t);

        void onError(String errorMessage);
    }

    public class CommentsResponse extends com.talmetec.teleyare.core.api.Response {

        @SerializedName("data")
        private ArrayList<CommentModel> data;

        public ArrayList<CommentModel> getData() {
            return data;
        }

        public void setData(ArrayList<CommentModel> data) {
            this.data = data;
        }
    }

    public interface Api {
        @GET("getExpertComments/{expertUuid}")
        Call<CommentsResponse> getExpertComments(@Path("expertUuid") String expertUuid);

    }
}
