package com.talmetec.teleyare.core.api;

import com.talmetec.teleyare.activities.G;

/**
 * Settings of one Webservice call: the Retrofit base URL (G.BASE_URL unless set) and an optional
 * CacheModel; with no CacheModel the client is built without a cache.
 */
public class Config {

    private String baseUrl = G.BASE_URL;
    private CacheModel cacheModel;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public CacheModel getCacheModel() {
        return cacheModel;
    }

    public void setCacheModel(CacheModel cacheModel) {
        this.cacheModel = cacheModel;
    }
}
