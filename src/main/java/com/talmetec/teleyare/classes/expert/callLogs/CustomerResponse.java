/*
 * Response envelope for the customer endpoints in Api, whose data field is parsed directly as a
 * list of CustomerCallLogModel entries; a missing data key leaves it null.
 */
package com.talmetec.teleyare.classes.expert.callLogs;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.core.api.Response;

import java.util.ArrayList;

public class CustomerResponse extends Response {

    @SerializedName("data")
    private ArrayList<CustomerCallLogModel> data;

    public ArrayList<CustomerCallLogModel> getData() {
        return data;
    }

    public void setData(ArrayList<CustomerCallLogModel> data) {
        this.data = data;
    }
}
