/*
 * Lets the user pick search features for a category and returns them to the calling fragment. The
 * list comes from the intent when the caller passes a non-empty one; otherwise it is fetched. A
 * fetch chains two requests: the category's features from the web API, then the language list. The
 * static features are placed ahead of the parsed JSON ones in the adapter. Pressing search sends
 * the adapter's current items back as the activity result, and a pull-to-refresh fetches them
 * again.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.SearchFeaturesAdapter;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.logic.webservice.LanguageWebService;
import com.talmetec.teleyare.models.LanguageModel;
import com.talmetec.teleyare.models.srearch.freatures.SearchFeaturesModel;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;
import java.util.List;

public class SearchFeaturesActivity extends BaseSwipeRefreshActivity {

    private static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    public static final String EXTRA_SEARCH_FEATURE_LIST = "EXTRA_SEARCH_FEATURE_LIST";
    private static final String EXTRA_IS_CATEGORY_AS_TELEFUN = "EXTRA_IS_CATEGORY_AS_TELEFUN";
    /**
     * Result code that onSearchClick sets; the caller checks it to know features were returned.
     */
    public static final int RESULT_FEATURES = 6511;
    public static final int REQUEST_FEATURES = 1234;

    private View loadingView;
    private String mCategoryId;
    private RecyclerView recyclerView;
    private ArrayList<SearchFeaturesModel> mFeaturesList;
    private SearchFeaturesAdapter mAdapter;
    /**
     * Passed to SearchFeaturesModel.getStaticFeatures; its value comes from the intent, false when
     * absent.
     */
    private boolean mIsExpertListAsTelefun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_features);

        loadingView = findViewById(R.id.loadingView);
        mFeaturesList = getIntent().getParcelableArrayListExtra(EXTRA_SEARCH_FEATURE_LIST);
        mIsExpertListAsTelefun = getIntent().getBooleanExtra(EXTRA_IS_CATEGORY_AS_TELEFUN, false);

        initActionBar();
        initSwipeRefreshLayout();

        m_init_recyclerView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu shows no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();


                break;


            default:

                break;
        }

        return super.onOptionsItemSelected(item);
    }


    // OVERRIDE FROM BaseSwipeRefreshActivity
    @Override
    protected void refreshContent() {
        showRefresh();

        m_makeRequestFor_searchExperts();
    }

    // RecyclerView
    private void m_init_recyclerView() {

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(m_getAdapter());

        // A list passed in by the caller is shown as is, with no request. Only a null or empty
        // list starts a fetch.
        if (mFeaturesList == null || mFeaturesList.size() == 0) {
            m_makeRequestFor_searchExperts();
        } else {
            hideRefresh();
        }
    }

    private RecyclerView.Adapter m_getAdapter() {
        // Created once and reused, so refreshContent and the request callbacks update the same
        // adapter the RecyclerView holds.
        if (mAdapter == null) {
            mAdapter = new SearchFeaturesAdapter(this);
            mAdapter.setItems(mFeaturesList);

            mAdapter.setSearChFeaturesAdapterListener(new SearchFeaturesAdapter.SearChFeaturesAdapterListener() {
                @Override
                public void onSearchClick(View view) {
                    // Clicks are ignored while the loading view is showing.
                    if (loadingView.getVisibility() != View.GONE) return;
                    hideSoftKeyboard();
                    // send items as result to the caller
                    Intent intent = new Intent();
                    // Returns the adapter's items, not mFeaturesList, so results from a fetch are
                    // returned too.
                    intent.putExtra(EXTRA_SEARCH_FEATURE_LIST, mAdapter.getItems());
                    setResult(RESULT_FEATURES, intent);
                    finish();
                }
            });

        }
        return mAdapter;
    }

    private void m_makeRequestFor_searchExperts() {

        ModuleWebservice module = new ModuleWebservice(getApplicationContext());
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(final String json, boolean isFromCache) {

                // The language call runs only after the feature JSON arrives, and the list is
                // built in its callback. Adapter items change only once both requests succeed.
                LanguageWebService languageWebService = new LanguageWebService(getApplicationContext()).setCatchable(true);
                languageWebService.makeRequestForAllLanguages(getApplicationContext(), new LanguageWebService.LanguageWebServiceListener() {
                    @Override
                    public void onReceiveLanguages(List<LanguageModel> languageModelList) {
                        hideRefresh();


                        ArrayList<SearchFeaturesModel> searchFeaturesModels = new ArrayList<>();

                        // Static features come first, so they sit above the ones parsed from the
                        // web response.
                        searchFeaturesModels.addAll(SearchFeaturesModel.getStaticFeatures(getBaseContext(), mCategoryId, languageModelList, mIsExpertListAsTelefun));
                        searchFeaturesModels.addAll(SearchFeaturesModel.fromJson(json));
                        mAdapter.setItems(searchFeaturesModels);

                        mAdapter.setSearchButtonVisibility(View.VISIBLE);
                    }
                });


            }

            @Override
            public void onFail(Exception e) {
                // On failure the refresh indicator stops and the search button still appears, so
                // the user can return whatever list is already shown.
                hideRefresh(true);
                mAdapter.setSearchButtonVisibility(View.VISIBLE);

            }
        };

        Bundle extras = getIntent().getExtras();
        // Defaults to "0" only when the intent has no extras at all. This runs before
        // module.request, so the callback above sees the final category id.
        mCategoryId = "0";
        if (extras != null) {
            mCategoryId = extras.getString(EXTRA_CATEGORY_ID);
        }


        module.setUrl(G.BASE_URL_MOBILE_API_v1 + "getCategoryFeatures/" + mCategoryId);
        module.setOnModuleWebserviceListener(listener);


        module.setMethod(ModuleWebservice.METHOD_GET);

        module.request();
    }

    public static void startActivityForResult(BaseFragment module, long categoryId, ArrayList<SearchFeaturesModel> featuresList, boolean isExpertListAsTelefun, int requestFeatures) {
        Intent intent = new Intent(module.getActivity(), SearchFeaturesActivity.class);
        // Turns the numeric id into text, e.g. 42 becomes "42", which is appended to the
        // getCategoryFeatures/ URL path.
        intent.putExtra(EXTRA_CATEGORY_ID, "" + categoryId);
        intent.putExtra(EXTRA_SEARCH_FEATURE_LIST, featuresList);
        intent.putExtra(EXTRA_IS_CATEGORY_AS_TELEFUN, isExpertListAsTelefun);
        module.startActivityForResult(intent, requestFeatures);
    }
}
