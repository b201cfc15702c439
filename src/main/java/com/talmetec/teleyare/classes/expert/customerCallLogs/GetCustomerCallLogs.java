/*
 * Fetches one page of call-log notes for a call id from the v3 mobile API and hands them to a
 * listener. Callers use the three-argument sendRequest, which stores the listener, call id and
 * page index in fields. It then calls the no-argument version, which enqueues the GET
 * asynchronously. A parsed reply reaches onSuccess with the notes or onError with the server text,
 * and a transport failure reaches onFail. The callback reads the listener field when the reply
 * arrives, so a second request on the same instance replaces the listener of one still in flight.
 */
package com.talmetec.teleyare.classes.expert.customerCallLogs;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetCustomerCallLogs extends Webservice {

    private Listener listener;
    private int pageIndex;
    /**
     * Sent as the last path segment; it defaults to 35 until setPageSize changes it for later
     * requests.
     */
    private int pageSize = 35;
    private String callId;

    public GetCustomerCallLogs(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v3);
        Api apiService = getClient().create(Api.class);
        // Example: call id "abc", page 2 and the default size give the path
        // getExpertsCallLogWithCustomerByUuid/abc/2/35 under the base URL.
        Call<CustomerResponse> mCall = apiService.getExpertComments(getCallId(), getPageIndex(), pageSize);
        mCall.enqueue(new Callback<CustomerResponse>() {

            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                // Only HTTP 200 is examined; any other status calls no listener method.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        // A SUCCESS result with null data also calls no listener method.
                        if (response.body().getData() != null) {
                            ArrayList<CustomerCallLogsModel> mCallLogs = response.body().getData().getNotes();
                            if (listener != null) {
                                listener.onSuccess(mCallLogs);
                            }
                        }

                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null) {
                            listener.onError(response.body().getError());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    /**
     * The fields must be set first, because the no-argument sendRequest reads them through the
     * getters.
     */
    public void sendRequest(String callId, int pageIndex, Listener listener) {
        this.listener = listener;
        setCallId(callId);
        setPageIndex(pageIndex);
        sendRequest();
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

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    /**
     * Mirrors the object under the response's data key, which wraps the notes array.
     */
    public class Model {

        public ArrayList<CustomerCallLogsModel> notes;

        public ArrayList<CustomerCallLogsModel> getNotes() {
            return notes;
        }

        public void setNotes(ArrayList<CustomerCallLogsModel> notes) {
            this.notes = notes;
        }
    }

    public class CustomerResponse extends com.talmetec.teleyare.core.api.Response {

        public Model data;

        public Model getData() {
            return data;
        }

        public void setData(Model data) {
            this.data = data;
        }
    }

    public interface Api {
        @GET("getExpertsCallLogWithCustomerByUuid/{callId}/{pageIndex}/{pageSize}")
        Call<CustomerResponse> getExpertComments(@Path("callId") String callId,
                                                 @Path("pageIndex") int pageIndex,
                                                 @Path("pageSize") int pageSize);

    }

    public interface Listener {
        public void onSuccess(ArrayList<CustomerCallLogsModel> callLogs);

        public void onFail(Throwable t);

        public void onError(String errorMessage);
    }

}
