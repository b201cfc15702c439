/*
 * Holds one notification entry as Gson deserializes it from the notification list response.
 * SerializedName maps the snake_case JSON keys onto fields, and the per-recipient state is kept in
 * a nested PivotModel.
 */
package com.talmetec.teleyare.classes.notifyList.model;

import com.google.gson.annotations.SerializedName;

public class NotificationModel {
    private String language;

    @SerializedName("sender_user_id")
    private long senderUserId;

    @SerializedName("meta_data")
    private String metaData;

    private String type;
    private long timestamp;
    private PivotModel pivot;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public long getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(long senderUserId) {
        this.senderUserId = senderUserId;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    /**
     * Scales the stored value by 1000, so a stored 1700000000 comes back as 1700000000000.
     * setTimestamp stores its argument unscaled, so reading right after a set returns a thousand
     * times the input.
     */
    public long getTimestamp() {
        return timestamp * 1000;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public PivotModel getPivot() {
        return pivot;
    }

    public void setPivot(PivotModel pivot) {
        this.pivot = pivot;
    }
}
