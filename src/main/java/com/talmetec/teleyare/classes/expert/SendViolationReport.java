/*
 * Files a report about one user against another with the mobile API. The four report fields are
 * stored on the instance, packed into a string map, serialised to a single JSON string and sent as
 * the "data" query parameter of a POST to sendViolationReport. The five-argument sendRequest sets
 * the fields and the listener and then calls the no-argument form, which reads them back through
 * the getters, so the fields must be set before it runs. The caller learns the outcome only
 * through the Listener, on Retrofit's asynchronous callback.
 */
package com.talmetec.teleyare.classes.expert;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

public class SendViolationReport extends Webservice {

    /**
     * Held so the enqueued callback can report back; when it is null the outcome is dropped
     * without notice.
     */
    private Listener listener;
    private String reporterUuid;
    private String violatorUserUuid;
    private int violationType;
    private String reporterMessage;

    public SendViolationReport(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);
        Api apiService = getClient().create(Api.class);

        // violationType is turned into text by string concatenation, so type 3 is sent as "3".
        Map<String, String> data = new HashMap<>();
        data.put("reporterUserUuid", getReporterUuid());
        data.put("violatorUserUuid", getViolatorUserUuid());
        data.put("violationType", getViolationType() + "");
        data.put("reporterMessage", getReporterMessage());

        // The whole report travels as one parameter: the outer map holds only "data", mapped to a
        // JSON object with the four keys.
        Map<String, String> request = new HashMap<>();
        request.put("data", new Gson().toJson(data));

        Call<Response> call = apiService.sendViolationReport(request);
        call.enqueue(new Callback<Response>() {
            @Override
            public void onResponse(Call<Response> call, retrofit2.Response<Response> response) {
                // Only an HTTP 200 whose result is SUCCESS or ERROR reaches the listener; other
                // status codes or result values call nothing.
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
                // Transport failures, such as having no network, land here rather than in
                // onResponse.
                t.printStackTrace();
                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    public void sendRequest(String reporterUuid, String violatorUserUuid, int violationType, String reporterMessage,
                            Listener listener) {
        setReporterUuid(reporterUuid);
        setViolatorUserUuid(violatorUserUuid);
        setViolationType(violationType);
        setReporterMessage(reporterMessage);

        this.listener = listener;
        sendRequest();
    }

    public String getReporterUuid() {
        return reporterUuid;
    }

    public void setReporterUuid(String reporterUuid) {
        this.reporterUuid = reporterUuid;
    }

    public String getViolatorUserUuid() {
        return violatorUserUuid;
    }

    public void setViolatorUserUuid(String violatorUserUuid) {
        this.violatorUserUuid = violatorUserUuid;
    }

    public int getViolationType() {
        return violationType;
    }

    public void setViolationType(int violationType) {
        this.violationType = violationType;
    }

    public String getReporterMessage() {
        return reporterMessage;
    }

    public void setReporterMessage(String reporterMessage) {
        this.reporterMessage = reporterMessage;
    }

    /**
     * Because of QueryMap the JSON string is encoded into the URL query, not the request body.
     */
    public interface Api {
        @POST("sendViolationReport")
        Call<Response> sendViolationReport(@QueryMap() Map<String, String> request);
    }

    public class Response extends com.talmetec.teleyare.core.api.Response {
    }

    /**
     * onError carries the server's error text, while onFail carries the exception from a call that
     * did not complete.
     */
    public interface Listener {
        void onSuccess();

        void onError(String error);

        void onFail(Throwable throwable);
    }

}
