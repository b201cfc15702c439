/*
 * Loads an expert's document attachments from the v3 API, optionally through a response cache, and
 * passes them to a listener. The three-argument sendRequest stores the expert uuid, cache flag and
 * listener. It then calls the no-argument version, which builds a Config, adds a CacheModel only
 * when caching is on, installs it with setConfig and enqueues the GET. Replies reach onSuccess
 * with the document list, onError with the server's error text, or onFail on transport failure,
 * and failures are logged as well.
 */
package com.talmetec.teleyare.classes.expert.docoument;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.CacheModel;
import com.talmetec.teleyare.core.api.Config;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetExpertAttachments extends Webservice {


    private Listener listener;
    private String ExpertUuid;
    /**
     * A boxed Boolean that the no-argument sendRequest unboxes, so it must be non-null before that
     * runs; the three-argument overload sets it.
     */
    private Boolean enableCache;

    public GetExpertAttachments(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

        Config config = new Config();
        config.setBaseUrl(G.BASE_URL_MOBILE_API_v3);

        // With caching off, the config carries no CacheModel at all.
        if (enableCache) {
            CacheModel cacheModel = new CacheModel(getContext());
            // 60 * 24 evaluates to 1440 for the expire time, while the max age is 60.
            cacheModel.setExpireTime(60 * 24);
            cacheModel.setMaxAge(60);
            config.setCacheModel(cacheModel);
        }
        setConfig(config);

        Api apiService = getClient().create(Api.class);
        Call<AttachmentsResponse> mCall = apiService.getExpertAttachments(ExpertUuid);
        mCall.enqueue(new Callback<AttachmentsResponse>() {

            @Override
            public void onResponse(Call<AttachmentsResponse> call, Response<AttachmentsResponse> response) {
                // Statuses other than 200 call no listener method.
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        // This runs before the null check, so an absent list is logged as the text
                        // "null".
                        Log.e("retrofit attachments:", "expertAttachments:" + response.body().getData());
                        // A SUCCESS reply whose data is null calls no listener method.
                        if (response.body().getData() != null) {
                            ArrayList<DocoumentModel> mDocoument = response.body().getData();
                            if (listener != null) {
                                listener.onSuccess(mDocoument);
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
            public void onFailure(Call<AttachmentsResponse> call, Throwable t) {
                Log.e("retrofit attachments", t.toString());

                if (listener != null) {
                    listener.onFail(t);
                }
            }
        });
    }

    public void sendRequest(String expertUuid, Boolean enableCache, Listener listener) {

        ExpertUuid = expertUuid;
        this.enableCache = enableCache;
        this.listener = listener;
        sendRequest();
    }

    public class AttachmentsResponse extends com.talmetec.teleyare.core.api.Response {
        /**
         * Here the JSON data key holds the document array itself, unlike the call-log responses,
         * where data wraps a notes list.
         */
        @SerializedName("data")
        private ArrayList<DocoumentModel> data;

        public ArrayList<DocoumentModel> getData() {
            return data;
        }

        public void setData(ArrayList<DocoumentModel> data) {
            this.data = data;
        }
    }

    public interface Api {
        /**
         * Example: expert uuid "e7" requests getExpertAttachments/e7 under the base URL.
         */
        @GET("getExpertAttachments/{expertUuid}")
        Call<AttachmentsResponse> getExpertAttachments(
                @Path("expertUuid") String expertUuid

        );


    }

    public interface Listener {
        public void onSuccess(ArrayList<DocoumentModel> documents);

        public void onFail(Throwable t);

        public void onError(String errorMessage);
    }

}
