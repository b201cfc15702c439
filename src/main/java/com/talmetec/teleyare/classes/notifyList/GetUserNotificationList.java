/*
 * Fetches one page of a user's notifications from the v2 mobile API and hands both the parsed page
 * model and its notification list to a Listener. Callers pass the user id and listener to
 * sendRequest(String, Listener), which stores them in fields and then runs the no-argument
 * sendRequest. That method builds the Retrofit call from the user id and from the page index and
 * size fields, which default to 0 and 30, and enqueues it. The result arrives asynchronously, and
 * at most one Listener method runs per request.
 */
package com.talmetec.teleyare.classes.notifyList;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.notifyList.model.Model;
import com.talmetec.teleyare.classes.notifyList.model.NotificationModel;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetUserNotificationList extends Webservice {

    private Listener listener;
    /**
     * These defaults give the first request page index 0 with 30 items. The sendRequest(String,
     * Listener) overload leaves both unchanged, so a caller moving to another page calls
     * setPageIndex before sending.
     */
    private int pageIndex = 0;
    private int pageSize = 30;
    private String userUuid;

    public GetUserNotificationList(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);

        Api apiService = getClient().create(Api.class);
        // The path values are read at this point, so changing the user or paging fields afterwards
        // does not affect a request already built. Retrofit throws here if userUuid is null,
        // because a path value may not be null.
        Call<ResponseModel> mCall = apiService.getUserNotificationList(
                getUserUuid(), getPageIndex(), getPageSize()
        );
        mCall.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // Only HTTP 200 is examined, and any other status calls no listener method. Inside
                // it, a SUCCESS result with null data also calls nothing.
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {
                    if (response.body().getData() != null) {
                        Model nModels = response.body().getData();
                        ArrayList<NotificationModel> nList = response.body().getData().getNotifications();
                        // The callback reads the listener field when the response arrives. If
                        // sendRequest is called again with another listener before this one
                        // completes, this pending result goes to the newer listener.
                        if (listener != null)
                        listener.onSuccess(nModels,nList);
                    }

                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {

                // onFailure covers cases where no usable HTTP response was produced, such as
                // network or body conversion errors.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);

            }
        });

    }
    /**
     * The id and listener must be stored first, because the no-argument sendRequest and its
     * callback read both from fields.
     */
    public void sendRequest(String UserId, Listener listener) {
        setUserUuid(UserId);
        this.listener = listener;
        sendRequest();
    }

    public interface Api {
        @GET("getUserNotificationList/{userUuid}/{pageIndex}/{pageSize}")
        Call<ResponseModel> getUserNotificationList(
                @Path("userUuid") String userUuid,
                @Path("pageIndex") int pageIndex,
                @Path("pageSize") int pageSize
        );
    }

    public class ResponseModel extends com.talmetec.teleyare.core.api.Response {
        @SerializedName("data")
        public Model data;

        public Model getData() {
            return data;
        }

        public void setData(Model data) {
            this.data = data;
        }
    }

    public interface Listener {
        void onSuccess(Model nModel, ArrayList<NotificationModel> nList);
        void onError(String s);
        void onFail(Throwable t);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }
}
