/*
 * A data holder that Gson fills from message JSON; each field takes the key named in its
 * annotation, so messageId reads from messageID.
 */
package com.talmetec.teleyare.messaging.classes.message;

import com.google.gson.annotations.SerializedName;

public class MessageModel {


    @SerializedName("threadId")
    private String threadId;

    @SerializedName("messageID")
    private long messageId;

    @SerializedName("from")
    private String from;

    @SerializedName("to")
    private String to;

    @SerializedName("type")
    private String type;

    @SerializedName("message")
    private String message;

    /**
     * sendTime and time are both read as longs, so a non-numeric value in the JSON makes the Gson
     * parse fail.
     */
    @SerializedName("sendTime")
    private long sendTime;

    @SerializedName("time")
    private long time;

    @SerializedName("status")
    private String status;

}
