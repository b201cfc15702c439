package com.talmetec.teleyare.core.api;

import com.google.gson.annotations.SerializedName;

/**
 * Standard envelope of the server's JSON replies: {"result":"SUCCESS"|"ERROR","error":"<KEY>",
 * "data":…}. Each subclass declares its own typed "data" field, so it is not declared here (Gson
 * refuses two fields with one JSON name in a class hierarchy).
 */
public class Response {

    @SerializedName("result")
    private String result;

    @SerializedName("error")
    private String error;

    public String getResult() {
        return result;
    }

    public String getError() {
        return error;
    }
}
