/*
 * Browses a category tree: each load sends a parent id to GetSubCategories and shows the returned
 * children in a RecyclerView through a newly built CategoryAdapter. In the normal style a tap
 * opens CategoryListActivity for a branch or ExpertListActivity for a leaf. In the smart-call
 * style the fragment walks the tree in place, keeping a stack of visited ids in array and of
 * visited CatModels in lastCategory. Back from the toolbar or from an EventBus event pops those
 * stacks, and picking a leaf finishes the activity and posts the category, with both stacks
 * attached, on EventBus. The style, category and id come from the arguments built by newInstance.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.CategoryActivity;
import com.talmetec.teleyare.activities.CategoryListActivity;
import com.talmetec.teleyare.activities.ExpertListActivity;
import com.talmetec.teleyare.adapter.CategoryAdapter;
import com.talmetec.teleyare.classes.categories.GetCategoryById;
import com.talmetec.teleyare.classes.categories.GetSubCategories;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.components.ShowCaseView.CaseModel;
import com.talmetec.teleyare.components.ShowCaseView.ShowCaseView;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryListFragment extends BaseSwipeRefreshFragment {
    private static final String ARG_CATEGORY = "ARG_CATEGORY";
    private static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";

    /**
     * Argument key for the row style; its value is one of the two constants below, and anything
     * other than STYLE_SMART_CALL behaves as the normal style.
     */
    public static final String EXTRA_STYLE = "EXTRA_STYLE";
    public static final String STYLE_SMART_CALL = "SMART_CALL_STYLE";
    public static final String STYLE_NORMAL = "STYLE_NORMAL";

    private CatModel mCategory;
    protected int onBackPressed = 0;
    private String mCategoryId;
    private RecyclerView recyclerView;
    private CategoryAdapter mCategoryAdapter;
    private TextView tvEmpty;
    private View loadingView;
    private String adapterRowStyle;
    /**
     * lastCategoryId and currentCategoryId are updated only in the smart-call style: getCategories
     * shifts current into last before storing the id it is about to load.
     */
    private long lastCategoryId;
    private long currentCategoryId;
    private View btnHome;
    /**
     * Parallel to array in the smart-call style: each forward tap pushes the previously shown
     * CatModel, and onBack pops one to restore the title and mCategory.
     */
    private ArrayList<CatModel> lastCategory = new ArrayList<>();
    /**
     * Stack of category ids visited before the current one in the smart-call style; an empty stack
     * means the next back press finishes the activity.
     */
    private ArrayList<Long> array = new ArrayList<>();
    /**
     * Makes the stack set-up at the end of refreshContent run only on the first pass through that
     * branch, so later reloads do not wipe the history.
     */
    private boolean check = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategory = (CatModel) getArguments().get(ARG_CATEGORY);
            mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
            // A missing style falls back to STYLE_NORMAL; isSmartSearch and m_getAdapter compare
            // against this value.
            adapterRowStyle = getArguments().getString(EXTRA_STYLE);


            if (adapterRowStyle == null) {
                adapterRowStyle = STYLE_NORMAL;
            }
        }
        if (isSmartSearch()) {

            // In the smart-call style the toolbar's navigation arrow steps back one level in the
            // tree instead of leaving straight away.
            getBaseActivity().getToolbar().setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBack();
                }
            });
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_category_list, container, false);

        initLoadingView(rootView);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);

        // Plain vertical list; nested scrolling is enabled so the RecyclerView can scroll inside a
        // scrolling parent.
        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseActivity(), LinearLayoutManager.VERTICAL, false));

        ViewCompat.setNestedScrollingEnabled(recyclerView, true);


        initSwipeRefreshLayout(rootView);
        // The first load is started as soon as the views are bound, before the fragment is shown.
        refreshContent(true);
        m_init_incompleteProfile();

        return rootView;
    }


    private void initLoadingView(View rootView) {
        loadingView = rootView.findViewById(R.id.loadingView);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    private boolean isSmartSearch() {
        return adapterRowStyle.equals(STYLE_SMART_CALL);
    }

    /**
     * Chooses how to load. Smart-call style with a non-root id loads that id's children directly.
     * Normal style with an id but no model first fetches the model through getCategory, whose
     * success calls back here. Otherwise a model, if present, supplies the id: its parent in the
     * smart-call style, itself in the normal one; with no model the root id "0" is loaded. The
     * enableCache argument is not read.
     */
    protected void refreshContent(boolean enableCache) {

        if (mCategoryAdapter != null)
            mCategoryAdapter.clear();
        hideTvEmpty();

        // no category id means the root category
        if (mCategoryId == null) {
            // A null id is normalised to "0" so the string comparisons and Long.parseLong below
            // always have a value.
            mCategoryId = "0";
        }

        if (isSmartSearch() && !mCategoryId.equals("0"))
            getCategories(Long.parseLong(mCategoryId), false);

        else if (mCategory == null && !mCategoryId.equals("0")) {

            getCategory(Long.parseLong(mCategoryId));

        } else {
            if (!m_isRootOfCategories()) {
                onBackPressed = 1;
                if (isSmartSearch())
                    mCategoryId = String.valueOf(mCategory.getParentID());
                else
                    mCategoryId = String.valueOf(mCategory.getId());

            }
            getCategories(Long.parseLong(mCategoryId), false);

            // getCategories has already been called just above, so any id it pushed in the
            // smart-call style goes into the list that is replaced here; the stacks then come from
            // the model's saved lastCategoryIds and lastCatModel when one is present.
            if (!check) {
                lastCategory = new ArrayList<>();
                array = new ArrayList<>();
                check = true;
                if (mCategory != null) {
                    array = mCategory.getLastCategoryIds();
                    lastCategory = mCategory.getLastCatModel();
                }
            }


        }


    }

    /**
     * In the smart-call style this maintains the history. Example from root 0: open 7, then
     * last=0, current=7 and array=[0]; open 12, then array=[0,7]; back to 7, then current=7 and
     * array=[0]. A back request with an empty stack finishes the activity and loads nothing. Any
     * old rows are cleared before the request, and a reply builds a new adapter and shows the
     * list.
     */
    public void getCategories(long categoryId, boolean isBack) {
        if (isSmartSearch()) {
            lastCategoryId = currentCategoryId;
            currentCategoryId = categoryId;
            if (!isBack) {
                array.add(lastCategoryId);
            } else {
                if (array.size() == 0) {
                    getActivity().finish();
                    return;
                } else {
                    array.remove(array.size() - 1);
                }

            }

        }

        showRefresh();
        if (mCategoryAdapter != null && mCategoryAdapter.getCount() > 0)
            mCategoryAdapter.clear();


        m_makeRequestForCategoryOf(categoryId, false, new OnCategoryRequestListener() {
            @Override
            public void onReceive(ArrayList<CatModel> categoryList) {
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setAdapter(m_getAdapter(categoryList));
            }
        });
    }

    /**
     * Only needed when an id arrives without its model; failures show the empty text and a toast,
     * with onError treating the server's error string as a language key.
     */
    public void getCategory(long categoryId) {

        new GetCategoryById(getActivity())
                .sendRequest("" + categoryId, new GetCategoryById.Listener() {
                    @Override
                    public void onFail(Throwable t) {
                        showTvEmpty();
                        Toast.makeText(getBaseActivity(), mLanguage.getText("not_found"), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onError(String error) {
                        showTvEmpty();
                        Toast.makeText(getBaseActivity(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(CatModel categoryModel) {
                        mCategory = categoryModel;

                        // In the normal style refreshContent() leads back to refreshContent(true);
                        // now that mCategory is set, it takes the branch that loads this
                        // category's children.
                        if (isSmartSearch())
                            refreshContent(true);
                        else
                            refreshContent();
                    }
                });
    }

    /**
     * The swipe gesture reloads only in the normal style; in the smart-call style it just stops
     * the indicator, so a swipe does not change the position in the tree or the history stacks.
     */
    @Override
    protected void refreshContent() {
        if (isSmartSearch())
            hideRefresh();
        else
            refreshContent(true);
    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);

        // toolbar title
        if (mCategory != null) {
            // The category's title key is looked up in the language table; with no category the
            // generic "categories" text is used.
            mTitle = mLanguage.getText(mCategory.getTitleKey());
            getBaseActivity().setTitle(mTitle);
        } else {
            mTitle = mLanguage.getText("categories");
            getBaseActivity().setTitle(mTitle);
        }
    }


    /**
     * Always called with enableCache false, and that value is not passed on. A success reply
     * updates the list only when it is the first reply or comes from the cache; any other success
     * reply is ignored. Failures and errors stop the indicator and show the load-failed text.
     */
    private void m_makeRequestForCategoryOf(long categoryId, boolean enableCache, final OnCategoryRequestListener onCategoryRequestListener) {

        showRefresh();
        new GetSubCategories(getActivity())
                .setSmartSearch(isSmartSearch())
                .sendRequest(categoryId, loadingView, new GetSubCategories.Listener() {
                    @Override
                    public void onFail(Exception e) {
                       hideRefresh();
                        showTvEmpty();
                    }

                    @Override
                    public void onError(String error) {
                       hideRefresh();
                        showTvEmpty();
                    }

                    @Override
                    public void onSuccess(ArrayList<CatModel> categoryModel, boolean fromCache, boolean firstRequest) {
                       if (firstRequest) {
                            log.setLogPrefix(getClass().getName()).info("FIRST_CACHE");
                           updateList(categoryModel, onCategoryRequestListener);
                        } else if (fromCache) {
                           updateList(categoryModel, onCategoryRequestListener);
                        }

                    }
                });
    }

    /**
     * An empty list shows tvEmpty with the layout's own text rather than the load-failed text, yet
     * the listener still runs, so an empty adapter is installed and the list made visible.
     */
    private void updateList(ArrayList<CatModel> categoryModel, OnCategoryRequestListener onCategoryRequestListener) {
        if (categoryModel.size() == 0) {
           hideRefresh();
            mRootView.findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
        }
       hideRefresh();
        if (onCategoryRequestListener != null) {
            onCategoryRequestListener.onReceive(categoryModel);
        }
    }


    /**
     * "Root" means no model is held, whatever mCategoryId contains.
     */
    private boolean m_isRootOfCategories() {
        return mCategory == null;
    }

    private void m_init_incompleteProfile() {
        Social mSocial = Social.getInstance(getActivity());
        if (mSocial.isProfileIncomplete()) {
           // A two-second swipe-dismissable, vibrating error banner shown on every view creation
           // while the profile is incomplete.
           Alert.with(getActivity()).enableSwipeToDismiss().setDuration(2000).enableVibration().error("incomplete_profile_message");
        }
    }


    /**
     * Builds a new adapter for every reply rather than updating the old one; the extra true
     * argument selects the smart-call row layout.
     */
    private CategoryAdapter m_getAdapter(ArrayList<CatModel> categoriesList) {
        if (adapterRowStyle.equals(STYLE_SMART_CALL)) {
            mCategoryAdapter = new CategoryAdapter(recyclerView, getContext(), categoriesList, true);
        } else {
            mCategoryAdapter = new CategoryAdapter(recyclerView, getContext(), categoriesList);
        }

        mCategoryAdapter.setCategoryAdapterListener(new CategoryAdapter.CategoriesAdapterListener() {
            @Override
            public void onSelectCategory(CatModel category, CategoryAdapter.ViewHolder v) {
                if (!category.isEndNode()) {
                    if (adapterRowStyle.equals(STYLE_SMART_CALL)) {
                        getBaseActivity().setTitle(category.getTitle());
                        // The load is requested before the history is pushed; mCategory still
                        // refers to the parent at this point, so that parent is what goes onto
                        // lastCategory.
                        getCategories(category.getId(), false);
                        lastCategory.add(mCategory);
                        mCategory = category;
                    } else {
                        CategoryListActivity.startActivity(getBaseActivity(), category);
                    }
                } else {
                    if (adapterRowStyle.equals(STYLE_SMART_CALL)) {
                        // The chosen leaf leaves with the id and model stacks attached, which are
                        // the same lists refreshContent reads back through getLastCategoryIds and
                        // getLastCatModel.
                        getActivity().finish();
                        category.setLastCategoryIds(array);
                        category.setLastCatModel(lastCategory);
                        EventBus.getDefault().post(category);
                    } else {
                        ExpertListActivity.startActivity(getBaseActivity(), category);
                    }
                }
            }

            @Override
            public void onSuggestClick(View view) {
                // mCategory is the category being shown, which is null at the root.
                ViewManager.getInstance().showSuggestCategoryDialog(getBaseActivity(), mCategory);
            }
        });

        return mCategoryAdapter;
    }


    public static CategoryListFragment newInstance() {

        return newInstance((CatModel) null);
    }

    /**
     * A model, when given, is stored in place of the id, so the id is ignored whenever a category
     * is passed; a null style becomes STYLE_NORMAL.
     */
    static CategoryListFragment newInstance(CatModel category, String categoryId, String style) {
        CategoryListFragment fragment = new CategoryListFragment();

        Bundle args = new Bundle();
        String extraStyle = style != null ? style : STYLE_NORMAL;
        if (category != null) {
            args.putSerializable(ARG_CATEGORY, category);
        } else {
            args.putString(ARG_CATEGORY_ID, categoryId);
        }
        args.putString(EXTRA_STYLE, extraStyle);
        fragment.setArguments(args);
        return fragment;
    }

    public static CategoryListFragment newInstance(CatModel category) {
        return newInstance(category, null, null);
    }

    /**
     * The tag adds the category's id, or the given id string, or "-1" to the class's simple name,
     * so each category gets its own reusable fragment. Example: a category with id 42 gives
     * "CategoryListFragment42". An existing fragment with that tag is returned untouched, even if
     * its style differs from the one requested.
     */
    private static CategoryListFragment attach(FragmentManager fm, int frameContentResId, CatModel category, String categoryId, boolean isAdd, String style) {

        String resultId = "-1";

        if (category != null) {
            resultId = "" + category.getId();
        } else if (categoryId != null) {
            resultId = categoryId;
        }

        String FRAGMENT_TAG = CategoryListFragment.class.getSimpleName() + resultId;

        CategoryListFragment fragment;
        fragment = (CategoryListFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = newInstance(category, categoryId, style);
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return fragment;
    }

    public static CategoryListFragment attach(FragmentManager fm, int frameContentResId, CatModel category, String style) {
        return attach(fm, frameContentResId, category, null, false, style);
    }

    public static CategoryListFragment attach(FragmentManager fm, int frameContentResId, String categoryId, String style) {
        return attach(fm, frameContentResId, null, categoryId, false, style);
    }

    public static CategoryListFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, null, null, false, null);
    }

    public static CategoryListFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        return attach(fm, frameContentResId, null, null, isAdd, null);
    }

    //============================== View maker functions ==========================================

    private void hideTvEmpty() {
        tvEmpty.setVisibility(View.GONE);
    }

    /**
     * Shows the load-failed text and hides the list, so the two never appear together.
     */
    private void showTvEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(mLanguage.getText("load_list_failed"));
        recyclerView.setVisibility(View.GONE);

    }

    @Override
    protected void hideRefresh() {
        super.hideRefresh();
    }

    /**
     * Hiding the list while loading keeps stale rows out of sight until the new adapter arrives.
     */
    @Override
    protected void showRefresh() {
        super.showRefresh();
        recyclerView.setVisibility(View.GONE);
    }

    //====================================================== showCase =============================

    private void m_init_showCaseView() {
        if (getParentFragment() != null) {
            try {
                View view = getParentFragment().getView();
                final TabLayout tab_layout_category = (TabLayout) view.findViewById(R.id.tab_layout_category);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (tab_layout_category != null) {
                            ViewGroup tab = (ViewGroup) tab_layout_category.getChildAt(0);
                            ArrayList<CaseModel> caseModels = new ArrayList<>();
                            caseModels.add(new CaseModel(mLanguage.getText("categories"), mLanguage.getText("show_case_categories_description"),
                                    "ExpertTab111-0", tab.getChildAt(0)));

                            caseModels.add(new CaseModel(mLanguage.getText("questions_and_answers"), mLanguage.getText("show_case_q&a_description"),
                                    "ExpertTab111-1", tab.getChildAt(1)));

                            new ShowCaseView.Builder(getActivity())
                                    .setRetryMode(false)
                                    .show(caseModels);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looks at the top of array without removing it; getCategories(catId, true) does the pop. Id 0
     * means the root, so mCategory is cleared and the generic title used; otherwise the model on
     * top of lastCategory becomes current and is popped. Example: with array [0,7] the fragment
     * reloads 7 and array becomes [0].
     */
    public void onBack() {
        if (array.size() == 0) {
            getActivity().finish();
        } else {
            long catId = array.get(array.size() - 1);
            String string = mLanguage.getText("categories");
            if (catId == 0) {
                string = mLanguage.getText("categories");
                mCategory = null;
            } else {
                if (lastCategory.size() > 0) {
                    mCategory = lastCategory.get(lastCategory.size() - 1);
                    string = mCategory.getTitle();
                    lastCategory.remove(lastCategory.size() - 1);
                }
            }
            getBaseActivity().setTitle(string);
            getCategories(catId, true);

        }

    }

    /**
     * Delivered on the main thread, and only between onStart and onStop, when the fragment is
     * registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackPressed(CategoryActivity.TestModel backPressed) {
        onBack();
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public interface OnCategoryRequestListener {
        void onReceive(ArrayList<CatModel> categoryList);
    }

}
