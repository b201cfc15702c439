/*
 * Asks the v2 mobile API to delete a customer's comment on a call, with both ids carried as path
 * segments of a GET. The three-argument sendRequest stores the user id, call log id and listener,
 * then runs the no-argument form, which builds the call from those fields and enqueues it. The
 * reply is sorted into success, a server error message or a transport failure.
 */
package com.talmetec.teleyare.classes.expert.comment;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class RemoveCustomerCallComment extends Webservice {
    private Listener listener;
    private String userUuid;
    private String callLogId;

    public RemoveCustomerCallComment(Context context) {
        super(context);
    }


    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Api apiService = getClient().create(Api.class);
        // Both ids come from the fields, so they must be set, normally through the three-argument
        // sendRequest, before this runs.
        Call<RemoveCallCommentResponse> call = apiService.removeCallComment(getUserUuid(), getCallLogId());
        call.enqueue(new Callback<RemoveCallCommentResponse>() {
            @Override
            public void onResponse(Call<RemoveCallCommentResponse> call, Response<RemoveCallCommentResponse> response) {
                // Responses other than HTTP 200, or with a result that is neither SUCCESS nor
                // ERROR, end with no listener call.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null)
                            listener.onSuccess();
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<RemoveCallCommentResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);

            }
        });
    }

    /**
     * The listener is read when the reply arrives, so a later call made before this one replies
     * takes over its outcome too.
     */
    public void sendRequest(String userUuid, String callLogId, Listener listener) {
        setUserUuid(userUuid);
        setCallLogId(callLogId);
        this.listener = listener;
        sendRequest();
    }

    public interface Listener {
        void onSuccess();

        void onFail(Throwable t);

        void onError(String errorMessage);
    }

    public interface Api {
        @GET("deleteCustomerCallComment/{userUuid}/{callLogId}")
        Call<RemoveCallCommentResponse> removeCallComment(@Path("userUuid") String userUuid, @Path("callLogId") String callLogId);

    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public String getCallLogId() {
        return callLogId;
    }

    public void setCallLogId(String callLogId) {
        this.callLogId = callLogId;
    }

    public class RemoveCallCommentResponse extends com.talmetec.teleyare.core.api.Response {

    }
}
