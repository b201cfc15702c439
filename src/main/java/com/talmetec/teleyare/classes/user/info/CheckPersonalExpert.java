/*
 * Asks the v0 mobile API whether a given user has a personal expert and reports the answer through
 * a Listener. sendRequest(String, Listener) stores the UUID and listener, then runs the
 * no-argument sendRequest. That method builds a Retrofit Api, enqueues GET
 * checkPersonalExpert/{userUuid} and routes the parsed PersonalResponse to onSuccess, onError or
 * onFail. The callback reads the listener field only when the reply arrives, so a second call made
 * before the first returns sends both results to the newer listener.
 */
package com.talmetec.teleyare.classes.user.info;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class CheckPersonalExpert extends Webservice {

    //
    // ─── INTERFACE LISTENER ─────────────────────────────────────────────────────────
    //
    public interface Listener {
        /**
         * Receives data.havePersonalExpert only when the body's result equals SUCCESS and a data
         * object was sent.
         */
        void onSuccess(boolean havePersonalExpert);
        /**
         * Receives the body's error text when the result is anything other than SUCCESS.
         */
        void onError(String message);
        /**
         * Called when Retrofit produces no Response, such as on a connection failure or a body
         * that cannot be converted.
         */
        void onFail(Throwable t);
    }
    //
    // ─── API INTERFACE ──────────────────────────────────────────────────────────────
    //
    public interface Api {
        /**
         * The UUID fills the path segment; Retrofit rejects a null path value, so the UUID must be
         * set before the call is built.
         */
        @GET("checkPersonalExpert/{userUuid}")
        Call<PersonalResponse> checkCustomerPersonalExperts(@Path("userUuid") String userUuid);
    }

    //
    // ─── PROPERTIES ─────────────────────────────────────────────────────────────────
    //

    private String userUuid;
    private Listener listener;

    public CheckPersonalExpert(Context context){
        super(context.getApplicationContext());
    }

    //
    // ─── MODELS ─────────────────────────────────────────────────────────────────────
    //
    public class PersonalResponse extends com.talmetec.teleyare.core.api.Response{
        /**
         * Gson fills this from the JSON data object, and reads the flag inside it by its field
         * name, havePersonalExpert.
         */
        @SerializedName("data")
        private PersonalModel data;

        public PersonalModel getData() {
            return data;
        }

        public void setData(PersonalModel data) {
            this.data = data;
        }
    }

    public class PersonalModel{
        public boolean isHavePersonalExpert() {
            return havePersonalExpert;
        }

        public void setHavePersonalExpert(boolean havePersonalExpert) {
            this.havePersonalExpert = havePersonalExpert;
        }

        /**
         * A primitive, so a data object without this key leaves it false, which onSuccess reports
         * as no expert.
         */
        public boolean havePersonalExpert;
    }

    //
    // ─── OVERRIDE METHOD ────────────────────────────────────────────────────────────
    //
    @Override
    public void sendRequest(){
        // The v0 mobile base is chosen on every request, before the client is requested.
        setBaseUrl(G.BASE_URL_MOBILE_API_v0);

        Api apiService = getClient().create(Api.class);
        // Reads the UUID through the getter, so a value set with setUserUuid is used by a direct
        // call to this overload.
        Call<PersonalResponse> mCall = apiService.checkCustomerPersonalExperts(getUserUuid());

        // enqueue returns at once; the outcome arrives later in onResponse or onFailure.
        mCall.enqueue(new Callback<PersonalResponse>() {
            @Override
            public void onResponse(@NonNull Call<PersonalResponse> call, @NonNull Response<PersonalResponse> response) {
                if (response.code() == 200) {
                    // On HTTP 200 the body's result string picks the route: SUCCESS with non-null
                    // data goes to onSuccess, and any other result goes to onError.
                    if (response.body().getResult().equals(SUCCESS)) {
                        if (response.body().getData() != null) {
                            boolean havePersonalExpert = response.body().getData().isHavePersonalExpert();
                            if (listener != null)
                                listener.onSuccess(havePersonalExpert);
                        }
                    } else {
                        if (listener != null)
                            listener.onError(response.body().getError());
                    }

                }
            }

            @Override
            public void onFailure(@NonNull Call<PersonalResponse> call, @NonNull Throwable t) {
                // The stack trace is printed before forwarding, so failures show in the log even
                // when no listener is set.
                t.printStackTrace();
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }
    //
    // ─── PUBLIC METHOD ──────────────────────────────────────────────────────────────
    //
    public void sendRequest(String userUuid, Listener listener){
        // Both values are stored before sending because the no-argument sendRequest and its
        // callback read them from fields.
        setUserUuid(userUuid);
        this.listener = listener;
        this.sendRequest();
    }


    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }
}
