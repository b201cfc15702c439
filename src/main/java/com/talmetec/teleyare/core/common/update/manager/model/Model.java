package com.talmetec.teleyare.core.common.update.manager.model;

import com.google.gson.annotations.SerializedName;

/**
 * "data" of getLatestVersion/ANDROID: the newest and the lowest still supported version, what is
 * new, where the APK is, and whether to offer the store update too.
 */
public class Model {

    @SerializedName("lastVersionCode")
    private int lastVersionCode;

    @SerializedName("minVersionCode")
    private int minVersionCode;

    @SerializedName("lastVersionName")
    private String lastVersionName;

    @SerializedName("whatIsNew")
    private String whatIsNew;

    @SerializedName("apkLink")
    private String apkLink;

    @SerializedName("showUpdateFromGooglePlay")
    private boolean showUpdateFromGooglePlay;

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }

    public String getLastVersionName() {
        return lastVersionName;
    }

    public String getWhatIsNew() {
        return whatIsNew;
    }

    public String getApkLink() {
        return apkLink;
    }

    public boolean getShowUpdateFromGooglePlay() {
        return showUpdateFromGooglePlay;
    }
}
