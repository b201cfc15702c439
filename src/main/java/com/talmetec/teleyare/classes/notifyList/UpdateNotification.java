/*
 * Marks one notification as read on the server and reports the outcome to a Listener. It sends the
 * notification id and the fixed read status to the v1 mobile API. Callers use sendRequest(String,
 * Listener), which stores the id and listener in fields before the no-argument sendRequest builds
 * and enqueues the Retrofit call. The success path carries no data, and the response type adds
 * nothing beyond the shared result and error fields.
 */
package com.talmetec.teleyare.classes.notifyList;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.notifyList.model.PivotModel;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class UpdateNotification extends Webservice {

    private Listener listener;
    private String notificationId;

    public UpdateNotification(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v1);

        Api apiService = getClient().create(Api.class);
        // The status segment is always PivotModel.STATUS_READ, so this class can set no other
        // status. For id 42 the path becomes updateNotification/42/read.
        Call<ResponseModel> mCall = apiService.updateNotification(
                getNotificationId(),
                PivotModel.STATUS_READ
        );
        mCall.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {
                // A status other than 200, or a result that is neither SUCCESS nor ERROR, ends
                // without calling the listener.
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }

                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {

                // Transport or conversion failures are printed and then passed to onFail when a
                // listener is set.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);

            }
        });

    }

    public interface Api {
        @GET("updateNotification/{notificationId}/{status}")
        Call<ResponseModel> updateNotification(@Path("notificationId") String notificationId,
                                               @Path("status") String status);

    }

    public class ResponseModel extends com.talmetec.teleyare.core.api.Response {

    }

    public interface Listener {
        void onSuccess();

        void onError(String s);

        void onFail(Throwable t);
    }

    public String getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }
    /**
     * Setting the fields first matters because sendRequest() reads notificationId and listener
     * from them. The pending callback also reads the listener field, so a second call made before
     * the first completes routes both results to the newer listener.
     */
    public void sendRequest(String notificationId, Listener listener) {
        setNotificationId(notificationId);
        this.listener = listener;
        sendRequest();
    }


}
