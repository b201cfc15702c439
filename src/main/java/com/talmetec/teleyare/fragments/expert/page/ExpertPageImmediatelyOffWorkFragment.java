/*
 * Shows a signed-in expert whether they are currently "off work" and lets them pick a new off
 * period from a spinner, send it to the server and see the updated state text. It also loads a
 * list of extra features into a RecyclerView, which swipe-to-refresh reloads, and opens a chosen
 * feature in an in-app browser with a bearer token. The constructor builds the spinner choices
 * from server time before any view exists. onCreateView then finds the views, restores which of
 * two panels was visible, and fills the state text from the expert passed in the arguments. Later
 * profile callbacks and submit results update the shared mExpert and the same text, buttons and
 * loading view.
 */
package com.talmetec.teleyare.fragments.expert.page;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.adapter.FeaturesAdapter;
import com.talmetec.teleyare.classes.GetOtherFeather;
import com.talmetec.teleyare.classes.expert.ExpertImmediatelyOffWork;
import com.talmetec.teleyare.components.ShowCaseView.CaseModel;
import com.talmetec.teleyare.components.ShowCaseView.ShowCaseView;
import com.talmetec.teleyare.fragments.BaseSwipeRefreshFragment;
import com.talmetec.teleyare.helper.CircularLoadingView;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.FeaturesModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * As the expert profile listener, onReceiveUserProfile, onNotFoundExpert and onFail arrive from
 * the profile web service and drive the state panel and its buttons.
 */
public class ExpertPageImmediatelyOffWorkFragment extends BaseSwipeRefreshFragment implements ExpertProfileWebService.OnWebServiceExpertListener {
    /**
     * Argument key for the expert; onReceiveUserProfile writes the newest profile back under this
     * key, so a recreated fragment starts from it.
     */
    private static final String ARG_EXPERT = "ARG_EXPERT";
    /**
     * Saved-state key that records whether the change-state panel or the current-state panel was
     * showing.
     */
    private static final String STATE_IS_VISIBLE_CHANGING_LAYOUT = "isVisibleChangingStateLayout";
    private Spinner spinnerOff;
    private View loadingView1;
    private TextView tvOffImmediatelyStateText;
    private View btnChangeState;
    private View btnChangePhoneNumber;
    private View btnSubmit;
    private View lyYourState;
    private View lyImmediatelyOffExpert;
    private User mExpert;
    /**
     * Read from saved state before the two panels are found; true shows the change panel and hides
     * the state panel, and false does the reverse.
     */
    private boolean mIsVisibleOffImmediatelyExpert;
    /**
     * Built once in the constructor, so its day timestamps are fixed at fragment creation time,
     * not when the spinner is opened.
     */
    private ArrayList<SpinnerItem> mImmediateOffList;
    private ExpertWorkingTimeController mExpertWorkingTimeController;
    private View mRootView;
    private RecyclerView listView;
    private CircularLoadingView featureLoading;
    /**
     * In-app browser address for changing the expert's phone number, opened with the same bearer
     * header as the feature pages.
     */
    private String CHANGE_EXPERT_PHONE = G.BASE_URL + "openUP?command=changeExpertPhone";
    /**
     * The controller must be created first, because m_getImmediateOffItems reads the online server
     * time through it.
     */
    public ExpertPageImmediatelyOffWorkFragment() {
        mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
        mImmediateOffList = m_getImmediateOffItems();
    }
    /**
     * Math.random() * 9999 gives 0 to just under 9999, so after the cast and +1 the id is between
     * 1 and 9999; it is appended to the usage IDs of the two single-target show-case helpers.
     */
    private int ShowCaseViewUsageID = (int) (Math.random() * 9999) + 1;
    private View lyRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on arguments being set, as newInstance does; the expert may still be null and is
        // then filled in later by onReceiveUserProfile.
        mExpert = (User) getArguments().getSerializable(ARG_EXPERT);
        mLanguage = Language.getInstance(getContext());

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_expert_immediately_off_work, container, false);
        mRootView = rootView;
        setHasOptionsMenu(true);
        lyRoot = rootView.findViewById(R.id.lyRoot);
        featureLoading = (CircularLoadingView) mRootView.findViewById(R.id.featureLoading);
        listView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Must run before the panel initialisers below, which read mIsVisibleOffImmediatelyExpert
        // to choose visibility.
        m_init_saveInstanceState(savedInstanceState);
        m_init_loadingView(rootView);
        initSwipeRefreshLayout(mRootView);
        // Starts the feature request; featureLoading stays visible until one of its callbacks
        // hides it.
        getOtherFeathers();
        m_init_spinnerImmediateOff(rootView);
        m_init_btnSubmit(rootView);
        m_init_btnCancel(rootView);
        m_init_lyImmediatelyOffExpert(rootView);
        m_init_lyYourState(rootView);
        m_init_btnChangeState(rootView);
        initiateChangePhone(rootView);
        m_init_tvOffImmediatelyStateText(rootView);

        // Views now exist, so onReceiveUserProfile takes its non-null branch and fills the state
        // text and enables the buttons.
        if (mExpert != null) onReceiveUserProfile(mExpert);

        return rootView;
    }

    /**
     * Each of the three outcomes stops the swipe indicator and hides featureLoading; only success
     * makes the list visible and gives it an adapter.
     */
    private void getOtherFeathers() {

        new GetOtherFeather(getActivity()).sendRequest(new GetOtherFeather.Listener() {
            @Override
            public void onFail(Throwable t) {
                mSwipeRefreshLayout.setRefreshing(false);
                hideRefresh();
                featureLoading.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                mSwipeRefreshLayout.setRefreshing(false);
                hideRefresh();
                featureLoading.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ArrayList<FeaturesModel> features) {
                mSwipeRefreshLayout.setRefreshing(false);
                hideRefresh();
                featureLoading.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                initAdapter(features);
            }
        });
    }


    /**
     * A new adapter replaces the old one on each refresh; a click passes the item's title key and
     * URL on to the in-app browser.
     */
    private void initAdapter(ArrayList<FeaturesModel> featuresModels) {
        FeaturesAdapter adapter = new FeaturesAdapter(featuresModels, getActivity());
        adapter.setmListener(new FeaturesAdapter.Listener() {
            @Override
            public void onClickFeature(String url, String title) {
                openUrl(title, url);
            }
        });
        listView.setAdapter(adapter);
    }

    private void openUrl(String title, String url) {
        openBrowser(title, url);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels, boolean isVisiting) {
        // Scales the whole layout by the page offset, so 0 shrinks it to nothing and 1 shows it at
        // full size.
        lyRoot.setScaleX(positionOffset);
        lyRoot.setScaleY(positionOffset);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Home finishes the whole host activity, then control still falls through to the
        // superclass handler.
        switch (id) {
            case android.R.id.home:
                getActivity().finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Assumes onCreateView has run, since lyImmediatelyOffExpert is only found there.
        outState.putBoolean(STATE_IS_VISIBLE_CHANGING_LAYOUT, lyImmediatelyOffExpert.getVisibility() == View.VISIBLE);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onReceiveUserProfile(User expertProfile) {
        mExpert = expertProfile;
        // Keeps the arguments in step with the latest profile so recreation does not fall back to
        // a stale expert.
        getArguments().putSerializable(ARG_EXPERT, expertProfile);
        // btnChangeState is null until onCreateView runs; before that only the profile is stored
        // and the text is filled once the views exist.
        if (btnChangeState != null) {
            m_init_tvOffImmediatelyStateText(mExpert);
            btnChangeState.setEnabled(true);
            btnChangePhoneNumber.setEnabled(true);
            loadingView1.setVisibility(View.GONE);
        }

        m_init_showCaseView();
    }

    private void m_init_showCaseView() {
        // The tutorial targets tabs in the parent fragment's tab layout; without a parent fragment
        // there is nothing to point at.
        if (getParentFragment() == null) return;
        try {
            TabLayout tabs = (TabLayout) getParentFragment().getView().findViewById(R.id.tab_layout);
            ViewGroup tabStrip = (ViewGroup) tabs.getChildAt(0);
            ArrayList<CaseModel> caseModels = new ArrayList<>();
            // Five steps, one per tab strip child 0 to 4, each with its own "ExpertTab-n" usage ID
            // and translated title and description.
            caseModels.add(new CaseModel(mLanguage.getText("immediately_off"), mLanguage.getText("show_case_select_state_description"), "ExpertTab-0", tabStrip.getChildAt(0)));
            caseModels.add(new CaseModel(mLanguage.getText("calendar"), mLanguage.getText("show_case_calendar_description"), "ExpertTab-1", tabStrip.getChildAt(1)));
            caseModels.add(new CaseModel(mLanguage.getText("calls_to_expert"), mLanguage.getText("show_calls_to_expert_state_description"), "ExpertTab-2", tabStrip.getChildAt(2)));
            caseModels.add(new CaseModel(mLanguage.getText("callback"), mLanguage.getText("show_case_callback_description"), "ExpertTab-3", tabStrip.getChildAt(3)));
            caseModels.add(new CaseModel(mLanguage.getText("transaction"), mLanguage.getText("show_case_account_turnover_description"), "ExpertTab-4", tabStrip.getChildAt(4)));
            new ShowCaseView.Builder(getActivity())
                    .setRetryMode(false)
                    .show(caseModels);

        } catch (Exception e) {}


    }

    @Override
    public void onNotFoundExpert() {
        // A suspended expert keeps both buttons disabled and sees the "you_are_suspend" text in
        // place of a state.
        if (btnChangeState != null) {
            btnChangeState.setEnabled(false);
            loadingView1.setVisibility(View.GONE);
            tvOffImmediatelyStateText.setText(mLanguage.getText("you_are_suspend"));
        }
        if (btnChangePhoneNumber != null) {
            btnChangePhoneNumber.setEnabled(false);
        }
    }

    @Override
    public void onFail(Exception e) {
        // The timeout message is anchored on the change-state button.
        ViewManager.getInstance().showMessageErrorForTimeout(btnChangeState);
    }

    private void openBrowser(String title, String url) {

        // The bearer token from Social is passed as a header so the opened page is requested with
        // the user's session.
        Map<String, String> token = new HashMap<>();
        token.put("Authorization", "Bearer " + Social.getInstance(getActivity()).getToken());
        // The title argument is a language key, resolved through mLanguage before it becomes the
        // browser's default title.
        new FinestWebView.Builder(getActivity()).theme(R.style.FinestWebViewTheme)
                .titleDefault(mLanguage.getText(title))
                .token(token)
                .showUrl(true)
                .statusBarColorRes(R.color.colorPrimaryDark)
                .toolbarColorRes(R.color.colorPrimary)
                .titleColorRes(R.color.finestWhite)
                .urlColorRes(R.color.white)
                .iconDefaultColorRes(R.color.finestWhite)
                .webViewSupportZoom(true)
                .webViewDisplayZoomControls(true)
                .progressBarColorRes(R.color.finestWhite)
                .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                .showSwipeRefreshLayout(true)
                .swipeRefreshColorRes(R.color.colorPrimaryDark)
                .menuSelector(R.drawable.selector_light_theme)
                .menuTextGravity(Gravity.CENTER)
                .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                .menuTextPaddingRightRes(R.dimen.defaultMenuTextPaddingLeft)
                .dividerHeight(0)
                .gradientDivider(false)
                .setCustomAnimations(R.anim.slide_up, R.anim.hold, R.anim.hold, R.anim.slide_down)
                .show(url);
    }

    /**
     * With no saved state the flag keeps its default false, so the current-state panel is the one
     * shown.
     */
    private void m_init_saveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mIsVisibleOffImmediatelyExpert = savedInstanceState.getBoolean(STATE_IS_VISIBLE_CHANGING_LAYOUT);
        }
    }

    private void m_init_btnSubmit(View rootView) {
        btnSubmit = rootView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The value sent is the selected item's seconds; the "off_no" entry sends 0.
                SpinnerItem spinnerItem = (SpinnerItem) spinnerOff.getSelectedItem();
                // The UUID comes from the signed-in user held by Social, not from mExpert.
                String expertUUID = Social.getInstance(((getBaseActivity()))).getUserUuid();
                m_makeRequestForOffWorkingDay(expertUUID, spinnerItem.dateInSecond);
            }
        });
    }

    private void m_init_btnCancel(View rootView) {
        View btnCancel = rootView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only swaps the panels back; no request is sent and the spinner keeps its
                // choice.
                lyYourState.setVisibility(View.VISIBLE);
                lyImmediatelyOffExpert.setVisibility(View.GONE);
            }
        });
    }

    private void m_init_spinnerImmediateOff(View rootView) {
        spinnerOff = (Spinner) rootView.findViewById(R.id.spinnerOffMode);
        // ArrayAdapter shows each item's toString, which is the translated title of its key.
        spinnerOff.setAdapter(new ArrayAdapter(getBaseActivity(), android.R.layout.simple_dropdown_item_1line, mImmediateOffList));
    }

    private void m_init_loadingView(View rootView) {
        loadingView1 = rootView.findViewById(R.id.loadingView1);
    }

    private void m_init_btnChangeState(View rootView) {
        btnChangeState = rootView.findViewById(R.id.btnChangeState);
        btnChangeState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the spinner panel and hides the state text; cancel and a submit result
                // switch back.
                lyImmediatelyOffExpert.setVisibility(View.VISIBLE);
                lyYourState.setVisibility(View.GONE);
            }
        });
    }

    private void initiateChangePhone(View rootView) {
        btnChangePhoneNumber = rootView.findViewById(R.id.btnChangePhoneNumber);
        btnChangePhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Does nothing once the fragment is detached, because the browser and token lookup
                // need an activity.
                if (getActivity() == null) return;
                openBrowser(mLanguage.getText("change_phone"), CHANGE_EXPERT_PHONE);
                Map<String, String> token = new HashMap<>();
                token.put("Authorization", "Bearer " + Social.getInstance(getActivity()).getToken());

            }
        });
    }

    private void m_init_lyImmediatelyOffExpert(View rootView) {
        lyImmediatelyOffExpert = rootView.findViewById(R.id.lyOffImmediatelyExpert);
        // This panel and lyYourState always get opposite visibility from the same flag.
        lyImmediatelyOffExpert.setVisibility(mIsVisibleOffImmediatelyExpert ? View.VISIBLE : View.GONE);
    }

    private void m_init_lyYourState(View rootView) {
        lyYourState = rootView.findViewById(R.id.lyYourState);
        lyYourState.setVisibility(mIsVisibleOffImmediatelyExpert ? View.GONE : View.VISIBLE);
    }

    private void m_init_tvOffImmediatelyStateText(View rootView) {
        tvOffImmediatelyStateText = (TextView) rootView.findViewById(R.id.tvOffImmediatelyStateText);
    }

    private void m_init_tvOffImmediatelyStateText(User expert) {

        // Returns without touching the text when the fragment has no context, such as after it is
        // detached.
        if (getContext() == null || getContext().getResources() == null)
            return;

        // The stored value is in seconds; multiplying by 1000L keeps the math in long so large
        // values do not overflow.
        long offTimestamp = expert.getImmediatelyOffWorkInSecond() * 1000L;
        String state;
        Date date = new Date(offTimestamp);
        date = mExpertWorkingTimeController.getImmediatelyOffWorkOfExpert(expert);

        // Any time not after now means not off: an expert set to the "off_no" entry has 0, and 0
        // ms is always in the past.
        if (offTimestamp <= (new Date()).getTime()) { // Not off
            state = mLanguage.getText("off_no");
            tvOffImmediatelyStateText.setTextColor(getContext().getResources().getColor(R.color.colorPrimary));
        } else if (offTimestamp >= 9999999999000l) { // Next notice
            state = mLanguage.getText("off_next_notice");
            tvOffImmediatelyStateText.setTextColor(getContext().getResources().getColor(R.color.red));
        } else { // Off
            // The format string takes one placeholder, filled with the date that the controller
            // works out for this expert.
            String stateStringResource = mLanguage.getText("format_expert_state");
            String dateAsString = Helper.getStringDate(date);
            state = String.format(stateStringResource, dateAsString);
            tvOffImmediatelyStateText.setTextColor(getContext().getResources().getColor(R.color.red));
        }

        tvOffImmediatelyStateText.setText(state);
    }

    /**
     * Order sets the spinner order; index 0, "off_no", is the default selection.
     */
    private ArrayList<SpinnerItem> m_getImmediateOffItems() {
        ArrayList<SpinnerItem> rt = new ArrayList<>();
        rt.add(new SpinnerItem(0, "off_no"));
        rt.add(new SpinnerItem(m_getTimestampOfNowPlusDayOf(1), "off_one_day"));
        rt.add(new SpinnerItem(m_getTimestampOfNowPlusDayOf(2), "off_tow_day"));
        rt.add(new SpinnerItem(m_getTimestampOfNowPlusDayOf(7), "off_one_week"));
        rt.add(new SpinnerItem(m_getTimestampOfNowPlusDayOf(99999), "off_next_notice"));
        return rt;
    }

    /**
     * Submit stays disabled and the loading view visible until one of the three callbacks
     * re-enables it.
     */
    public void m_makeRequestForOffWorkingDay(String expertUUID, long offWorkingDayTimestamp) {
        btnSubmit.setEnabled(false);
        loadingView1.setVisibility(View.VISIBLE);
        ExpertImmediatelyOffWork expertImmediatelyOffWork = new ExpertImmediatelyOffWork(getActivity());
        expertImmediatelyOffWork.sendRequest(expertUUID, offWorkingDayTimestamp, new ExpertImmediatelyOffWork.Listener() {
            @Override
            public void onSuccess() {
                btnSubmit.setEnabled(true);
                lyImmediatelyOffExpert.setVisibility(View.GONE);
                lyYourState.setVisibility(View.VISIBLE);
                loadingView1.setVisibility(View.GONE);
                // Updates the local expert with the submitted seconds so the state text refreshes
                // without fetching the profile again.
                mExpert.setImmediatelyOffWorkTimestamp(offWorkingDayTimestamp);
                ViewManager.getInstance().showSuccessSubmit((BaseActivity) getActivity());
                m_init_tvOffImmediatelyStateText(mExpert);
            }

            @Override
            public void onError(String error) {
                btnSubmit.setEnabled(true);
                loadingView1.setVisibility(View.GONE);
                // The server's error string is used as a language key for the snackbar text, and
                // the change panel stays open so the user can retry.
                ViewManager.getInstance().showSnack(btnSubmit, mLanguage.getText(error));
            }

            @Override
            public void onFail(Throwable t) {
                // Unlike onError, a failure also switches back to the state panel before showing
                // the timeout message.
                btnSubmit.setEnabled(true);
                loadingView1.setVisibility(View.GONE);
                lyImmediatelyOffExpert.setVisibility(View.GONE);
                lyYourState.setVisibility(View.VISIBLE);

                ViewManager.getInstance().showMessageErrorForTimeout(getView());
            }
        });
    }

    // Timestamp in seconds of 08:00 server time, dayCount days ahead; very large counts mean "until next notice".
    private long m_getTimestampOfNowPlusDayOf(int dayCount) {
        long rt = 0l;

        // Any count of 9999 or more, such as the 99999 spinner entry, becomes the fixed "next
        // notice" value in seconds.
        if (dayCount >= 9999) {
            rt = 9999999999l;
        } else {

            // Example: with dayCount 2, the server calendar moves two days ahead, hour and minute
            // are set to 08:00, and the epoch milliseconds divided by 1000 give seconds; seconds
            // and milliseconds keep the values read from the server time.
            Calendar calendar = mExpertWorkingTimeController.getOnlineServerTime();
            calendar.add(Calendar.DATE, dayCount);
            calendar.set(Calendar.HOUR_OF_DAY, 8);
            calendar.set(Calendar.MINUTE, 0);
            rt = calendar.getTime().getTime() / 1000;
        }


        return rt;
    }


    public static ExpertPageImmediatelyOffWorkFragment newInstance(String sectionName, User expert) {

        // The section name is stored both in mTitle and in the arguments, where the base fragment
        // reads it under its own key.
        ExpertPageImmediatelyOffWorkFragment fragment = new ExpertPageImmediatelyOffWorkFragment();
        fragment.mTitle = sectionName;
        Bundle args = new Bundle();
        args.putString("BaseFragment:title", sectionName);
        args.putSerializable(ARG_EXPERT, expert);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void refreshContent() {
        // Swipe-to-refresh only reloads the feature list; the expert's profile and state text are
        // not fetched again.
        getOtherFeathers();
    }

    /**
     * Single-step tutorial on the change-state button; the random suffix gives each fragment
     * instance its own usage ID.
     */
    private void initBtnChangeStatusShowCase(int ShowCaseViewUsageID) {
        new ShowCaseView.Builder(getActivity())
                .setTitle(mLanguage.getText("change_state"))
                .setDescription(mLanguage.getText("show_case_change_state_description"))
                .setTarget(btnChangeState)
                .setUsageID("btnChangeState-" + ShowCaseViewUsageID)
                .show();
    }

    /**
     * Single-step tutorial on the off-mode spinner, with a usage ID built the same way as for the
     * change-state button.
     */
    private void initSpinnerOffShowCase(int ShowCaseViewUsageID) {
        new ShowCaseView.Builder(getActivity())
                .setTitle(mLanguage.getText("select_state"))
                .setDescription(mLanguage.getText("show_case_select_state_description"))
                .setTarget(spinnerOff)
                .setUsageID("spinnerOff-" + ShowCaseViewUsageID)
                .show();
    }

    /**
     * An inner class because toString needs the fragment's mLanguage to translate titleKey.
     */
    public class SpinnerItem {
        public long dateInSecond;
        public String titleKey;

        /**
         * The first argument is stored unchanged in dateInSecond; every caller in this class
         * passes seconds or 0.
         */
        public SpinnerItem(long dateInMilliSecond, String titleKey) {
            this.dateInSecond = dateInMilliSecond;
            this.titleKey = titleKey;
        }


        @Override
        public String toString() {
            return mLanguage.getText(titleKey);
        }
    }

}
