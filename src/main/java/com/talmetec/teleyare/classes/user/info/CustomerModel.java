/*
 * Gson fills these five fields from the getCustomer data by their serialized names, and each is
 * read through a getter.
 */
package com.talmetec.teleyare.classes.user.info;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in customer as getCustomer returns it.
 */
public class CustomerModel {

    @SerializedName("name")
    private String name;

    @SerializedName("family")
    private String family;

    @SerializedName("gender")
    private int gender;

    @SerializedName("profileImage")
    private String profileImage;

    /**
     * Credit arrives and is returned as text rather than a number.
     */
    @SerializedName("credit")
    private String credit;

    public String getName() {
        return name;
    }

    public String getFamily() {
        return family;
    }

    public int getGender() {
        return gender;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public String getCredit() {
        return credit;
    }
}
