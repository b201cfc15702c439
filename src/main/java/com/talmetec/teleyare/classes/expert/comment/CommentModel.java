/*
 * Gson fills the four fields from one comment's JSON by their serialized names, and the class
 * exposes them read-only through getters.
 */
package com.talmetec.teleyare.classes.expert.comment;

import com.google.gson.annotations.SerializedName;

/**
 * One comment on an expert's profile (getExpertComments).
 */
public class CommentModel {

    @SerializedName("sender_name")
    private String sender_name;

    /**
     * Epoch milliseconds.
     */
    @SerializedName("date")
    private long date;

    @SerializedName("message")
    private String message;

    @SerializedName("avatar")
    private String avatar;

    public String getSender_name() {
        return sender_name;
    }

    /**
     * A reply without a date leaves this at 0, the epoch start.
     */
    public long getDate() {
        return date;
    }

    public String getMessage() {
        return message;
    }

    public String getAvatar() {
        return avatar;
    }
}
