/*
 * Runs the walkthrough shown on first start: a ViewPager fed by SectionsPagerAdapter shows
 * FirstStartPageFragment pages, a CirclePageIndicator tracks the position, and an ImageView shows
 * the current page's image and rotates as the user swipes. The adapter's constructor fills the
 * shared mFragments list, and both the adapter and onPageSelected index that list by pager
 * position. A single button moves forward one page at a time. Once the last page is showing, a
 * further press notifies the host activity through FirstStartFragmentListener.
 */
package com.talmetec.teleyare.fragments.firststart;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.views.ViewManager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class FirstStartFragment extends BaseFragment {
    private SectionsPagerAdapter mViewPagerAdapter;
    private CirclePageIndicator mIndicator;
    private ViewPager mViewPager;
    private ImageView mImgExplain;
    private Button btnStart;
    private Language mLanguage;
    private List<Fragment> mFragments;
    /**
     * Set once page index 4 is current, so that the next button press also notifies the host
     * activity.
     */
    private boolean isStart;

    public FirstStartFragment() {
    }

    public static FirstStartFragment newInstance(int sectionNumber) {
        FirstStartFragment fragment = new FirstStartFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguage = Language.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_first_start, container, false);

        // The pager is set up first even though its listener uses mImgExplain and btnStart,
        // because those callbacks only run on later scrolls, after all three views are assigned.
        m_init_viewPager(rootView);
        m_init_imgExplain(rootView);
        m_init_btnStart(rootView);

        return rootView;
    }

    private void m_init_btnStart(View rootView) {

        btnStart = (Button) rootView.findViewById(R.id.btnStart);
        btnStart.setText(mLanguage.getText("next"));
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStartBtnClick(true);
            }
        });
    }

    /**
     * Called by button clicks (true) and by pager scrolls (false); only a click moves the page,
     * but both check for the last page. Example: pressing on page 3 moves to page 4, so the label
     * turns to start at once. Pressing again asks for page 5, the pager stays on page 4, and
     * because isStart is set, onStartClick runs and the flag is set again.
     */
    protected void onStartBtnClick(boolean isBtnStart) {
        if (isBtnStart) {
            mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);

            if (isStart) {
                // Cleared before the callback; the host activity must implement
                // FirstStartFragmentListener or the cast below throws ClassCastException.
                isStart = false;
                ((FirstStartFragmentListener) getActivity()).onStartClick();
            }
        }
        // On the last page the button switches from "next" to "start"
        if (mViewPager.getCurrentItem() == 4) {
            btnStart.setText(mLanguage.getText("start"));
            isStart = true;
        }
    }

    private void m_init_viewPager(View rootView) {
        mViewPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // A limit of 5 keeps every page of the five-page list attached, so swiping never destroys
        // their views.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // Lets a swipe as well as a button press reach the last-page check, so the label
                // also changes when the user swipes there.
                onStartBtnClick(false);
                // The scroll offset v, the fraction between two pages, goes to
                // ViewManager.getRatio with bounds 0 and 360, and the result becomes the image's X
                // rotation.
                mImgExplain.setRotationX(ViewManager.getRatio(v, 0.0F, 360.0F));
            }

            @Override
            public void onPageSelected(int i) {
                // Relies on mFragments being in pager order and holding only
                // FirstStartPageFragment items, or this cast fails.
                int imageResId = ((FirstStartPageFragment) mFragments.get(i)).getExplainImageResId();
                mImgExplain.setImageResource(imageResId);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        m_init_indicator(rootView);
    }

    private void m_init_indicator(View rootView) {
        mIndicator = (CirclePageIndicator) rootView.findViewById(R.id.indicator);
        mIndicator.setViewPager(mViewPager);
    }

    private void m_init_imgExplain(View rootView) {
        mImgExplain = (ImageView) rootView.findViewById(R.id.imgExplain);
    }

    /**
     * Serves pages from the outer mFragments list that its constructor fills, so getItem returns
     * those same instances.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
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
            return mFragments.get(position) instanceof BaseFragment ? ((BaseFragment) mFragments.get(position)).getTitle() : null;
        }

        private void m_init_mFragments(FragmentManager fm) {
            // Reuses fragments the child manager already holds after recreation, so pages are not
            // added twice. A fresh list is built when it holds none (null or empty, by library version).
            mFragments = fm.getFragments();
            if (mFragments == null || mFragments.isEmpty()) {
                mFragments = new ArrayList<>();
                // Page 0 is an intro page with empty texts and only an image.
                mFragments.add(FirstStartPageFragment.newInstance("", "", "", R.mipmap.app_intro));
                mFragments.add(FirstStartPageFragment.newInstance(mLanguage.getText("first_start_title_1"), mLanguage.getText("first_start_description_1"), "", R.mipmap.app_intro1));
                mFragments.add(FirstStartPageFragment.newInstance(mLanguage.getText("first_start_title_2"), mLanguage.getText("first_start_description_2"), "", R.mipmap.app_intro2));
                mFragments.add(FirstStartPageFragment.newInstance(mLanguage.getText("first_start_title_3"), mLanguage.getText("first_start_description_3"), "", R.mipmap.app_intro3));
                mFragments.add(FirstStartPageFragment.newInstance(mLanguage.getText("first_start_title_4"), mLanguage.getText("first_start_description_4"), "", R.mipmap.app_intro4));
            }
        }
    }

    /**
     * Implemented by the host activity and called when the button is pressed while the last page
     * is showing.
     */
    public interface FirstStartFragmentListener {
        public void onStartClick();
    }
}
