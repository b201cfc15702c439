/*
 * Shows a category screen as a tab bar bound to a ViewPager whose pages come from the nested
 * adapter: page 0 lists categories and page 1 lists questions for a department. Arguments carry
 * the category id, the serialized CatModel and an optional start-page key, and onCreateView hands
 * model and id on to the adapter. The attach overloads build a tag from the model id, the id
 * string or "-1", and reuse any fragment that already holds that tag. The department name for the
 * question page lives in a static field, so every instance shares it.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.question.and.answers.fragments.QuestionListFragment;

public class BaseCategoryFragment extends BaseFragment {

    /**
     * Static, so a name stored by one pager survives into later instances and is what a
     * non-department category falls back to; starts empty.
     */
    private static String depName = "";
    private String startDefaultActivity = null;
    private TabLayout tabLayout;
    private CatModel categoryModel;
    private String categoryID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_base_category, container, false);
        // Tabs are built before the pager because the adapter's page count is read from
        // tabLayout.getTabCount(), and arguments are read first so the adapter gets the category
        // and the start key.
        initTabs(rootView);
        initExtra(getArguments());
        initViewPager(rootView);
        return rootView;
    }


    private void initExtra(Bundle bundle) {
        if (bundle != null) {
            categoryID         = bundle.getString("EXTRA_CATEGORY_ID");
            categoryModel      = (CatModel) bundle.getSerializable("EXTRA_CATEGORY");
            // startDefaultActivity stays null unless the start key is present.
            if (bundle.getString("EXTRA_START_FRAGMENT") != null){
                startDefaultActivity = bundle.getString("EXTRA_START_FRAGMENT");
            }
        }
    }

    private void initTabs(View rootView) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout_category);

        tabLayout.addTab(tabLayout.newTab().setText(mLanguage.getText("categories")));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Runs after addTab because it restyles only tab views already in the layout.
        changeTabsFont(tabLayout);
    }

    private void initViewPager(View rootView) {
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        final PagerAdapter adapter = new PagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), categoryModel, categoryID);
        viewPager.setAdapter(adapter);
        // Sync runs both ways: swiping updates the selected tab through this listener, and
        // selecting a tab moves the pager to that position.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The start key picks the first page: "START_QUESTION_FRAGMENT" asks for item 1 and
        // "START_CATEGORY_FRAGMENT" for item 2; any other value leaves the pager on item 0.
        if (startDefaultActivity != null){
            if (startDefaultActivity.equals("START_QUESTION_FRAGMENT")) {
                viewPager.setCurrentItem(1);
            }else if (startDefaultActivity.equals("START_CATEGORY_FRAGMENT")){
                viewPager.setCurrentItem(2);
            }
        }
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_global, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void initLanguage(View rootView) {
        super.initLanguage(rootView);
    }

    /**
     * The null literal resolves to the one-argument CatModel overload, so the arguments end up
     * holding a null id and a null model.
     */
    public static BaseCategoryFragment newInstance() {
        return BaseCategoryFragment.newInstance(null);
    }

    private static BaseCategoryFragment newInstance(CatModel categoryModel, String categoryId, String startDefaultFragment) {
        BaseCategoryFragment fragment = new BaseCategoryFragment();

        Bundle bundle                 = new Bundle();
        bundle.putString("EXTRA_CATEGORY_ID" , categoryId);
        bundle.putSerializable("EXTRA_CATEGORY" , categoryModel);
        // The start key is stored only when given, matching the null check in initExtra.
        if (startDefaultFragment != null){
            bundle.putString("EXTRA_START_FRAGMENT" , startDefaultFragment);
        }
        fragment.setArguments(bundle);

        return fragment;
    }

    public static BaseCategoryFragment newInstance(CatModel categoryModel) {
        return BaseCategoryFragment.newInstance(categoryModel,null,null);
    }

    private static BaseCategoryFragment attach(FragmentManager fm, int frameContentResId, CatModel categoryModel, String categoryId, boolean isAdd,String startDefaultFragment) {
        // Builds a per-category tag: a model with id 42 gives "BaseCategoryFragment42", a bare id
        // "7" gives "BaseCategoryFragment7", and neither gives "BaseCategoryFragment-1", so each
        // category gets its own slot in the manager.
        String id = "-1";
        if (categoryModel != null) {
            id = categoryModel.getId() + "";
        } else if (categoryId != null) {
            id = categoryId;
        }
        String FRAGMENT_TAG = BaseCategoryFragment.class.getSimpleName() + id;
        BaseCategoryFragment fragment = (BaseCategoryFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        // An existing fragment with this tag is returned as is and the new start key is not
        // applied; otherwise isAdd chooses add, which layers over the container, or replace, which
        // removes what it held. No back-stack entry is made.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = BaseCategoryFragment.newInstance(categoryModel, categoryId,startDefaultFragment);
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }

        return fragment;
    }

    public static BaseCategoryFragment attach(FragmentManager fm, int frameContentResId, CatModel categoryModel, String startDefaultFragment) {
        return BaseCategoryFragment.attach(fm, frameContentResId, categoryModel, null, false,startDefaultFragment);
    }

    public static BaseCategoryFragment attach(FragmentManager fm, int frameContentResId, String categoryId, String startDefaultFragment) {
        return BaseCategoryFragment.attach(fm, frameContentResId, null, categoryId, false,startDefaultFragment);
    }

    public static BaseCategoryFragment attach(FragmentManager fm, int frameContent, int frameContentResId, String start_category_fragment) {
        return BaseCategoryFragment.attach(fm, frameContentResId, null, null, false,null);
    }

    /**
     * Attaches the default screen, tagged "-1", letting the caller choose add or replace.
     */
    public static BaseCategoryFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        return BaseCategoryFragment.attach(fm, frameContentResId, null, null, isAdd,null);
    }


    /**
     * Keeps its own copies of the model and id from initViewPager and builds each page on demand;
     * the page count is fixed at construction.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {

        int mNumOfTabs;
        CatModel categoryModel;
        String categoryID;

        public PagerAdapter(FragmentManager fm, int NumOfTabs, CatModel categoryModel, String categoryID) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
            this.categoryModel = categoryModel;
            this.categoryID = categoryID;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return CategoryListFragment.newInstance(categoryModel, categoryID, null);
                case 1:
                    // Page 1 picks its question filter: a department model URL-encodes its title
                    // key through Helper.urlEncoder and stores it in depName, and with no model
                    // the filter is the empty string.
                    String title = "";
                    if (categoryModel != null) {
                        if (categoryModel.isDepartment()) {
                            depName = Helper.urlEncoder(categoryModel.getTitleKey());
                            return QuestionListFragment.newInstance(depName);
                        } else {
                            // non-department categories reuse the last selected department name
                            title = depName;
                            return QuestionListFragment.newInstance(title);
                        }
                    }
                    return QuestionListFragment.newInstance(title);
                // Positions past 1 build a category list from the model alone, without the id.
                default:
                    return CategoryListFragment.newInstance(categoryModel);
            }
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }


    }
}
