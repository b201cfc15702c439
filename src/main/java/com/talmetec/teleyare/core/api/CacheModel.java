/*
 * Holds the settings for the shared OkHttp disk cache that Webservice builds: a folder under the
 * app cache dir, a size in bytes, the max-age seconds written onto online responses and the
 * max-stale seconds allowed when offline.
 */
package com.talmetec.teleyare.core.api;

import android.content.Context;

import java.io.File;

public class CacheModel {

    private Context context;
    private File cacheDir;
    private int cacheSize;
    /**
     * One mebibyte, 1048576 bytes. It is the unit for cacheSize, and the constructor's default
     * size is 50 of these.
     */
    private int cacheDefaultValue = 1 * 1024 * 1024;
    private int expireTime;
    private int maxAge;
    private String DIR_NAME = "ANDROID";

    public CacheModel(Context mContext) {
        this.context = mContext;
        this.cacheDir = new File(this.context.getCacheDir(), DIR_NAME);
        this.expireTime = 3600;
        this.maxAge = 60;
        this.cacheSize = 50 * cacheDefaultValue;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public Context getContext() {
        return context;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(int maxAge) {
        this.maxAge = maxAge;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        // Takes mebibytes but stores bytes, so setCacheSize(10) makes getCacheSize() return
        // 10485760. Values of 2048 or more exceed int range.
        this.cacheSize = cacheDefaultValue * cacheSize;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }
}
