/*
 * Builds the home screen: a banner slider above a tabbed ViewPager of up to three pages (recent
 * activities, categories, suggested experts), plus an optional guided tour of the tabs.
 * onCreateView inflates the layout, sets up the pager and its tabs, then attaches the slider to
 * the same child fragment manager. The pager adapter fills the shared mFragments list that the
 * page-change listener and the tour also read. While the fragment is started it is registered on
 * the default EventBus, and banner clicks arrive as BannerModel events that are routed to in-app
 * screens or to an external viewer.
 */
package com.talmetec.teleyare.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.CategoryListActivity;
import com.talmetec.teleyare.activities.ExpertListActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.GiftActivity;
import com.talmetec.teleyare.banner.slider.model.BannerModel;
import com.talmetec.teleyare.banner.slider.ui.SliderFragment;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.components.ShowCaseView.CaseModel;
import com.talmetec.teleyare.components.ShowCaseView.ShowCaseView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Host for the home tabs. mFragments is filled by SectionsPagerAdapter and indexed by pager
 * position, so it is valid only after m_init_viewPager has built the adapter.
 */
public class BaseHomeFragment extends BaseFragment {
    public List<Fragment> mFragments;
    public SectionsPagerAdapter mViewPagerAdapter;
    /**
     * Last page the pager came fully to rest on, taken from onPageScrolled when the scroll offset
     * is zero.
     */
    public int mCurrentFragmentPosition;
    public ViewPager mViewPager;
    private TabLayout tabLayout;

    // region - Constructors
    public static BaseHomeFragment newInstance() {
        // The arguments bundle is empty; it is set so getArguments() returns a non-null bundle.
        BaseHomeFragment fragment = new BaseHomeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }
    // endregion

    // region - Override
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);

        // The pager is built before the slider is attached to the same child manager, so on a
        // fresh start the adapter finds that manager empty and builds its own page list.
        setHasOptionsMenu(true);
        m_init_viewPager(rootView);
        m_init_sliderFragment();

        return rootView;
    }


    // endregion

    // region - GUI
    public void m_init_sliderFragment() {
        SliderFragment.attach(R.id.slider_frame, getChildFragmentManager());
    }
    // endregion

    // Links with the app's own scheme open screens inside the app; any other link is opened externally.
    @Subscribe
    public void onClick(BannerModel bannerModel) {
        // Uris without a scheme would throw at getScheme().equals, so only uris that are present
        // reach the routing below. For the app scheme the authority picks the screen and the first
        // path segment carries its argument.
        if (bannerModel.getDataUri() != null) {

            if (bannerModel.getDataUri().getScheme().equals("raveshyar")) {

                String source = bannerModel.getDataUri().getAuthority();
                String id = bannerModel.getDataUri().getPathSegments().get(0);

                if (source.equals("expert")) {
                    ExpertProfileActivity.startActivity(getBaseActivity(), null, id);

                } else if (source.equals("category")) {
                    Log.i("CAT_ID", "ID=" + id);
                    CategoryListActivity.startActivity(getBaseActivity(), id);
                } else if (source.equals("expert_list")) {
                    // The segment is "id-name", e.g. "12-Books" gives id 12 and name "Books"; the
                    // id must parse as a long and a second part must exist.
                    String[] strings = id.split("-");
                    CatModel model = new CatModel();
                    model.setId(Long.parseLong(strings[0]));
                    model.setName(strings[1]);
                    ExpertListActivity.startActivity(getBaseActivity(), model);
                } else if (source.equals("gift")) {
                    // Any other gift id does nothing.
                    if (id.equals("show"))
                        GiftActivity.startViewGiftFragment(getBaseActivity());
                    else if (id.equals("coupon"))
                        GiftActivity.startGiftFragment(getBaseActivity());
                } else if (source.equals("web")) {
                    String result = id.replace("|", "/");
                    String url = "http://" + result;
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
                else if(source.equals("question_answer"))
                {
                    // Only the id "show" opens the question screen; other ids are ignored. "show"
                    // names no category, so the screen opens on the root categories.
                    if(id.equals("show"))
                        CategoryListActivity.startQuestionActivity(getBaseActivity(),null);
                }

            } else {
                // Links with any other scheme are handed to whatever app handles ACTION_VIEW for
                // that uri.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(bannerModel.getDataUri());
                startActivity(intent);

            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop means banner events are delivered
        // only while the fragment is visible, and each register is paired with exactly one
        // unregister.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    // region [Options Menu]
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up button acts like back; super is still called afterward.
                getActivity().onBackPressed();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    // endregion

    // region - Functions
    public static BaseHomeFragment attach(FragmentManager fm,
                                          int frameContentResId) {
        // Defaults to replacing the container's contents.
        return attach(fm, frameContentResId, false);
    }

    public static BaseHomeFragment attach(FragmentManager fm,
                                          int frameContentResId, boolean isAddToContainer) {
        final String FRAGMENT_TAG = BaseHomeFragment.class.getSimpleName();
        // An existing fragment under the class-name tag is returned unchanged, with no
        // transaction.
        BaseHomeFragment fragment = (BaseHomeFragment) fm
                .findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            fragment = newInstance();
            if (isAddToContainer)
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);

            // commit() is asynchronous, so a newly created fragment is returned before the manager
            // has attached it.
            ft.commit();
        }

        return fragment;
    }

    public void m_init_viewPager(View rootView) {

        mViewPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        // With at most three pages, a limit of five keeps every page alive while swiping.
        mViewPager.setOffscreenPageLimit(5);
        // Tabs are hidden when only one page exists; the adapter constructor has already filled
        // mFragments at this point.
        if (mViewPagerAdapter.getCount() == 1) {
            tabLayout.setVisibility(View.GONE);
        } else {
            tabLayout.setVisibility(View.VISIBLE);

        }

        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager
                .addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {

                        if (positionOffset == 0)
                            mCurrentFragmentPosition = position;
                    }

                    @Override
                    public void onPageSelected(int position) {
                        ((BaseFragment) mFragments.get(position)).onPageSelected(position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                });

        m_init_tabLayout(rootView);

    }

    private void m_init_tabLayout(View rootView) {

        if (null != tabLayout) {
            tabLayout.setupWithViewPager(mViewPager);
        }
        // Runs even when tabLayout is null, so changeTabsFont must cope with a null argument.
        changeTabsFont(tabLayout);



    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Each factory call creates a new fragment whose title comes from mLanguage.
     */
    public BaseFragment secondFragment() {
        BaseFragment f = CategoryListFragment.newInstance();
        f.setTitle(mLanguage.getText("categories"));
        return f;
    }

    public CaseModel tutorialSecondFragment() {
        return new CaseModel(mLanguage.getText("recent_activities"),
                mLanguage.getText("show_case_recent_activities_description"));
    }

    public BaseFragment firstFragment() {
        BaseFragment f = RecentActionsFragment.newInstance(0);
        f.setTitle(mLanguage.getText("recent_activities"));
        return f;
    }

    public CaseModel tutorialFirstFragment() {
        return new CaseModel(mLanguage.getText("categories"),
                mLanguage.getText("show_case_categories_description"));
    }

    public BaseFragment thirdFragment() {
        BaseFragment f = TopExpertListFragment.newInstance();
        f.setTitle(mLanguage.getText("Suggested_Experts"));
        return f;
    }

    public CaseModel tutorialThirdFragment() {
        return new CaseModel(mLanguage.getText("categories"),
                mLanguage.getText("show_case_categories_description"));
    }

    // endregion

    // region - GUI
    public void m_init_showCaseView(final TabLayout tabLayout) {
        try {

            // The TabLayout's first child is the strip holding one view per tab, so child i is the
            // tab for page i.
            ViewGroup tab = (ViewGroup) tabLayout.getChildAt(0);
            ArrayList<CaseModel> caseModels = new ArrayList<>();

            // Only non-null factories add a step, but the step is still tied to the tab at a fixed
            // index (0, 1, 2).
            if (firstFragment() != null)
                caseModels.add(new CaseModel(tutorialFirstFragment().getTitle(),
                        tutorialFirstFragment().getDescription(),
                        "MainTab-0", tab.getChildAt(0)));
            if (secondFragment() != null)
                caseModels.add(new CaseModel(tutorialSecondFragment().getTitle(),
                        tutorialSecondFragment().getDescription(),
                        "MainTab-11", tab.getChildAt(1)));
            if (thirdFragment() != null)
                caseModels.add(new CaseModel(tutorialThirdFragment().getTitle(),
                        tutorialThirdFragment().getDescription(),
                        "MainTab-22", tab.getChildAt(2)));


            // Any failure, such as a missing tab view or a null tab strip, is caught and printed
            // so the tour never crashes the screen.
            new ShowCaseView.Builder(getActivity()).setRetryMode(false).show(caseModels);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // endregion

    // region - Adapter
    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            // Fills the outer fragment's mFragments, which getItem, getCount and the page listener
            // all share.
            m_init_mFragments(fm);

        }

        @Override
        public Fragment getItem(int position) {

            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Pages that are not BaseFragment get no title.
            return mFragments.get(position) instanceof BaseFragment ? ((BaseFragment) mFragments
                    .get(position)).getTitle() : null;
        }

        private void m_init_mFragments(FragmentManager fm) {

            // After state restore the child manager already holds the pages and those are reused.
            // A new list is built only when it reports none (null or empty).
            mFragments = fm.getFragments();

            if (mFragments == null || mFragments.isEmpty()) {
                mFragments = new ArrayList<>();

                // Each factory is called twice here; the instance made for the null check is
                // dropped and a second new one is added.
                if (firstFragment() != null)
                    mFragments.add(firstFragment());

                if (secondFragment() != null)
                    mFragments.add(secondFragment());

                if (thirdFragment() != null)
                    mFragments.add(thirdFragment());


            }
        }
    }
    // endregion
}
