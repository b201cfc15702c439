package com.talmetec.teleyare.classes.expert.callLogs;

import com.google.gson.annotations.SerializedName;

/**
 * One call of the customer's call log (getCustomerCallLogs): the expert's name and picture, the
 * cost and the duration in seconds.
 */
public class CustomerCallLogModel {

    @SerializedName("name")
    private String name;

    @SerializedName("profileImageIDLinks")
    private String profileImageIDLinks;

    @SerializedName("cost")
    private int cost;

    @SerializedName("duration")
    private String duration;

    public String getName() {
        return name;
    }

    public String getProfileImageIDLinks() {
        return profileImageIDLinks;
    }

    public int getCost() {
        return cost;
    }

    /**
     * Seconds as text; "" when the server sent none.
     */
    public String getDuration() {
        return duration == null ? "" : duration;
    }
}
