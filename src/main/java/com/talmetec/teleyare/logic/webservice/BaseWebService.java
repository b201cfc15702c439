/*
 * Holds the reply-field constants and the Context shared by webservice helpers; subclasses read
 * mContext when constructing their ModuleWebservice requests.
 */
package com.talmetec.teleyare.logic.webservice;

import android.content.Context;

public abstract class BaseWebService {
    public static final String RESULT_ERROR = "ERROR";
    public static final String RESULT_SUCCESS = "SUCCESS";
    public static final String JSON_FIELD_RESULT = "result";
    protected final Context mContext;

    public BaseWebService(Context context) {
        mContext = context;
    }

    public interface BaseWebServiceListener {
        void onSuccess();

        void onWebserviceError(String errorKey);

        void onFail(Exception exception);
    }
}
