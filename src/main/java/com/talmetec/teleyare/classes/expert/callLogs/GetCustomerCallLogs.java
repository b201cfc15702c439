/*
 * Requests the customer call logs from the v2 mobile API for the uuid stored by
 * CallLog.getCustomer, and reports through the listener held there. A success with data calls
 * onSuccess, an ERROR result calls onError with the server error text, and a transport failure
 * calls onFail.
 */
package com.talmetec.teleyare.classes.expert.callLogs;

import android.content.Context;

import com.talmetec.teleyare.activities.G;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetCustomerCallLogs extends CallLog {

    public GetCustomerCallLogs(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Api apiService = getClient().create(Api.class);
        // getUserUuid returns null unless getCustomer or setUserUuid ran first.
        Call<CustomerResponse> mCall = apiService.getCustomerCallLogs(getUserUuid());
        mCall.enqueue(new Callback<CustomerResponse>() {
            @Override
            public void onResponse(Call<CustomerResponse> call, Response<CustomerResponse> response) {
                if (response.code() == 200) {
                    if (response.body().getResult().equals(SUCCESS)) {
                        // A success with null data, any other result value, or a code other than
                        // 200 ends without any listener call.
                        if (response.body().getData() != null) {
                            ArrayList<CustomerCallLogModel> customerCallLog = response.body().getData();
                            if (getListener() != null) {
                                getListener().onSuccess(customerCallLog);
                            }
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (getListener() != null) {
                            getListener().onError(response.body().getError());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<CustomerResponse> call, Throwable t) {
                if (getListener() != null) {
                    getListener().onFail(t);
                }
            }
        });

    }
}
