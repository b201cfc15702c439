/*
 * Asks the v1 mobile API to register a callback reminder from one customer to one expert. The
 * three-argument sendRequest saves both uuids and the listener, then the override builds the call
 * from the getters and enqueues it. A SUCCESS result calls onSuccess, an ERROR result calls
 * onError with the server text, and a transport failure prints the stack trace and then calls
 * onFail.
 */
package com.talmetec.teleyare.classes.expert.callback;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class RequestCallbackReminder extends Webservice {
    private Listener listener;
    private String customerUuid;
    private String expertUuid;

    public RequestCallbackReminder(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v1);
        Api apiService = getClient().create(Api.class);
        Call<CallbackReminderResponse> call = apiService.requestCallback(getCustomerUuid(), getExpertUuid());
        call.enqueue(new Callback<CallbackReminderResponse>() {
            @Override
            public void onResponse(Call<CallbackReminderResponse> call, Response<CallbackReminderResponse> response) {
                // A code other than 200, or a result that is neither SUCCESS nor ERROR, produces
                // no listener call.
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
            public void onFailure(Call<CallbackReminderResponse> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    /**
     * The fields are set first because the override reads them back through getCustomerUuid and
     * getExpertUuid when it builds the call.
     */
    public void sendRequest(String customerUuid, String expertUuid, Listener listener) {
        setCustomerUuid(customerUuid);
        setExpertUuid(expertUuid);
        this.listener = listener;

        sendRequest();
    }

    public String getCustomerUuid() {
        return customerUuid;
    }

    public void setCustomerUuid(String customerUuid) {
        this.customerUuid = customerUuid;
    }

    public String getExpertUuid() {
        return expertUuid;
    }

    public void setExpertUuid(String expertUuid) {
        this.expertUuid = expertUuid;
    }

    public interface Listener {
        void onSuccess();

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        /**
         * Only the two uuids vary; the other segments are fixed in the path, so every request of
         * this class sends the same values there.
         */
        @GET("requestCallback/{customerUuid}/{expertUuid}/0/fa/ANDROID/PREPAID/REMINDER")
        Call<CallbackReminderResponse> requestCallback(@Path(value = "customerUuid") String customerUuid,
                                                       @Path(value = "expertUuid") String expertUuid);
    }

    /**
     * Adds nothing to the base envelope; only result and error are read from it.
     */
    public class CallbackReminderResponse extends com.talmetec.teleyare.core.api.Response {
    }
}
