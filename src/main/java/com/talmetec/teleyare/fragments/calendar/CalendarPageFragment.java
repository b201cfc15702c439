/*
 * Shows one weekday of an expert's schedule as a pie chart of the day's working intervals, a text
 * list of from/to times, an empty-state message and an off-day notice. All inputs come from the
 * arguments that newInstance writes and onCreate reads. The off-day flag is computed once in
 * onCreate. onCreateView then sets each view from mWorkingTimes and that flag. The chart gets a
 * needle at the server time only on the page whose day index equals today's index, and the empty
 * message text is reset on every onResume.
 */
package com.talmetec.teleyare.fragments.calendar;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.PieChartView;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Calendar;

public class CalendarPageFragment extends BaseFragment {

    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_DAY_OF_WEEK = "ARG_DAY_OF_WEEK";
    private static final String ARG_EXPERT_WORKING_TIMES_PARCELABLE = "ARG_EXPERT_WORKING_TIMES_PARCELABLE";
    private static final String ARG_EXPERT = "ARG_EXPERT";

    private int mDayOfWeek;
    private ArrayList<ExpertWorkingTimeModel> mWorkingTimes;

    private ExpertWorkingTimeController mExpertWorkingTimeController;
    private User mExpert;

    private PieChartView pieChartView;
    private TextView tvWorkingTimesFromTo;
    private TextView tvEmpty;
    private TextView tvOffDay;

    private boolean mIsCurrentViewingUserTheExpert;
    private boolean mIsOffWorkingDay;

    private Language mLanguage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // newInstance already sets mTitle, but a recreated fragment keeps only its arguments, so
        // the title is restored from them here.
        mTitle = getArguments().getString(ARG_TITLE);
        mExpert = (User) getArguments().getSerializable(ARG_EXPERT);
        mDayOfWeek = getArguments().getInt(ARG_DAY_OF_WEEK);
        // This list must not be null: the emptiness check and the formatting loop both dereference
        // it, and an empty list selects the empty state.
        mWorkingTimes = getArguments().getParcelableArrayList(ARG_EXPERT_WORKING_TIMES_PARCELABLE);
        mLanguage = Language.getInstance(getActivity());
        mExpertWorkingTimeController = new ExpertWorkingTimeController(Long.valueOf(G.serverTimeInMilliSecond));
        mIsCurrentViewingUserTheExpert = Social.getInstance(getActivity()).isExpert();
        // Whether the expert is off on this page's day is decided once, at creation, not on each
        // resume.
        mIsOffWorkingDay = mExpertWorkingTimeController.isExpertImmediatelyOff(mExpert, mDayOfWeek);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_calendar_page, container, false);

        // These run during onCreateView, before onResume, so tvEmpty is already found when
        // onResume sets its text.
        m_init_pieChart(rootView);
        m_init_tvWorkingTimes(rootView);
        m_init_tvEmpty(rootView);
        m_init_tvOffDay(rootView);
        m_init_switchWorkingDay(rootView);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The message comes from a string resource translated through Language.getText.
        tvEmpty.setText(mLanguage.getText(getString(R.string.no_working_time)));
    }

    private void m_init_tvOffDay(View rootView) {
        tvOffDay = (TextView) rootView.findViewById(R.id.tvOffDay);

        // With no working times the notice stays hidden even if the expert is off; it shows only
        // when the day has times and the off flag is set.
        if (m_isEmptyWorkingTime())
            tvOffDay.setVisibility(View.GONE);
        else if (mIsOffWorkingDay) {
            tvOffDay.setVisibility(View.VISIBLE);
            tvOffDay.setText(ViewManager.getInstance().getImmediatelyOffMessageText(getActivity(), mExpert));
        } else
            tvOffDay.setVisibility(View.GONE);
    }

    private void m_init_tvWorkingTimes(View rootView) {
        if (rootView != null)
            tvWorkingTimesFromTo = (TextView) rootView.findViewById(R.id.tvWorkingTimesFromTo);


        // Hiding does not return early; with an empty list the loop adds nothing and the text is
        // set to an empty string.
        if (m_isEmptyWorkingTime()) {
            tvWorkingTimesFromTo.setVisibility(View.GONE);
        }

        String workingTimes = "";
        // Each interval becomes one line: the localized format string receives from-hour,
        // from-minute, to-hour and to-minute in that order, followed by a newline.
        for (ExpertWorkingTimeModel expertWorkingTimeModel : mWorkingTimes)
            workingTimes += String.format(mLanguage.getText("format_from_time_to_time"),
                    expertWorkingTimeModel.getFromHour(),
                    expertWorkingTimeModel.getFromMin(),
                    expertWorkingTimeModel.getToHour(),
                    expertWorkingTimeModel.getToMin()) + "\n";

        tvWorkingTimesFromTo.setText(workingTimes);
    }

    private void m_init_pieChart(View rootView) {
        pieChartView = (PieChartView) rootView.findViewById(R.id.pieChartView);
        if (!m_isEmptyWorkingTime()) {
            pieChartView.addAllCalendarModel(mWorkingTimes);
            pieChartView.setNeedleTintColor(Color.BLACK);
            // Only today's page gets the needle, placed at the controller's current server time.
            if (mExpertWorkingTimeController.getTodayOfWeek() == mDayOfWeek) {
                Calendar serverTime = mExpertWorkingTimeController.getOnlineServerTime();
                pieChartView.setNeedle(serverTime);
            }
        } else
            pieChartView.setVisibility(View.GONE);
    }

    private void m_init_tvEmpty(View rootView) {
        tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);

        // Only ever made visible here; otherwise the visibility comes from the layout.
        if (m_isEmptyWorkingTime())
            tvEmpty.setVisibility(View.VISIBLE);
    }

    private void m_init_switchWorkingDay(View rootView) {
    }

    private boolean m_isEmptyWorkingTime() {
        return mWorkingTimes.size() == 0;
    }

    /**
     * @param dayOfWeek day of week index
     * @return timestamp in seconds of the next occurrence of $dayOfWeek
     */
    private String m_getDateTimestamp(int dayOfWeek) {
        Calendar calendar = mExpertWorkingTimeController.getOnlineServerTime();

        // Today's page keeps the current server time. Other days move forward, wrapping the week:
        // with today 2, day 6 is 4 days ahead, and day 0 gives -2 + 7 = 5.
        if (mExpertWorkingTimeController.getTodayOfWeek() != dayOfWeek) {
            calendar = mExpertWorkingTimeController.getOnlineServerTime();
            int diff = dayOfWeek - mExpertWorkingTimeController.getTodayOfWeek();

            if (diff < 0)
                diff += 7;

            calendar.add(Calendar.DAY_OF_MONTH, diff);
        }

        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    /**
     * @param dayOfWeek          day of week index of this page
     * @param title              title of the page in ViewPager
     * @param expert             who this expert is
     * @param expertWorkingTimes the expert working hours in that specific dayOfWeek
     * @return a new instance of {@link CalendarPageFragment}
     */
    public static CalendarPageFragment newInstance(int dayOfWeek, String title, User expert, ArrayList<ExpertWorkingTimeModel> expertWorkingTimes) {
        CalendarPageFragment fragment = new CalendarPageFragment();
        Bundle args = new Bundle();
        // Setting mTitle on the instance gives the page a title before onCreate has run, when the
        // pager's tabs may already read it.
        fragment.mTitle = title;
        args.putString(ARG_TITLE, title);
        args.putInt(ARG_DAY_OF_WEEK, dayOfWeek);
        args.putParcelableArrayList(ARG_EXPERT_WORKING_TIMES_PARCELABLE, expertWorkingTimes);
        args.putSerializable(ARG_EXPERT, expert);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Returns 0 until onCreate has copied the day from the arguments.
     */
    public int getDayOfWeek() {
        return mDayOfWeek;
    }
}
