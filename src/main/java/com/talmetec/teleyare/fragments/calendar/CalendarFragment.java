/*
 * Shows an expert's week as a tabbed pager, one CalendarPageFragment per weekday name in
 * R.array.weekdayNames. The expert travels as a serializable argument and is read in onCreate.
 * That must happen before onCreateView, because the adapter builds its pages from mExpert and
 * mLanguage. The adapter parses the expert's working times once, splits them per weekday through
 * the shared controller, and takes tab titles from each page's getTitle. The pager opens on
 * today's weekday index, and later selections are tracked in mSelectedPageIndex.
 */
package com.talmetec.teleyare.fragments.calendar;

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
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarFragment extends BaseFragment {
    private static final String ARG_EXPERT = "ARG_EXPERT";

    private User mExpert;

    private SectionsPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;

    private int mSelectedPageIndex;

    private Language mLanguage;

    /**
     * Built from G.serverTimeInMilliSecond as it stands when this fragment object is created;
     * today's weekday and the server time used below come from this controller.
     */
    private ExpertWorkingTimeController mExpertWorkingTimeController = new ExpertWorkingTimeController(Long.valueOf(G.serverTimeInMilliSecond));

    /**
     * Page list in weekday order, so a page's index here is both its pager position and its
     * day-of-week index.
     */
    private List<Fragment> mFragments;

    private String mOffWorkingDays;

    public CalendarFragment() {
    }

    public static CalendarFragment newInstance(User expert) {
        CalendarFragment fragment = new CalendarFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_EXPERT, expert);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses any fragment already registered under this class's simple name, and in that case the
     * given expert is ignored. Only when none exists does it replace the container's content with
     * a new instance; the commit is scheduled, so the returned fragment may not be attached yet.
     */
    public static CalendarFragment attach(FragmentManager fm, int frameContentResId, User expert) {
        String FRAGMENT_TAG = CalendarFragment.class.getSimpleName();
        CalendarFragment fragment = (CalendarFragment) (fm.findFragmentByTag(FRAGMENT_TAG));
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = CalendarFragment.newInstance(expert);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLanguage = Language.getInstance(getActivity());
        // Arguments are expected to come from newInstance; mExpert must be set here because the
        // adapter reads it when the view is created.
        mExpert = (User) getArguments().getSerializable(ARG_EXPERT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_expert_working_time, container, false);
        m_init_viewPager(rootView);
        return rootView;
    }

    private void m_init_viewPager(View rootView) {
        mViewPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        // Keeps up to five pages on each side of the current one alive instead of destroying their
        // views.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mViewPagerAdapter);

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mSelectedPageIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        TabLayout tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        // Tab labels come from the adapter's getPageTitle, so each tab shows its page's title.
        tabLayout.setupWithViewPager(mViewPager);
        // The controller's weekday index is used directly as the page position, the same index the
        // adapter gave each page, so the pager opens on today.
        mViewPager.setCurrentItem(mExpertWorkingTimeController.getTodayOfWeek());
    }

    /**
     * @param dayOfWeek day of week index
     * @return timestamp in seconds of the next occurrence of $dayOfWeek
     */
    private String m_getDateTimestamp(int dayOfWeek) {

        Calendar calendar = mExpertWorkingTimeController.getOnlineServerTime();
        // For example, today 5 and target 1 give -4, which wraps to 3 days ahead; the same day
        // gives 0, so the result is the current server time.
        int diff = dayOfWeek - mExpertWorkingTimeController.getTodayOfWeek();

        if (diff < 0)
            diff += 7;

        calendar.add(Calendar.DAY_OF_MONTH, diff);
        // Integer division drops the milliseconds, giving whole seconds.
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);

            m_init_mFragments(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the page built in advance; FragmentPagerAdapter calls this only for
            // positions with no fragment already registered.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages that are not BaseFragment get a null title; every page built below is a
            // CalendarPageFragment, whose title is set in newInstance.
            return (mFragments.get(position) instanceof BaseFragment ? ((BaseFragment) mFragments.get(position)).getTitle() : null);

        }

        private void m_init_mFragments(FragmentManager fm) {
            // Builds the pages in weekday order. Pages the manager restored are found again by
            // the pager through their position, so they are not taken from the manager here.
            mFragments = null;
            if (mFragments == null || mFragments.isEmpty()) {
                mFragments = new ArrayList<>();

                // The expert's working times arrive as one raw string and are parsed once here,
                // then filtered for each day in the loop.
                String allExpertWorkingTimeJSON = mExpert.getWorkingTimes();
                ArrayList<ExpertWorkingTimeModel> allWorkingTimes = ExpertWorkingTimeModel.fromRawWorkingDays(allExpertWorkingTimeJSON);
                String[] weekdays = getResources().getStringArray(R.array.weekdayNames);

                for (int dayOfWeek = 0; dayOfWeek < weekdays.length; dayOfWeek++) {
                    ArrayList<ExpertWorkingTimeModel> workingTime = mExpertWorkingTimeController.getDailyWorkingTime(dayOfWeek, allWorkingTimes);
                    // The weekday name from resources is passed through Language.getText to get
                    // the tab title.
                    CalendarPageFragment fragment = CalendarPageFragment.newInstance(dayOfWeek, mLanguage.getText(weekdays[dayOfWeek]), mExpert, workingTime);
                    mFragments.add(fragment);
                }
            }
        }
    }
}
