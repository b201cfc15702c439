/*
 * Response envelope for the expert endpoints in Api; its data list holds ExpertCallLogsModel
 * entries, which have no fields and so carry no values.
 */
package com.talmetec.teleyare.classes.expert.callLogs;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.core.api.Response;

import java.util.ArrayList;

public class ExpertResponse extends Response {

    @SerializedName("data")
    private ArrayList<ExpertCallLogsModel> data;

    public ArrayList<ExpertCallLogsModel> getData() {
        return data;
    }

    public void setData(ArrayList<ExpertCallLogsModel> data) {
        this.data = data;
    }
}
