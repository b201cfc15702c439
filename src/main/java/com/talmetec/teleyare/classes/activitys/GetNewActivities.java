/*
 * Fetches a page of activity-feed items through the OkHttp-based base class and delivers them on
 * G.HANDLER to a caller-supplied listener. The request parameters become path segments of the URL.
 * The base class reports the raw text back through onSuccess or onFail here; those methods parse
 * it with Gson and post the outcome. The caller's listener is set with setListener(Listener)
 * before sendRequest.
 */
package com.talmetec.teleyare.classes.activitys;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.OkHttpWebservice;
import com.talmetec.teleyare.core.api.Response;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

public class GetNewActivities extends OkHttpWebservice implements OkHttpWebservice.Listener {
    private Listener listener;
    public GetNewActivities(Context context) {
        super(context);
        logPrefix = "GetNewActivities";
    }

    public void sendRequest(String fromTimeStamp, String actionType, String countOfList, String skipRowCount) {
        // Parameters are concatenated unchanged, e.g. ("0", "0", "20", "40") gives
        // .../getNewActivities/0/0/20/40.
        setUrl(G.BASE_URL_COMMON_API_v3 + "getNewActivities/" + fromTimeStamp + "/" + actionType + "/" + countOfList + "/" + skipRowCount);
        log.info(url);
        // This object is an OkHttpWebservice.Listener but not a GetNewActivities.Listener, so this
        // call resolves to the inherited setter and routes transport results to the methods below.
        setListener(this);
        lastRequestCache();
        run();
    }

    /**
     * Stores the caller's listener, which is separate from the transport listener registered in
     * sendRequest.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(final String data, final boolean fromCache, final boolean firstRequest) {
        try {
            // Parsing happens before the post, so a malformed body goes to onFail. Gson returns
            // null for a null or empty body, which is then reported as "not_found", as is a body
            // without a result.
            final ResponseModel model = new Gson().fromJson(data, ResponseModel.class);
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    if (model == null || model.getResult() == null)
                        listener.onError("not_found");
                    else {
                        if (model.getResult().equals(Webservice.SUCCESS)) {
                            if (listener != null) {
                                listener.onSuccess(model.getData(), fromCache, firstRequest);
                            }
                        } else {
                            listener.onError(model.getError());
                        }
                        log.info(data);
                    }
                }
            });
        } catch (Exception e) {
            onFail(e);
        }
    }

    @Override
    public void onFail(final Exception e) {
        // The exception is logged on the calling thread, while the listener is notified on
        // G.HANDLER.
        log.exception(e);
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onFail(e);
            }
        });
    }

    public interface Listener {
        void onSuccess(ArrayList<ActivityModel> activities, boolean fromCache, boolean firstRequest);

        void onFail(Exception e);

        void onError(String error);
    }

    /**
     * Gson fills the inherited result and error fields, plus data, the list of activities.
     */
    public class ResponseModel extends Response {
        private ArrayList<ActivityModel> data;

        public ArrayList<ActivityModel> getData() {
            return data;
        }

        public void setData(ArrayList<ActivityModel> data) {
            this.data = data;
        }
    }
}
