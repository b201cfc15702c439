/*
 * Base class for call log requests: getCustomer stores the uuid and listener, then calls
 * sendRequest. That method is empty here, so a plain CallLog sends nothing; subclasses such as
 * GetCustomerCallLogs override it and read the stored values through the getters.
 */
package com.talmetec.teleyare.classes.expert.callLogs;

import android.content.Context;

import com.talmetec.teleyare.core.api.Webservice;

import java.util.ArrayList;

public class CallLog extends Webservice {
    private String userUuid;
    private CallLogsListener listener;

    public CallLog(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

    }

    public void getCustomer(String userUuid, CallLogsListener listener) {
        setUserUuid(userUuid);
        this.listener = listener;

        sendRequest();

    }

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    /**
     * There is no setter, so the listener can be set only through getCustomer.
     */
    public CallLogsListener getListener() {
        return listener;
    }

    public interface CallLogsListener {
        void onSuccess(ArrayList<CustomerCallLogModel> customerCallLog);

        void onError(String error);

        void onFail(Throwable t);
    }
}
