package com.talmetec.teleyare.banner.slider.model;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.core.api.Response;

import java.util.ArrayList;

/**
 * Reply of getBanners: the banners of the home slider.
 */
public class BannerResponse extends Response {

    @SerializedName("data")
    private ArrayList<BannerModel> data;

    public ArrayList<BannerModel> getData() {
        return data;
    }
}
