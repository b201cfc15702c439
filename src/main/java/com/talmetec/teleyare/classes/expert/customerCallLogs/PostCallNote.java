/*
 * Saves a call note for a customer through a POST to the v3 API and passes the notes list from the
 * reply to a listener. The three-argument sendRequest stores the listener, customer uuid and note,
 * then calls the no-argument version. That version packs the two values into a JSON object and
 * sends it as one parameter named data. Replies follow the same path as the call-log fetch:
 * onSuccess with notes, onError with the server's error text, onFail on transport failure.
 */
package com.talmetec.teleyare.classes.expert.customerCallLogs;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class PostCallNote extends Webservice {

    private Listener listener;
    private String note;
    private String customerUuid;

    public PostCallNote(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_MOBILE_API_v3);

        Map<String, String> data = new HashMap<>();
        data.put("callLogNote", getNote());
        data.put("customerUuid", getCustomerUuid());

        Map<String, String> arg = new HashMap<>();
        // Example: note "ok" for customer "u1" becomes
        // data={"callLogNote":"ok","customerUuid":"u1"}, with key order following HashMap
        // iteration.
        arg.put("data", new Gson().toJson(data));

        Api apiService = getClient().create(Api.class);
        Call<NoteResponse> mCall = apiService.postCallNote(arg);
        mCall.enqueue(new Callback<NoteResponse>() {

            @Override
            public void onResponse(Call<NoteResponse> call, Response<NoteResponse> response) {
                // Statuses other than 200 reach no listener method.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        ArrayList<CustomerCallLogsModel> notes = response.body().getData().getNotes();
                        if (listener != null) {
                            listener.onSuccess(notes);
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (listener != null) {
                            listener.onError(response.body().getError());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<NoteResponse> call, Throwable t) {
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    /**
     * The uuid and note are stored before sending because the request body is built from the
     * getters.
     */
    public void sendRequest(String customerUuid, String note, Listener listener) {
        this.listener = listener;
        setCustomerUuid(customerUuid);
        setNote(note);
        sendRequest();
    }


    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCustomerUuid() {
        return customerUuid;
    }

    public void setCustomerUuid(String customerUuid) {
        this.customerUuid = customerUuid;
    }

    public class Model {

        public ArrayList<CustomerCallLogsModel> notes;

        public ArrayList<CustomerCallLogsModel> getNotes() {
            return notes;
        }

        public void setNotes(ArrayList<CustomerCallLogsModel> notes) {
            this.notes = notes;
        }
    }

    public class NoteResponse extends com.talmetec.teleyare.core.api.Response {

        /**
         * data is parsed as GetCustomerCallLogs.Model, so a successful post returns notes in the
         * same shape as a page fetch.
         */
        public GetCustomerCallLogs.Model data;

        public GetCustomerCallLogs.Model getData() {
            return data;
        }

        public void setData(GetCustomerCallLogs.Model data) {
            this.data = data;
        }
    }

    public interface Api {
        @POST("postCallNoteByUuid")
        Call<NoteResponse> postCallNote(@QueryMap Map<String, String> fields);

    }

    public interface Listener {
        public void onSuccess(ArrayList<CustomerCallLogsModel> callLogs);

        public void onFail(Throwable t);

        public void onError(String errorMessage);
    }

}
