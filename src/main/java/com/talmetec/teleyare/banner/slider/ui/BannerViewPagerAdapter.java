/*
 * Supplies a ViewPager with BannerFragment pages. setBanners replaces the whole list. The shifting
 * item ids and POSITION_NONE make the pager discard the old fragments and build new ones instead
 * of reusing cached pages.
 */
package com.talmetec.teleyare.banner.slider.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talmetec.teleyare.banner.slider.model.BannerModel;

import java.util.ArrayList;

public class BannerViewPagerAdapter extends FragmentPagerAdapter {

    public ArrayList<BannerFragment> bannerFragments;

    private long itemIdOffset;

    {

        bannerFragments = new ArrayList<>();
    }

    public BannerViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return bannerFragments.get(position);
    }

    /**
     * FragmentPagerAdapter uses this id to find cached fragments, so each set of banners gets
     * fresh ids. For example, three banners get ids 0 to 2, and after a second setBanners call the
     * new pages start at 3.
     */
    @Override
    public long getItemId(int position) {
        return itemIdOffset + position;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every existing page reports as gone, so notifyDataSetChanged rebuilds all positions.
        return POSITION_NONE;
    }


    public void setBanners(ArrayList<BannerModel> bannerModels) {
        // The offset is raised by the old size before the list is cleared; after clear() the size
        // would be 0.
        itemIdOffset += bannerFragments.size();
        bannerFragments.clear();

        for (BannerModel model : bannerModels) {
            bannerFragments.add(BannerFragment.instance(model));
        }

        notifyDataSetChanged();

    }

    @Override
    public int getCount() {
        return bannerFragments.size();
    }
}
