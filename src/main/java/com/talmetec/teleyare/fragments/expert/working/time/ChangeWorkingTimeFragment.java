/*
 * Edits or adds one weekly working-time slot for an expert and submits it to the server. onCreate
 * reads the expert, an optional existing slot and a weekday from the arguments. With no slot it
 * enters add mode with a new model; otherwise it edits a clone. Two child pages, "from" and "to",
 * report each picked time to a shared listener. That listener writes into
 * mNewExpertWorkingTimeModel and refreshes the summary text. On OK the old and new models go to
 * ExpertProfileWebService, and on success the expert's working times are replaced with the
 * server's answer and the outer listener is told.
 */
package com.talmetec.teleyare.fragments.expert.working.time;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ChangeWorkingTimeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ChangeWorkingTimeFragment extends BaseFragment {

    /**
     * Argument keys shared by newInstance, which writes them, and onCreate, which reads them.
     */
    private static final String ARG_EXPERT_WORKING_MODEL = "ARG_EXPERT_WORKING_MODEL";
    private static final String ARG_EXPERT = "ARG_EXPERT";
    private static final String ARG_DAY_OF_WEEK = "ARG_DAY_OF_WEEK";

    private User mExpert;
    /**
     * The model every edit is written to and the one checked by isValid before submit. In add mode
     * it is created fresh; otherwise it comes from cloning the old model.
     */
    private ExpertWorkingTimeModel mNewExpertWorkingTimeModel;
    /**
     * The slot passed in the arguments. It is null in add mode and is sent unchanged beside the
     * new model on submit.
     */
    private ExpertWorkingTimeModel mOldExpertWorkingTimeModel;
    private int mDayOfWeek;
    /**
     * Starts as NONE, so the success callback can be called even if no listener was ever set.
     */
    private ChangeWorkingTimeFragmentListener mListener = ChangeWorkingTimeFragmentListener.NONE;

    private ProgressDialog progressDialog;
    private TimePicker fromTimePicker;
    private TimePicker toTimePicker;
    private TextView tvWeekdayName;
    private TextView tvWorkingTime;
    private Button btnOK;
    private Button btnCancel;
    private Spinner spinner;
    private boolean mIsAddMode;

    private ViewPager mViewPager;
    private SectionsPagerAdapter mViewPagerAdapter;
    private List<Fragment> mFragments;
    private View loadingView;

    public interface ChangeWorkingTimeFragmentListener {
        ChangeWorkingTimeFragmentListener NONE = new ChangeWorkingTimeFragmentListener() {
            @Override
            public void onSuccessChangingWorkingTime(User expertThatChangedWorkingTimes) {

            }
        };
        void onSuccessChangingWorkingTime(User expertThatChangedWorkingTimes);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments that newInstance sets; getArguments() is used without a null
        // check.
        mOldExpertWorkingTimeModel = getArguments().getParcelable(ARG_EXPERT_WORKING_MODEL);
        mExpert = (User) getArguments().getSerializable(ARG_EXPERT);
        mDayOfWeek = getArguments().getInt(ARG_DAY_OF_WEEK);

        // A missing slot means add mode. The new model ends at 23:59 on the given weekday, and its
        // start keeps whatever ExpertWorkingTimeModel's constructor gives it.
        if (mOldExpertWorkingTimeModel == null) {
            mIsAddMode = true;
            mNewExpertWorkingTimeModel = new ExpertWorkingTimeModel();
            mNewExpertWorkingTimeModel.setToHour(23);
            mNewExpertWorkingTimeModel.setToMin(59);
            mNewExpertWorkingTimeModel.setDayOfWeek(mDayOfWeek);
        } else {
            mNewExpertWorkingTimeModel = mOldExpertWorkingTimeModel.clone();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_change_working_time, container, false);

        m_init_loadingView(rootView);

        m_init_btnOK(rootView);
        m_init_btnCancel(rootView);
        m_init_fromTimePicker(rootView);
        m_init_toTimePicker(rootView);

        m_init_tvWeekdayName(rootView);
        m_init_tvWorkingTime(rootView);

        m_init_viewPager(rootView);
        m_init_spinner(rootView);
        return rootView;
    }

    public void setOnChangeWorkingTimeFragmentListener(ChangeWorkingTimeFragmentListener listener) {
        mListener = listener;
    }

    private void m_init_loadingView(View rootView) {
        loadingView = rootView.findViewById(R.id.loadingView);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Only in add mode is the spinner filled with translated weekday names. Picking one sets the
     * model's day to that position and redraws the summary, so the list order must match weekday
     * numbering. The spinner is hidden in both modes.
     */
    private void m_init_spinner(View rootView) {
        spinner = rootView.findViewById(R.id.spinner);
        if (mIsAddMode) {
            final ArrayList<String> weekdayList = new ArrayList();
            for (String weekday_key : getResources().getStringArray(R.array.weekdayNames)) {
                weekdayList.add(mLanguage.getText(weekday_key));
            }
            spinner.setAdapter(new ArrayAdapter<String>(getBaseActivity(), android.R.layout.simple_spinner_dropdown_item, weekdayList));
            spinner.setVisibility(View.GONE);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    mNewExpertWorkingTimeModel.setDayOfWeek(spinner.getSelectedItemPosition());
                    m_fill_tvWorkingTime(mNewExpertWorkingTimeModel);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } else {
            spinner.setVisibility(View.GONE);
        }
    }

    private void m_init_btnOK(View rootView) {
        btnOK = rootView.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final ExpertWorkingTimeModel expertWorkingTimeModel = mNewExpertWorkingTimeModel;

                // The request is only sent when the new model passes isValid; otherwise a toast is
                // shown and nothing is submitted.
                if (expertWorkingTimeModel.isValid()) {
                    //submit the changed working time
                    btnOK.setEnabled(false);
                    loadingView.setVisibility(View.VISIBLE);
                    ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(getBaseActivity());
                    expertProfileWebService.makeRequestForChangeWorkingTimeOfExpert(mExpert, mOldExpertWorkingTimeModel, mNewExpertWorkingTimeModel, new ExpertProfileWebService.OnChangeWorkingTimeListener() {
                        @Override
                        public void onSuccess(String allWorkingTimesOfExpert) {
                            btnOK.setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            ViewManager.getInstance().showSuccessSubmit(getBaseActivity());
                            // The server's string of all working times replaces the expert's
                            // stored value before the listener receives the expert.
                            mExpert.setWorkingTimes(allWorkingTimesOfExpert);

                            mListener.onSuccessChangingWorkingTime(mExpert);
                        }

                        @Override
                        public void onFail(Exception e) {
                            btnOK.setEnabled(true);
                            loadingView.setVisibility(View.GONE);
                            ViewManager.getInstance().showMessageErrorForTimeout(btnOK);
                        }
                    });
                } else {
                    //show error msg
                    Toast.makeText(getContext(),
                            mLanguage.getText("invalid_working_time"),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void m_init_btnCancel(View rootView) {
        Button btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel leaves the screen by going back through the activity, and the edited
                // model is simply dropped.
                getBaseActivity().onBackPressed();
            }
        });
    }

    private void m_init_tvWorkingTime(View rootView) {
        tvWorkingTime = rootView.findViewById(R.id.tvWorkingTime);
        // The first summary shows the old slot when editing and the defaults when adding. Later
        // updates come from the page listener and always show the new model.
        if (mOldExpertWorkingTimeModel != null) {
            m_fill_tvWorkingTime(mOldExpertWorkingTimeModel);
        } else {
            m_fill_tvWorkingTime(mNewExpertWorkingTimeModel);
        }
    }

    private void m_fill_tvWorkingTime(ExpertWorkingTimeModel model) {
        // The translated format string takes four values in order: from hour, from minute, to hour
        // and to minute.
        String from_time_to_time = String.format(
                mLanguage.getText(this.getString(R.string.format_from_time_to_time)),
                model.getFromHour(),
                model.getFromMin(),
                model.getToHour(),
                model.getToMin()
        );
        final String[] weekdayNamesTexts = getResources().getStringArray(R.array.weekdayNames);
        // getDayOfWeek is used as an index into weekdayNames, so it must lie within that array's
        // range.
        String weekdayName = mLanguage.getText(weekdayNamesTexts[model.getDayOfWeek()]);
        tvWorkingTime.setText(weekdayName + " , " + from_time_to_time);
        // A background of 0 is fully transparent, so only a model that fails isValid gets the
        // error color.
        tvWorkingTime.setBackgroundColor(model.isValid() ? 0 : getResources().getColor(R.color.backgroundColorError));
    }

    private void m_init_toTimePicker(View rootView) {

    }

    private void m_init_fromTimePicker(View rootView) {
    }

    private void m_init_tvWeekdayName(View rootView) {
        tvWeekdayName = rootView.findViewById(R.id.tvWeekdayName);
        getBaseActivity().getResources().getStringArray(R.array.weekdayNames);
    }

    private void m_init_viewPager(View rootView) {
        mViewPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager = rootView.findViewById(R.id.viewPager);
        // A limit of 5 is above the two pages, so both time pages stay alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(5);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // attach the TabLayout with the ViewPager
        TabLayout tabLayout = rootView.findViewById(R.id.tab_layout);
        // The tabs are linked only when the layout has a TabLayout. Their labels come from
        // getPageTitle.
        if (tabLayout != null) {
            tabLayout.setupWithViewPager(mViewPager);
        }
    }

    /**
     * Builds a model from the two time pickers and rounds 23:56 through 23:59 up to 24:00. For
     * example, 23:57 becomes hour 24 and minute 0, while 23:55 stays as it is. Only the from and
     * to times are set here.
     */
    private ExpertWorkingTimeModel m_getExpertWorkingTime_fromUI() {
        ExpertWorkingTimeModel workingTime = new ExpertWorkingTimeModel();
        workingTime.setFromHour((byte) fromTimePicker.getCurrentHour().intValue());
        workingTime.setFromMin((byte) fromTimePicker.getCurrentMinute().intValue());
        if (workingTime.getFromHour() == 23 && workingTime.getFromMin() > 55) {
            workingTime.setFromHour((byte) 24);
            workingTime.setFromMin((byte) 0);
        }
        workingTime.setToHour((byte) toTimePicker.getCurrentHour().intValue());
        workingTime.setToMin((byte) toTimePicker.getCurrentMinute().intValue());
        if (workingTime.getToHour() == 23 && workingTime.getToMin() > 55) {
            workingTime.setToHour((byte) 24);
            workingTime.setToMin((byte) 0);
        }
        return workingTime;
    }

    public ChangeWorkingTimeFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ChangeWorkingTimeFragment.
     */
    public static ChangeWorkingTimeFragment newInstance(User expert, ExpertWorkingTimeModel expertWorkingTimeModel, int dayOfWeek) {
        ChangeWorkingTimeFragment fragment = new ChangeWorkingTimeFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_EXPERT_WORKING_MODEL, expertWorkingTimeModel);
        args.putSerializable(ARG_EXPERT, expert);
        args.putInt(ARG_DAY_OF_WEEK, dayOfWeek);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses a fragment already added under the class-name tag. In that case the given expert,
     * slot and day are ignored and the existing instance is returned. Otherwise it creates a new
     * one and replaces the container's content, and commit() only schedules that change.
     */
    public static ChangeWorkingTimeFragment attach(FragmentManager fm, int frameContentResId, User expert, ExpertWorkingTimeModel expertWorkingTimeModel, int dayOfWeek) {
        final String FRAGMENT_TAG = ChangeWorkingTimeFragment.class.getSimpleName();
        ChangeWorkingTimeFragment fragment = (ChangeWorkingTimeFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = ChangeWorkingTimeFragment.newInstance(expert, expertWorkingTimeModel, dayOfWeek);
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        return fragment;
    }

    /**
     * Pages the child fragments held in the outer mFragments list: index 0 is the "from" page and
     * index 1 is the "to" page.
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
            // Pages that are not BaseFragments get no title.
            return mFragments.get(position) instanceof BaseFragment ? ((BaseFragment) mFragments.get(position)).getTitle() : null;
        }

        private void m_init_mFragments(FragmentManager fm) {
            // Fragments already held by the child manager are reused as pages. Two new pages are
            // built only when this call returns null.
            mFragments = fm.getFragments();

            if (mFragments == null) {
                mFragments = new ArrayList<>();
                // The pages start from the old slot's times when editing and from the add-mode
                // defaults otherwise.
                ExpertWorkingTimeModel model = mOldExpertWorkingTimeModel != null ? mOldExpertWorkingTimeModel : mNewExpertWorkingTimeModel;
                mFragments.add(ChangeWorkingTimePageFragment.newInstance(
                        mLanguage.getText("from_time"),
                        model.getFromHour(),
                        model.getFromMin(),
                        true)
                );
                mFragments.add(ChangeWorkingTimePageFragment.newInstance(
                        mLanguage.getText("to_time"),
                        model.getToHour(),
                        model.getToMin(),
                        false)
                );
            }

            ChangeWorkingTimePageFragment.OnChangeWorkingTimePageFragmentListener changeWorkingTimeListener = new ChangeWorkingTimePageFragment.OnChangeWorkingTimePageFragmentListener() {
                @Override
                public void onChangeWorkingTime(int hour, int min, boolean isFrom) {
                    ExpertWorkingTimeModel model = mNewExpertWorkingTimeModel;
                    if (isFrom) {
                        model.setFromHour(hour);
                        model.setFromMin(min);
                    } else {
                        model.setToHour(hour);
                        model.setToMin(min);
                    }
                    m_fill_tvWorkingTime(model);
                }
            };
            // The listener is set again on every page, including reused ones, so that edits reach
            // mNewExpertWorkingTimeModel. The cast requires that every child fragment is a
            // ChangeWorkingTimePageFragment.
            for (Fragment fragment : mFragments) {
                ((ChangeWorkingTimePageFragment) fragment).setOnChangeWorkingTimePageFragmentListener(changeWorkingTimeListener);
            }
        }
    }
}
