/*
 * Holds cache settings: a teleyare-cache directory under the app's cache dir, an expire time, a
 * max age and a size in bytes, all with defaults set in the constructor.
 */
package com.talmetec.teleyare.banner.slider.model;

import android.content.Context;

import java.io.File;

public class CacheModel {

    /**
     * Size unit of 1024 * 1024 = 1,048,576 bytes.
     */
    private int cacheDefaultValue = 1024 * 1024;

    private Context context;

    private File cacheDir;

    private int expireTime;

    private int maxAge;

    private int cacheSize;

    private String DIR_NAME = "teleyare-cache";

    public CacheModel(Context context) {
        this.context = context;
        this.cacheDir = new File(context.getCacheDir(), this.DIR_NAME);
        // 60 * 60 = 3600 and 60 * 60 * 24 * 7 = 604800.
        this.expireTime = 60 * 60;
        this.maxAge = 60 * 60 * 24 * 7;
        // Default size is 10 units, or 10,485,760 bytes.
        this.cacheSize = cacheDefaultValue * 10;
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
        // The argument is a count of units, while getCacheSize returns bytes. For example,
        // setCacheSize(20) stores 20,971,520. Values above 2047 overflow int.
        this.cacheSize = cacheDefaultValue * cacheSize;
    }

    public File getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(File cacheDir) {
        this.cacheDir = cacheDir;
    }

}
