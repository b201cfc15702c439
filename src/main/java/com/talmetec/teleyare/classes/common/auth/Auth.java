/*
 * A Webservice subclass whose sendRequest has an empty body. Its withMobile(mobile,
 * verificationCode) only sets the common API v1 base URL.
 */
package com.talmetec.teleyare.classes.common.auth;

import android.content.Context;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

public class Auth extends Webservice {

    public Auth(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

    }

    public void withMobile(String mobile, String verificationCode) {
        setBaseUrl(G.BASE_URL_COMMON_API_v1);
    }
}
