package com.talmetec.teleyare.classes.user.info;

import com.google.gson.annotations.SerializedName;

/**
 * A coupon charge of the user (getCustomerLastCouponCharges): langKey is a format text that takes
 * giftAmount.
 */
public class CouponModel {

    @SerializedName("title")
    private String title;

    @SerializedName("langKey")
    private String langKey;

    @SerializedName("giftAmount")
    private int giftAmount;

    @SerializedName("date")
    private String date;

    public String getTitle() {
        return title;
    }

    public String getLangKey() {
        return langKey;
    }

    public int getGiftAmount() {
        return giftAmount;
    }

    public String getDate() {
        return date;
    }
}
