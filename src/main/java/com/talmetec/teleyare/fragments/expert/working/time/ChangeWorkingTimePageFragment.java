/*
 * Shows a 24-hour TimePicker for one end of a working time, the start or the end as chosen by a
 * flag. newInstance stores the hour, minute, flag and title in the arguments, and onCreate reads
 * them back. The picker starts at those values, and each change is reported to the listener
 * together with the flag.
 */
package com.talmetec.teleyare.fragments.expert.working.time;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.BaseFragment;

public class ChangeWorkingTimePageFragment extends BaseFragment {
    private static final String ARG_HOUR = "ARG_HOUR";
    private static final String ARG_MIN = "ARG_MIN";
    private static final String ARG_IS_FROM = "ARG_IS_FROM";
    private int mHour;
    private int mMin;
    private boolean mIsFrom;

    /**
     * NONE is a no-op default, so changes can be reported before a listener is set.
     */
    public interface OnChangeWorkingTimePageFragmentListener {
        void onChangeWorkingTime(int hour, int min, boolean isFrom);

        OnChangeWorkingTimePageFragmentListener NONE = new OnChangeWorkingTimePageFragmentListener() {
            @Override
            public void onChangeWorkingTime(int hour, int min, boolean isFrom) {
            }
        };

    }
    private OnChangeWorkingTimePageFragmentListener mListener = OnChangeWorkingTimePageFragmentListener.NONE;

    private TimePicker timerPicker;

    public ChangeWorkingTimePageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mHour = getArguments().getInt(ARG_HOUR);
        this.mMin = getArguments().getInt(ARG_MIN);
        this.mIsFrom = getArguments().getBoolean(ARG_IS_FROM);
        // The title is read back from the arguments because a field set in newInstance is lost
        // when the system re-creates the fragment; the key must match the one used in newInstance.
        this.mTitle = getArguments().getString("BaseFragment:title");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_working_time_page, container, false);
        m_init_timerPicker(view);
        return view;
    }

    public void setOnChangeWorkingTimePageFragmentListener(OnChangeWorkingTimePageFragmentListener listener) {
        this.mListener = listener;
    }

    public static ChangeWorkingTimePageFragment newInstance(String title, int hour, int min, boolean isFrom) {
        ChangeWorkingTimePageFragment fragment = new ChangeWorkingTimePageFragment();
        Bundle args = new Bundle();
        fragment.mTitle = title;
        args.putInt(ARG_HOUR, hour);
        args.putInt(ARG_MIN, min);
        args.putString("BaseFragment:title", title);
        args.putBoolean(ARG_IS_FROM, isFrom);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Pager scrolling has no effect on this page.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, boolean isGoingToRightPage) {
        // ignore
    }

    protected void m_init_timerPicker(View view) {
        timerPicker = (TimePicker) view.findViewById(R.id.timePicker);

        timerPicker.setIs24HourView(true);
        // The initial values are set before the listener is attached, so they are not reported as
        // changes.
        timerPicker.setCurrentHour(mHour);
        timerPicker.setCurrentMinute(mMin);
        timerPicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hour, int minute) {
                // The from flag lets one listener tell which end of the working time changed.
                mListener.onChangeWorkingTime(view.getCurrentHour(), view.getCurrentMinute(), mIsFrom);
            }
        });
    }




}
