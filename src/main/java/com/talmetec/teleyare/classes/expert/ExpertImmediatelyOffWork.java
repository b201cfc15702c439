/*
 * Sends one GET to the v1 mobile API to mark an expert as off work for a given day, and reports
 * the outcome through a Listener with no payload. The three-argument sendRequest stores the expert
 * id, the timestamp and the listener, then calls the no-argument override. That override builds
 * the Retrofit service and enqueues the call asynchronously, so the result arrives later through a
 * callback.
 */
package com.talmetec.teleyare.classes.expert;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class ExpertImmediatelyOffWork extends Webservice {

    private String expertUuid;
    private Listener listener;
    private long offWorkingDayTimestamp;


    public ExpertImmediatelyOffWork(Context context) {
        super(context);
    }



    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_MOBILE_API_v1);

        Api apiService = getClient().create(Api.class);

        Call<Response> call = apiService.expertImmediatelyOffWork(this.getExpertUuid(),this.getOffWorkingDayTimestamp());
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Only HTTP 200 reaches the listener's success or error methods. Any other status
                // code, or a result that is neither SUCCESS nor ERROR, produces no callback.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null) {
                            listener.onError(response.body().getError());
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<Response> call, Throwable t) {
                // The stack trace is printed before onFail, and it is printed even when no
                // listener is set.
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }

            }
        });


    }


    /**
     * Values go through the setters first because the override reads them back through the getters
     * when it builds the call.
     */
    public void sendRequest(String expertUuid,long offWorkingDayTimestamp, Listener listener) {
        this.setExpertUuid(expertUuid);
        this.setOffWorkingDayTimestamp(offWorkingDayTimestamp);
        this.listener  = listener;
        this.sendRequest();
    }

    public String getExpertUuid() {
        return expertUuid;
    }

    public void setExpertUuid(String expertUuid) {
        this.expertUuid = expertUuid;
    }

    public long getOffWorkingDayTimestamp() {
        return offWorkingDayTimestamp;
    }

    public void setOffWorkingDayTimestamp(long offWorkingDayTimestamp) {
        this.offWorkingDayTimestamp = offWorkingDayTimestamp;
    }

    /**
     * Adds no fields; the result and error values come from the base Response.
     */
    public class Response extends com.talmetec.teleyare.core.api.Response {
    }


    public interface Api {

        /**
         * The long is written as a decimal path segment. For example, "x1" and 12345 give
         * ExpertImmediatelyOffWork/x1/12345. Its unit is whatever the caller passes; nothing
         * converts it here.
         */
        @GET("ExpertImmediatelyOffWork/{expertUuid}/{offWorkingDayTimestamp}")
        Call<Response> expertImmediatelyOffWork(@Path("expertUuid") String expertUuid,@Path("offWorkingDayTimestamp") long offWorkingDayTimestamp);

    }

    public interface Listener {

        void onSuccess();

        void onError(String error);

        void onFail(Throwable t);

    }

}
