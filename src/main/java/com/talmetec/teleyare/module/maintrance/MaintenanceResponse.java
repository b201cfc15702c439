/*
 * Server reply for the maintenance request: the inherited result status plus the flags parsed from
 * the JSON data field.
 */
package com.talmetec.teleyare.module.maintrance;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.core.api.Response;

public class MaintenanceResponse extends Response {
    @SerializedName("data")
    private MaintenanceModel data;

    public MaintenanceModel getData() {
        return data;
    }

    public void setData(MaintenanceModel data) {
        this.data = data;
    }
}
