package com.talmetec.teleyare.classes.expert.customerCallLogs;

import com.google.gson.annotations.SerializedName;

/**
 * One note an expert wrote on calls with a customer, with its Persian-calendar date text.
 */
public class CustomerCallLogsModel {

    @SerializedName("note")
    private String note;

    @SerializedName("jDate")
    private String jDate;

    public String getNote() {
        return note;
    }

    public String getjDate() {
        return jDate;
    }
}
