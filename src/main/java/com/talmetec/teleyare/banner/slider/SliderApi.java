/*
 * Retrofit declaration of a GET on the relative path getBanners, parsed into a BannerResponse.
 */
package com.talmetec.teleyare.banner.slider;

import com.talmetec.teleyare.banner.slider.model.BannerResponse;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SliderApi {


    @GET("getBanners")
    Call<BannerResponse> getBanners();
}
