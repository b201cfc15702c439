/*
 * Looks up a user's full name and gender by UUID on the v2 mobile API and passes them to a
 * Listener. sendRequest(String, Listener) stores the UUID and listener, then the no-argument
 * sendRequest enqueues GET getUserFullname/{uuid}. The reply is split first by HTTP status and
 * then by its result string. A non-200 status is reported to onError with the HTTP status message.
 */
package com.talmetec.teleyare.classes.user.info;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetUserFullname extends Webservice {

    /**
     * INTERFACE LISTENER
     */
    public interface Listener {
        /**
         * Both values come from the UserInfo object in the reply's data field.
         */
        void onSuccess(String fullname, int gender);

        void onError(String message);

        void onFail(Throwable t);
    }

    /**
     * Api INTERFACE
     */
    public interface Api {
        @GET("getUserFullname/{uuid}")
        Call<UserInfoResponse> getUserFullname(@Path("uuid") String uuid);
    }

    /**
     * PROPERTIES
     */
    private String userUUID;
    private Listener listener;

    public GetUserFullname(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * OVERRIDE METHOD
     */
    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);

        Api apiService = getClient().create(Api.class);
        Call<UserInfoResponse> mCall = apiService.getUserFullname(userUUID);

        mCall.enqueue(new Callback<UserInfoResponse>() {
            @Override
            public void onResponse(@NonNull Call<UserInfoResponse> call, @NonNull Response<UserInfoResponse> response) {
                // Only a 200 whose result is non-null enters here; the null check keeps equals
                // from being called on a null result.
                if (response.code() == 200 && response.body().getResult() != null) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (response.body().getData() != null) {
                            UserInfo userInfo = response.body().getData();
                            if (listener != null)
                                listener.onSuccess(userInfo.getFullname(), userInfo.getGender());
                        }
                    } else {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                } else if (response.code() != 200) {
                    // Reached for any status other than 200, for example 404, and passes
                    // response.message() to onError. A 200 with a null result matches neither
                    // branch.
                    if (listener != null)
                        listener.onError(response.message());
                }
            }

            @Override
            public void onFailure(@NonNull Call<UserInfoResponse> call, @NonNull Throwable t) {
                // Logs under the retrofit tag instead of printing a stack trace.
                Log.e("retrofit", t.toString());
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    /**
     * PUBLIC METHOD
     */
    public void sendRequest(String userUUID, Listener listener) {
        // The callback reads both fields when it runs, so they must be set before the request is
        // sent.
        this.userUUID = userUUID;
        this.listener = listener;
        this.sendRequest();
    }
}
