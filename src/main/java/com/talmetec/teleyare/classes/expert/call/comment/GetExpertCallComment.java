/*
 * Fetches the comments for one customer and call log from the v2 mobile API and hands the parsed
 * list to a listener. The three-argument sendRequest stores the ids and listener in fields, and
 * the no-argument override then reads those fields to build and enqueue a Retrofit call.
 * CallCommentResponse wraps DataModels, which holds the list under callComments, and the callback
 * unwraps both layers before calling the listener.
 */
package com.talmetec.teleyare.classes.expert.call.comment;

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

public class GetExpertCallComment extends Webservice {
    private Listener listener;
    private String customerUuid;
    private String callLogId;

    public GetExpertCallComment(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        // The base URL is set before getClient is called, the same order every request in these
        // packages follows.
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Api apiService = getClient().create(Api.class);
        // Both ids go into the path as stored; they are still null if this method runs without the
        // three-argument form first.
        Call<CallCommentResponse> mCall = apiService.getExpertCallComments(customerUuid, callLogId);
        mCall.enqueue(new Callback<CallCommentResponse>() {
            @Override
            public void onResponse(Call<CallCommentResponse> call, Response<CallCommentResponse> response) {
                // Only a 200 response with a success result and a non-null data object reaches
                // onSuccess. The list inside may still be null. A 200 response with another result
                // or missing data reaches onFail. Other codes end without calling the listener.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (response.body().getData() != null) {
                            ArrayList<CallCommentModel> mComments = response.body().getData().getmCallComments();

                            if (listener != null) {
                                listener.onSuccess(mComments);
                            }
                        } else if (listener != null) {
                            listener.onFail(new Exception("No data in response"));
                        }
                    } else if (listener != null) {
                        listener.onFail(new Exception("Unsuccessful result: " + response.body().getResult()));
                    }
                }
            }

            // Network and response-parsing failures arrive here and are passed unchanged to
            // onFail.
            @Override
            public void onFailure(Call<CallCommentResponse> call, Throwable t) {
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    /**
     * The fields must be set before the call is enqueued. The callback reads the listener field
     * when the answer arrives, so calling again on the same instance makes an earlier request
     * still in flight report to the newest listener.
     */
    public void sendRequest(String customerUuid, String callLogId, Listener listener) {
        this.customerUuid = customerUuid;
        this.callLogId = callLogId;
        this.listener = listener;

        sendRequest();
    }

    public interface Api {
        /**
         * The two path values fill the two segments in order; for example, customer u1 and log 7
         * give getExpertCallComments/u1/7.
         */
        @GET("getExpertCallComments/{customerUuid}/{callLogId}")
        Call<CallCommentResponse> getExpertCallComments(@Path("customerUuid") String customerUuid,
                                                       @Path("callLogId") String callLogId);
    }

    public interface Listener {
        void onSuccess(ArrayList<CallCommentModel> commentModels);
        void onFail(Throwable t);
    }

    /**
     * Inherits the result and error envelope and adds the object found under the JSON key data.
     */
    public class CallCommentResponse extends com.talmetec.teleyare.core.api.Response {
        @SerializedName("data")
        public DataModels data;

        public DataModels getData() {
            return data;
        }

        public void setData(DataModels data) {
            this.data = data;
        }
    }

    /**
     * Inner object of the response; a missing callComments key leaves the list null, and onSuccess
     * then receives that null.
     */
    public class DataModels {
        @SerializedName("callComments")
        public ArrayList<CallCommentModel> mCallComments;

        public ArrayList<CallCommentModel> getmCallComments() {
            return mCallComments;
        }

        public void setmCallComments(ArrayList<CallCommentModel> mCallComments) {
            this.mCallComments = mCallComments;
        }
    }
}
