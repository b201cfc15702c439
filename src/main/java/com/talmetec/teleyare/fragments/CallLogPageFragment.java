/*
 * Shows two tabbed pages in a ViewPager: the call history and the reserved callbacks list. attach
 * finds the one instance tagged with the class name or creates and places it, and onCreateView
 * then builds the pager. The page fragments are made once per instance and kept in mFragments, so
 * a recreated view reuses the same pages. Each page is told when it becomes selected.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The customer's calls page: tabs with the call history and the callback requests, the customer
 * side of ExpertPageFragment.
 */
public class CallLogPageFragment extends BaseFragment {

    /**
     * List order is tab order; it is filled once and kept when the view is recreated.
     */
    private List<Fragment> mFragments;

    public static CallLogPageFragment newInstance() {
        CallLogPageFragment fragment = new CallLogPageFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_view_pager, container, false);
        m_init_viewPager(rootView);
        return rootView;
    }

    public static CallLogPageFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    /**
     * An instance already tagged with the class name is returned as it is.
     */
    public static CallLogPageFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        String FRAGMENT_TAG = CallLogPageFragment.class.getSimpleName();
        // The tag lookup stops a second copy from being added when attach runs again.
        CallLogPageFragment fragment = (CallLogPageFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance();
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            // commit is asynchronous, so the returned fragment may not be attached yet when attach
            // returns.
            ft.commit();
        }
        return fragment;
    }

    private void m_init_viewPager(View rootView) {
        // Only the first view creation builds the pages; later calls reuse the same instances.
        if (mFragments == null) {
            mFragments = new ArrayList<>();
            CallLogFragment callLogFragment = CallLogFragment.newInstance();
            callLogFragment.setTitle(mLanguage.getText("calls"));
            mFragments.add(callLogFragment);
            mFragments.add(CustomerPageCallbackListFragment.newInstance(mLanguage.getText("reserved"), null));
        }
        ViewPager viewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // The child manager ties the pages to this fragment's lifecycle.
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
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
                // Every page must extend BaseFragment, because both its title and its selection
                // hook are reached through this cast.
                return ((BaseFragment) mFragments.get(position)).getTitle();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) mFragments.get(position)).onPageSelected(position);
            }
        });
        // The tab strip is optional in the layout; without it the pager still works, just without
        // tabs.
        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(viewPager);
            changeTabsFont(tabLayout);
        }
    }
}
