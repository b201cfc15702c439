/*
 * Retrofit GET on serverMaintenance, returning the current maintenance flags.
 */
package com.talmetec.teleyare.module.maintrance;

import retrofit2.Call;
import retrofit2.http.GET;

public interface MaintenanceApi {
    @GET("serverMaintenance")
    Call<MaintenanceResponse> serverMaintenance();
}
