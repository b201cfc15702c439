/*
 * Asks the v2 common API whether answering a given question is permitted and passes the boolean
 * answer to a Listener. The question id goes into the URL path of a GET request. A 200 reply with
 * a SUCCESS result and a data object yields onSuccess with its have_permission flag. A SUCCESS
 * result without data, any non-200 status and any network failure yield onFail, and an ERROR
 * result yields onError with the server's message.
 */
package com.talmetec.teleyare.question.and.answers.classes;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetAnswerPermission extends Webservice {
    private Listener listener;
    /**
     * Set together with the listener by the two-argument sendRequest and read when the call is
     * built.
     */
    private long questionId;

    public GetAnswerPermission(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_COMMON_API_v2);

        Api apiService = getClient().create(Api.class);
        // Example: question 7 is requested as getAnswerPermission/7, relative to the base URL.
        Call<AnswerPermissionResponse> mCall = apiService.getAnswerPermission(questionId);
        mCall.enqueue(new Callback<AnswerPermissionResponse>() {
            @Override
            public void onResponse(Call<AnswerPermissionResponse> call, Response<AnswerPermissionResponse> response) {


                int statusCode = response.code();
                // Only a 200 status reads the body; every other code, 401 included, goes to onFail
                // as "HTTP " plus the code.
                if (statusCode == 200 && statusCode != 401) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        // A SUCCESS reply without a data object is reported as a failure with the
                        // message "Empty data", not as a false permission.
                        if (response.body().getData() != null) {
                            boolean have_permission = response.body().getData().isHavePermission();
                            if (listener != null) {
                                listener.onSuccess(have_permission);
                            }
                        } else if (listener != null) {
                            listener.onFail(new Exception("Empty data"));
                        }

                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null) {
                            listener.onError(response.body().getError());
                        }
                    }
                } else if (listener != null) {
                    listener.onFail(new Exception("HTTP " + statusCode));
                }
            }

            @Override
            public void onFailure(Call<AnswerPermissionResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }

            }
        });
    }

    public void sendRequest(long questionId, Listener listener) {
        this.listener = listener;
        this.questionId = questionId;
        sendRequest();
    }

    public interface Listener {
        void onSuccess(boolean have_permission);

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        @GET("getAnswerPermission/{questionId}")
        Call<AnswerPermissionResponse> getAnswerPermission(@Path("questionId") long questionId);
    }

    public class AnswerPermissionResponse extends com.talmetec.teleyare.core.api.Response {
        /**
         * Maps the JSON data object onto DataModels.
         */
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
     * The have_permission JSON key fills havePermission; if the key is absent, the field keeps its
     * default value of false.
     */
    public class DataModels {
        @SerializedName("have_permission")
        public boolean havePermission;

        public boolean isHavePermission() {
            return havePermission;
        }

        public void setHavePermission(boolean havePermission) {
            this.havePermission = havePermission;
        }
    }


}
