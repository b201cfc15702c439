/*
 * Declares the Retrofit endpoints for customer and expert call logs and callback requests. Every
 * path ends with the fixed segments 0 and 10, and only the two log endpoints take a uuid.
 */
package com.talmetec.teleyare.classes.expert.callLogs;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Api {
    @GET("getCustomerCallLogs/{userUuid}/0/10")
    Call<CustomerResponse> getCustomerCallLogs(@Path(value = "userUuid") String userUuid);

    @GET("getExpertCallLog/{expertUuid}/0/10")
    Call<ExpertResponse> getExpertCallLog(@Path(value = "expertUuid") String expertUuid);

    @GET("getCustomerCallbackRequests/0/10")
    Call<CustomerResponse> getCustomerCallbackRequests();

    @GET("getExpertCallbackRequests/0/10")
    Call<ExpertResponse> getExpertCallbackRequests();
}
