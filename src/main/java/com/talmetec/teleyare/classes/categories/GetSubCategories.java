/*
 * Loads the subcategories of a category as a list of CatModel from the mobile v2 API through the
 * OkHttp-based base class. Callers may pass a loading view, which is shown when the request starts
 * and hidden on G.HANDLER before any callback. They may also enable smart-search mode, which adds
 * a query flag and a request owner. Results are parsed inside the runnable posted to G.HANDLER, so
 * server errors and parse errors both reach the caller's listener on that handler.
 */
package com.talmetec.teleyare.classes.categories;

import android.content.Context;
import android.util.Log;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.core.api.OkHttpWebservice;
import com.talmetec.teleyare.core.api.Response;
import com.talmetec.teleyare.core.api.Webservice;
import com.talmetec.teleyare.smart.search.SmartSearch;

import java.util.ArrayList;

public class GetSubCategories extends OkHttpWebservice implements OkHttpWebservice.Listener {
    private long categoryId;
    private Listener listener;
    private View loading;
    private boolean isSmartSearch = false;
    private Context context;

    public GetSubCategories(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Chainable; the flag is kept for every later sendRequest on this object.
     */
    public GetSubCategories setSmartSearch(boolean isSmartSearch) {
        this.isSmartSearch = isSmartSearch;
        return this;
    }

    /**
     * The loading view, if given, is shown here and hidden when onSuccess or onFail runs.
     */
    public void sendRequest() {
        // This changes view visibility, so call sendRequest on the UI thread whenever a loading
        // view is set.
        if (loading != null)
            loading.setVisibility(View.VISIBLE);

        // For example, categoryId 7 without smart search gives BASE_URL_MOBILE_API_v2 +
        // "getSubCategories/7"; with smart search, "?smartSearch" is appended.
        String url = G.BASE_URL_MOBILE_API_v2 + "getSubCategories/" + categoryId;
        if (isSmartSearch)
            url += "?smartSearch";
        setUrl(url);
        // Registers this object with the base class, so transport results come back through
        // onSuccess and onFail below.
        setListener(this);
        if (isSmartSearch)
            setRequestOwner(SmartSearch.REQUEST_OWNER_SMART_CALL);
        lastRequestCache();
        run();
    }

    /**
     * Stores the state that the posted runnables read later, then sends.
     */
    public void sendRequest(long categoryId, View loading, Listener listener) {
        this.categoryId = categoryId;
        this.loading = loading;
        this.listener = listener;
        sendRequest();
    }

    /**
     * Convenience overload with no loading view.
     */
    public void sendRequest(long categoryId, Listener listener) {
        sendRequest(categoryId, null, listener);
    }

    @Override
    public void onSuccess(final String data, final boolean formCache, final boolean firstRequest) {
        Log.i(getClass().getName(),"data = "+data + "formCahce = " + formCache);
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The view is hidden before any callback, so it is cleared even when the listener
                // is null or nothing is reported.
                if (loading != null)
                    loading.setVisibility(View.GONE);

                // A null body goes to onError as "NOT_FOUND".
                if (data == null) {
                    if (listener != null)
                        listener.onError("NOT_FOUND");
                    return;
                }

                try {
                    // Parse failures are caught below and sent to onFail; so is an empty body,
                    // which parses to null and then throws a NullPointerException.
                    final CategoryResponse response = new Gson().fromJson(data, CategoryResponse.class);
                    // A SUCCESS result with null data, or any other result string, fires no
                    // callback.
                    if (response.getResult().equals(Webservice.SUCCESS)) {
                        if (response.getData() != null) {
                            ArrayList<CatModel> mCategory = response.getData();

                            if (listener != null)
                                listener.onSuccess(mCategory, formCache, firstRequest);
                        }
                    } else if (response.getResult().equals(Webservice.ERROR)) {
                        if (listener != null) {
                            listener.onError(response.getError());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null)
                        listener.onFail(e);
                }
            }
        });
    }

    @Override
    public void onFail(final Exception e) {
        // The exception is printed on the calling thread, while the view and listener are handled
        // on G.HANDLER.
        e.printStackTrace();
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (loading != null)
                    loading.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onFail(e);
                }
            }
        });
    }

    public interface Listener {
        void onSuccess(ArrayList<CatModel> cat, boolean fromCache, boolean firstRequest);

        void onError(String error);

        void onFail(Exception e);
    }

    public class CategoryResponse extends Response {
        @SerializedName("data")
        private ArrayList<CatModel> data;

        public ArrayList<CatModel> getData() {
            return data;
        }

        public void setData(ArrayList<CatModel> data) {
            this.data = data;
        }
    }
}
