/*
 * Shows a list of suggested experts, reusing ExpertListFragment's views and adapter, but loads a
 * single page of up to 30 entries from the getSuggestedExperts endpoint. makeRequest delegates to
 * request. The first call enables a 24-hour response cache and shows the loading indicators. When
 * a response comes from the cache, request(true) runs again without the cache or indicators to
 * fetch fresh data. The scroll listener is cleared after the recycler view is set up.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.models.srearch.freatures.WebserviceSearchFeatureModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopExpertListFragment extends ExpertListFragment {
    /**
     * False for the first makeRequest; afterwards it holds the last network-availability check, so
     * later calls made while online skip the cache and the loading indicators.
     */
    private boolean autoCache=false;
    private boolean autoCacheCheck = false;
    private static final String PAGE_SIZE="30";
    public static TopExpertListFragment newInstance() {
        TopExpertListFragment fragment = new TopExpertListFragment();
        Bundle args = new Bundle();
        args.putBoolean("ARG_FEATURE", false);
        fragment.setArguments(args);
        return fragment;
    }

    public static TopExpertListFragment attach(FragmentManager fm, int frameResId) {
        return attach(fm, frameResId, false);
    }

    /**
     * With isAddingMode the fragment is stacked on top of whatever the frame holds; otherwise it
     * replaces the frame's contents. An existing instance found by tag is returned without any
     * transaction.
     */
    public static TopExpertListFragment attach(FragmentManager fm, int frameResId, boolean isAddingMode) {
        String FRAGMENT_TAG = TopExpertListFragment.class.getSimpleName();
        TopExpertListFragment fragment = (TopExpertListFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fragment = TopExpertListFragment.newInstance();
            if (isAddingMode) {
                ft.add(frameResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return fragment;
    }

    @Override
    protected void m_init_recyclerView(View rootView) {
        super.m_init_recyclerView(rootView);
        // Clears whatever scroll listener the superclass installed on the list.
        recyclerView.setOnScrollListener(null);
    }

    /**
     * Left empty so this screen adds no menu items of its own.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                // Home finishes the host activity, and the item is still passed on to the
                // superclass.
                getActivity().finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * The parameter shadows the autoCache field; only the value passed in decides whether the
     * cache and the indicators are used.
     */
    private void request(boolean autoCache) {
        // show loading if is not auto cache request
        if (!autoCache) {
            showRefresh();
            loadingView.setVisibility(View.VISIBLE);
        }

        // hide empty message
        tvEmpty.setVisibility(View.GONE);

        // create data
        final HashMap<String, String> paramsMap = new HashMap<>();
        // Serialized below into one JSON object with string values, for example pageIndex "0" and
        // pageSize "30", and sent as the single form parameter "data".
        paramsMap.put("pageIndex", mPageNumber + "");
        paramsMap.put("pageSize", PAGE_SIZE);

        Gson gsonData = new Gson();
        String jsonData = gsonData.toJson(paramsMap);

        // add parameters
        ArrayList<NameValuePair> parameters = new ArrayList<>();
        parameters.add(new BasicNameValuePair("data", jsonData));

        ModuleWebservice module = new ModuleWebservice(getActivity());
        ModuleWebservice.ModuleWebserviceListener listener =
                new ModuleWebservice.ModuleWebserviceListener() {
                    @Override
                    public void onDataReceive(String data, boolean isFromCache) {
                        loadingView.setVisibility(View.GONE);
                        // A cached result starts a fresh network request, and the cached data is
                        // still parsed below so the list fills right away.
                        if (isFromCache) {
                            request(true);
                        }
                        hideRefresh();
                        if (mAdapter.getItemCount() != 0) {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        // Parsing happens only while the adapter holds fewer than 10 items, so a
                        // later response is skipped once the list is already that full.
                        if (mAdapter.getItemCount() < 10) {
                            try {
                                ArrayList<User> userList = new ArrayList<>();
                                JSONArray users = new JSONArray(data);
                                for (int i = 0; i < users.length(); i++) {
                                    try {
                                        JSONObject object = users.getJSONObject(i);
                                        User user = User.fromJsonObject_v2(object);
                                        userList.add(user);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A malformed entry reports a failure but the loop goes
                                        // on, so the valid users are still shown.
                                        this.onFail(e);
                                    }
                                }
                                m_reInitUi(userList);

                            } catch (JSONException e) {
                                e.printStackTrace();
                                this.onFail(e);
                            }
                        }
                    }

                    @Override
                    public void onFail(Exception exception) {
                        hideRefresh();
                        tvEmpty.setVisibility(View.VISIBLE);
                        tvEmpty.setText(mLanguage.getText("load_list_failed"));
                        if ((mAdapter.getItemCount() - 1) != 0) {
                            tvEmpty.setVisibility(View.GONE);
                        }

                        loadingView.setVisibility(View.GONE);
                    }
                };

        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "getSuggestedExperts");
        module.setOnModuleWebserviceListener(listener);
        module.setMethod(ModuleWebservice.METHOD_POST);
        // Auto-cache requests leave caching off, so they go to the network instead of returning
        // the stored response again.
        if (!autoCache) {
            module.setEnableCache(true);
            module.setCacheExpireTimeInMinutes(60 * 24); // 24 hours
        }
        module.setParameters(parameters);
        module.request();
    }

    @Override
    protected void makeRequest(WebserviceSearchFeatureModel searchModel) {
        // Uses the current flag before it is updated, so the very first call always goes through
        // the cache path.
        request(autoCache);
        autoCache = isNetworkAvailable(getContext());

    }
}
