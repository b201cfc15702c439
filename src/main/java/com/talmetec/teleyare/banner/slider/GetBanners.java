/*
 * Fetches the banner list from the mobile API's getBanners endpoint and turns the JSON into
 * BannerModel objects for a caller-supplied Listener. The caller calls sendRequest, which stores
 * the listener, points the base web service at the URL, routes results back to this class and
 * starts the request. The base class then calls onSuccess or onFail. Both pass the result on to
 * the stored listener.
 */
package com.talmetec.teleyare.banner.slider;

import android.content.Context;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.banner.slider.model.BannerModel;
import com.talmetec.teleyare.banner.slider.model.BannerResponse;
import com.talmetec.teleyare.core.CustomException;
import com.talmetec.teleyare.core.api.OkHttpWebservice;
import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

public class GetBanners extends OkHttpWebservice implements OkHttpWebservice.Listener {

    private Listener listener;


    public GetBanners(Context context) {
        super(context);
        setLogPrefix("GetBanners");

    }

    /**
     * The listener must be stored before run(), because the callbacks read the field.
     * lastRequestCache() is applied before run() so that it affects this request.
     */
    public void sendRequest(Listener listener) {
        this.listener = listener;
        setUrl(G.BASE_URL_MOBILE_API_v1 + "getBanners");
        setListener(this);
        lastRequestCache();
        run();
    }


    @Override
    public void onSuccess(String data, boolean fromCache, boolean firstRequest) {

        // When data is null but the listener is null, control falls through to parsing instead of
        // returning.
        if (data == null && listener != null) {
            listener.onError("NOT_FOUND");
            return;
        }

        Gson gson = new Gson();
        BannerResponse response;

        try {
            response = gson.fromJson(data, BannerResponse.class);
            if (response == null) {
                if (listener != null)
                    listener.onFail(new CustomException("RESPONSE_IS_NULL"));

            } else {
                // A null result throws inside the try, and the catch reports it through onFail
                // rather than onError.
                if (response.getResult().equals(Webservice.SUCCESS)) {
                    if (listener != null) {
                        listener.onSuccess(response.getData());
                    }
                } else if (listener != null) {
                    listener.onError(response.getResult());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFail(e);
        }
    }

    @Override
    public void onFail(Exception e) {

        // Transport failures are logged first and then forwarded unchanged.
        log.exception(e);
        if (listener != null)
            listener.onFail(e);

    }

    public interface Listener {
        void onError(String message);

        void onFail(Exception e);

        void onSuccess(ArrayList<BannerModel> bannerModels);
    }

}
