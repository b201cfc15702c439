/*
 * Hosts a ViewPager of two pages, a recent-actions page titled home and a category list titled
 * categories, with an optional tab strip. onCreate loads the language, which the pager adapter
 * needs because it builds the page list and titles when onCreateView creates it. The page list
 * lives in the outer mFragments field, filled once by the adapter and kept up to date by
 * instantiateItem with the instances the child fragment manager actually holds, so page-selection
 * events reach the fragment on screen.
 */
package com.talmetec.teleyare.fragments;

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
import com.talmetec.teleyare.language.Language;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerFragment extends BaseFragment {

    // region Class Members

    private List<Fragment> mFragments;

    private SectionsPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;

    /**
     * Position of the page the pager last came to rest on; it is only written to the log.
     */
    private int mCurrentFragmentPosition;

    // endregion

    // region Constructors

    public static ViewPagerFragment newInstance() {
        ViewPagerFragment fragment = new ViewPagerFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    // endregion

    // region Lifecycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here, before onCreateView, because m_init_mFragments reads it for the page
        // titles.
        mLanguage = Language.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);

        // Lets this fragment take part in the options menu, so the home case below receives the up
        // arrow.
        setHasOptionsMenu(true);

        m_init_viewPager(rootView);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow acts like the back key of the hosting activity.
                getActivity().onBackPressed();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // endregion

    // region Attach

    public static ViewPagerFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    public static ViewPagerFragment attach(FragmentManager fm, int frameContentResId, boolean isAddToContainer) {
        String FRAGMENT_TAG = ViewPagerFragment.class.getSimpleName();
        // An existing instance under this tag is returned without a transaction; a new one is only
        // scheduled by commit() and attaches later.
        ViewPagerFragment fragment = (ViewPagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = ViewPagerFragment.newInstance();
            if (isAddToContainer) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }

        return fragment;
    }

    // endregion

    // region ViewPager

    private void m_init_viewPager(View rootView) {
        // The child manager is used so the pages belong to this fragment and are restored along
        // with it.
        mViewPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);

        // A limit of 5 is above the two pages, so every page stays created while the pager is
        // shown.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager rests exactly on position, so only settled
                // positions are recorded.
                if (positionOffset == 0) {
                    mCurrentFragmentPosition = position;
                }
            }

            // Forwards the selection to the page; each page must be a BaseFragment or the cast
            // throws ClassCastException.
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) mFragments.get(position)).onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("SSS", "State changed: " + state + "   cur pos : " + mCurrentFragmentPosition);
            }
        });

        m_init_tabLayout(rootView);
    }

    private void m_init_tabLayout(View rootView) {
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // The layout may have no tab strip, in which case the pager works without tabs.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            // Pages are built only while mFragments is null, so an adapter created again after a
            // view re-creation reuses the same list.
            m_init_mFragments(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // The manager calls getItem only when it holds no fragment for that position yet.
            return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the manager returns its own instance, so the list is kept in step.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            mFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages that are not BaseFragments get no title.
            return mFragments.get(position) instanceof BaseFragment ? ((BaseFragment) mFragments.get(position)).getTitle() : null;
        }

        // region Initialize

        private void m_init_mFragments(FragmentManager fm) {
            if (mFragments == null) {
                mFragments = new ArrayList<>();

                mFragments.add(AppBarRecentActionsFragment.newInstance(mLanguage.getText("home")));

                CategoryListFragment f = CategoryListFragment.newInstance();
                f.setTitle(mLanguage.getText("categories"));
                mFragments.add(f);
            }
        }

        // endregion
    }

    // endregion

}
