/*
 * Read-only holder that Gson fills with the full name and the gender code; a missing gender stays
 * 0.
 */
package com.talmetec.teleyare.classes.user.info;

import com.google.gson.annotations.SerializedName;

/**
 * "data" of getUserFullname.
 */
public class UserInfo {

    @SerializedName("fullname")
    private String fullname;

    @SerializedName("gender")
    private int gender;

    public String getFullname() {
        return fullname;
    }

    public int getGender() {
        return gender;
    }
}
