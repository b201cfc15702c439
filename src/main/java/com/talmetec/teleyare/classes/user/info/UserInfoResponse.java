/*
 * Adds the typed data field to the inherited result and error; getData is null when the reply has
 * none.
 */
package com.talmetec.teleyare.classes.user.info;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.core.api.Response;

/**
 * Reply of getUserFullname.
 */
public class UserInfoResponse extends Response {

    @SerializedName("data")
    private UserInfo data;

    public UserInfo getData() {
        return data;
    }
}
