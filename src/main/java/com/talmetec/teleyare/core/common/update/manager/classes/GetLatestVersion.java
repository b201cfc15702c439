/*
 * Asks the v2 mobile API for the latest Android version and compares the installed version code
 * with the last and minimum codes it returns. The listener is read only when the asynchronous
 * response arrives. Non-200 statuses and network failures go to onFail. A result of ERROR goes to
 * onError. A SUCCESS result with data goes to exactly one of onUpToDate, onNecessary or
 * onUnnecessary.
 */
package com.talmetec.teleyare.core.common.update.manager.classes;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.core.common.update.manager.UpdateManager;
import com.talmetec.teleyare.core.common.update.manager.model.Model;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetLatestVersion extends Webservice {
    private static GetLatestVersion getLatestVersion;
    private Listener listener;
    private Context context;

    /**
     * The base class gets the application context, while the field keeps the given context for
     * building UpdateManager.
     */
    public GetLatestVersion(Context context) {
        super(context.getApplicationContext());
        this.context = context;
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        // The client type path segment is fixed to "ANDROID".
        Call<ResponseModel> mCall = getClient().create(Api.class).getLatestVersion("ANDROID");
        mCall.enqueue(new Callback<ResponseModel>() {
            @Override
            public void onResponse(
                    Call<ResponseModel> call,
                    Response<ResponseModel> response
            ) {
                // Only HTTP 200 is parsed. Any other status code is reported through onFail.
                if (response.code() == 200) {
                    // Any result other than SUCCESS or ERROR, or a SUCCESS with null data,
                    // produces no callback.
                    if (response.body().getResult().equals(Webservice.SUCCESS)) {
                        if (response.body().getData() != null) {
                            // isUpToDate holds when the current code is at least the last code.
                            // isForceUpdate is true only when the current code is below the
                            // minimum, since both other branches of the ternary give false.
                            // Example with min 12 and last 15: current 10 calls onNecessary, 13
                            // calls onUnnecessary, and 15 calls onUpToDate.
                            boolean isUpToDate = (getCurrentVersionCode() >= response.body().getData().getLastVersionCode()),
                                    isForceUpdate = (getCurrentVersionCode() < response.body().getData().getMinVersionCode())
                                            ? true : (getCurrentVersionCode() >= response.body().getData().getMinVersionCode()) &&
                                            (getCurrentVersionCode() < response.body().getData().getLastVersionCode()) ? false : false;
                            if (listener != null) {
                                // Up to date is checked first, so it wins even when the minimum
                                // code is above the last code.
                                if (isUpToDate) {
                                    listener.onUpToDate(response.body().getData());
                                } else if (isForceUpdate) {
                                    listener.onNecessary(response.body().getData());
                                } else {
                                    listener.onUnnecessary(response.body().getData());
                                }

                            }
                        }
                    } else if (response.body().getResult().equals(Webservice.ERROR)) {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }
                } else if (listener != null) {
                    // Wraps the status in an exception message such as "HTTP 404".
                    listener.onFail(new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<ResponseModel> call, Throwable t) {
                // Transport and parsing failures are logged under the "retrofit" tag and then
                // forwarded.
                Log.e("retrofit", t.toString());
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Api {
        @GET("getLatestVersion/{client_type}")
        Call<ResponseModel> getLatestVersion(@Path("client_type") String clientType);
    }

    public interface Listener {
        void onUpToDate(Model data);

        void onUnnecessary(Model data);

        void onNecessary(Model data);

        void onFail(Throwable t);

        void onError(String error);
    }

    /**
     * Builds a new UpdateManager on each call, and a single response can call this several times.
     */
    private int getCurrentVersionCode() {
        return new UpdateManager(context).getCurrentVersionCode();
    }

    /**
     * Inner class that Gson fills; "data" maps to Model, while getResult and getError come from
     * the base Response.
     */
    public class ResponseModel extends com.talmetec.teleyare.core.api.Response {

        @SerializedName("data")
        private Model data;


        public Model getData() {
            return data;
        }

        public void setData(Model data) {
            this.data = data;
        }
    }
}
