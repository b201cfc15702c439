/*
 * Supplies the expert profile tab pages to a ViewPager through FragmentStatePagerAdapter, which
 * creates and releases fragments as tabs come into and out of view. Each page receives the same
 * expert User, serialised into its arguments under "EXPERT_EXTRA".
 */
package com.talmetec.teleyare.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.fragments.ExpertQuestionsFragment;
import com.talmetec.teleyare.fragments.expert.profile.tabs.ExpertProfileCommentsFragment;
import com.talmetec.teleyare.fragments.expert.profile.tabs.ExpertProfileInfoFragment;
import com.talmetec.teleyare.fragments.expert.profile.tabs.ExpertProfileShopFragment;
import com.talmetec.teleyare.models.user.User;

public class ExpertProfilePagerAdapter extends FragmentStatePagerAdapter
{

    /**
     * Reported as the page count; getItem only builds pages for positions 0 to 3.
     */
    int mNumOfTabs;
    private User expert;

    public ExpertProfilePagerAdapter(FragmentManager fm, int NumOfTabs, User expert) {
        super(fm);

        this.mNumOfTabs = NumOfTabs;
        this.expert = expert;

    }

    @Override
    public Fragment getItem(final int position) {
        BaseFragment fragment = null;
        Bundle bundle;
        switch (position) {
            case 0:
                fragment = new ExpertProfileInfoFragment();
                bundle=new Bundle();
                bundle.putSerializable("EXPERT_EXTRA", expert);
                fragment.setArguments(bundle);
                return fragment;
            case 1:
                fragment = new ExpertProfileCommentsFragment();
                bundle=new Bundle();
                bundle.putSerializable("EXPERT_EXTRA", expert);
                fragment.setArguments(bundle);
                return fragment;
            case 2:
                fragment = new ExpertQuestionsFragment();
                bundle=new Bundle();
                bundle.putSerializable("EXPERT_EXTRA", expert);
                fragment.setArguments(bundle);
                return fragment;
            case 3:
                fragment = new ExpertProfileShopFragment();
                bundle=new Bundle();
                bundle.putSerializable("EXPERT_EXTRA", expert);
                fragment.setArguments(bundle);
                return fragment;
        }

       // Positions outside 0 to 3 get no fragment.
       return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
