package com.talmetec.teleyare.banner.slider.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.banner.slider.GetBanners;
import com.talmetec.teleyare.banner.slider.model.BannerModel;

import java.util.ArrayList;

/**
 * Home banner slider: a pager of BannerFragments filled from getBanners (cached copy first). It
 * stays hidden until there is at least one banner. A tapped banner is posted on the EventBus by
 * BannerFragment.
 */
public class SliderFragment extends Fragment {

    private ViewPager mViewPager;
    private BannerViewPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mViewPager = new ViewPager(inflater.getContext());
        mViewPager.setId(View.generateViewId());
        mViewPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.setVisibility(View.GONE);
        mAdapter = new BannerViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        m_loadBanners();
        return mViewPager;
    }

    private void m_loadBanners() {
        new GetBanners(getActivity()).sendRequest(new GetBanners.Listener() {
            @Override
            public void onSuccess(final ArrayList<BannerModel> bannerModels) {
                // The OkHttp reply arrives on a worker thread.
                if (getActivity() == null || bannerModels == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded())
                            return;
                        mAdapter.setBanners(bannerModels);
                        mViewPager.setVisibility(bannerModels.isEmpty() ? View.GONE : View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(String message) {
            }

            @Override
            public void onFail(Exception e) {
            }
        });
    }

    /**
     * Puts a slider into the container unless one is there already.
     */
    public static void attach(int containerResId, FragmentManager fm) {
        String FRAGMENT_TAG = SliderFragment.class.getSimpleName();
        if (fm.findFragmentByTag(FRAGMENT_TAG) == null) {
            fm.beginTransaction().replace(containerResId, new SliderFragment(), FRAGMENT_TAG).commit();
        }
    }
}
