/*
 * Loads a single category by id from the mobile v2 API with Retrofit and reports it through a
 * Listener. sendRequest(categoryId, listener) stores both values in fields and enqueues the call.
 * The callback then reads the stored listener, so a later sendRequest on the same object replaces
 * the listener a pending callback will use. Transport failures and non-200 statuses both go to
 * onFail, while a 200 response goes to onSuccess or onError depending on its result field.
 */
package com.talmetec.teleyare.classes.categories;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.core.api.Webservice;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class GetCategoryById extends Webservice {
    private String categoryId;
    private Listener listener;

    public GetCategoryById(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
        // The relative path in Api resolves against the mobile v2 base URL set here.
        setBaseUrl(G.BASE_URL_MOBILE_API_v2);
        Api mService = getClient().create(Api.class);
        // The id fills {categoryId}, so an id "15" requests getCategoryById/15.
        Call<CategoryResponse> mCall = mService.getCategoryById(categoryId);
        mCall.enqueue(new Callback<CategoryResponse>() {
            @Override
            public void onResponse(Call<CategoryResponse> call, Response<CategoryResponse> response) {
                // A status other than 200 is reported through onFail. A SUCCESS result with null
                // data produces no callback.
                if (response.code() == 200) {
                    // A result that is neither SUCCESS nor ERROR also produces no callback.
                    if (response.body().getResult().equals(Webservice.SUCCESS)) {
                        if (response.body().getData() != null) {
                            CatModel mCategory = response.body().getData();

                            if (listener != null)
                                listener.onSuccess(mCategory);
                        }
                    } else if (response.body().getResult().equals(Webservice.ERROR)) {
                        if (listener != null) {
                            listener.onError(response.body().getError());
                        }
                    }
                } else if (listener != null) {
                    // The status code is wrapped in an Exception message, e.g. "HTTP 404".
                    listener.onFail(new Exception("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<CategoryResponse> call, Throwable t) {
                // The error is printed and logged under the tag "retrofit cat" before the listener
                // sees it.
                t.printStackTrace();
                Log.e("retrofit cat", t.toString());
                if (listener != null)
                    listener.onFail(t);
            }
        });
    }

    public void sendRequest(String categoryId, Listener listener) {
        this.categoryId = categoryId;
        this.listener = listener;
        sendRequest();
    }

    public interface Listener {
        void onSuccess(CatModel cat);

        void onError(String error);

        void onFail(Throwable t);
    }

    public interface Api {
        @GET("getCategoryById/{categoryId}")
        Call<CategoryResponse> getCategoryById(@Path("categoryId") String categoryId);
    }

    /**
     * Here data is a single CatModel, unlike the list responses of the other category requests.
     */
    public class CategoryResponse extends com.talmetec.teleyare.core.api.Response {
        @SerializedName("data")
        private CatModel data;

        public CatModel getData() {
            return data;
        }

        public void setData(CatModel data) {
            this.data = data;
        }
    }
}
