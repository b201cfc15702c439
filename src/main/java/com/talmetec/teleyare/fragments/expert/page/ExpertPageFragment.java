/*
 * Shows the signed-in user's expert page: it fetches that user's expert profile, then fills a
 * tabbed ViewPager of child pages and passes the profile to each child that listens for it. A
 * profile request runs from onCreateView and again on each onResume. A reply builds a new pager
 * adapter and tabs, while a failure hides the tabs, tells listening children and shows a retry
 * button. A support button runs network, recent-request, maintenance and guest checks before it
 * confirms and sends a call request, whose send time in mNow blocks repeats for fifteen seconds.
 * The loaded profile survives recreation through the saved instance state.
 */
package com.talmetec.teleyare.fragments.expert.page;

import android.content.DialogInterface;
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
import android.widget.Button;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.fragments.TurnoverFragment;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.maintrance.Maintenance;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("FieldCanBeLocal")
public class ExpertPageFragment extends BaseFragment {
    private static final String ARG_EXPERT = "ARG_EXPERT";
    private static final String STATE_EXPERT = "STATE_EXPERT";
    /**
     * Length in milliseconds of the window after a call request during which another is refused;
     * 15000 ms is fifteen seconds.
     */
    protected static final long CALL_REQUEST_TIME = 15000;
    private CircleButton btnSupport;
    private TabLayout tabLayout;
    private SectionsPagerAdapter mViewPagerAdapter;
    private ViewPager mViewPager;
    private List<Fragment> mFragments;
    /**
     * Profile from the latest successful reply, or from saved state after recreation; it is handed
     * to the child pages when they are built fresh.
     */
    private User mExpert;
    private View rootView;
    /**
     * Counts how many times the tab layout has been set up; it goes up once for each successful
     * profile reply.
     */
    private int ShowCaseViewUsageID = 0;
    private View loadingView;
    private View tvMessage;
    private Button btnRetry;
    /**
     * Passed as the expert id in every call request sent from the support button.
     */
    private String mExpertSupport = "9ba2ea8c-e15c-11e6-8";
    private int mExpertSupportPrice = 0;
    /**
     * Wall-clock time in milliseconds of the last call request, or 0 if none has been sent;
     * m_isCallRequestAlreadySent compares against it.
     */
    protected long mNow = 0L;
    /**
     * Never assigned in this class, so the call request always receives null as its category.
     */
    private String mCategoryId = null;
    /**
     * Index of the page the pager last settled on; onResume uses it to rebuild the activity title.
     */
    private int mCurrentFragmentPosition;
    private ExpertWorkingTimeController mExpertWorkingTimeController;

    public ExpertPageFragment() {
        // The controller is built from the server time held in G when the fragment is constructed.
        mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
    }

    public static ExpertPageFragment newInstance() {
        ExpertPageFragment fragment = new ExpertPageFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up in this order because the listeners set up below use them, and the
        // profile request at the end can reply into them.
        rootView = inflater.inflate(R.layout.fragment_expert_page, container, false);
        loadingView = rootView.findViewById(R.id.loadingView);
        m_init_saveInstanceState(savedInstanceState);
        m_init_viewPager(rootView);
        m_init_tvMessage(rootView);
        initBtnRetry(rootView);
        initBtnExpertSupport(rootView);

        // The profile is requested here on creation and again in onResume, so a first display
        // sends two requests.
        m_makeRequestForExpertInfo();

        return rootView;
    }

    private void initBtnExpertSupport(View rootView) {
        btnSupport = (CircleButton) rootView.findViewById(R.id.btnSupport);
        btnSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnSupportOnClick();
            }
        });
    }

    /**
     * Checks run in a fixed order: network, recent request, maintenance, then guest mode. Only a
     * signed-in user with network, outside maintenance and past the fifteen-second window reaches
     * the confirmation dialog.
     */
    private void btnSupportOnClick() {
        if (!isNetworkAvailable(getBaseActivity())) {
            ViewManager.getInstance().showMessage_notInternetAccessDialog(btnSupport, mLanguage.getText("call"));
        } else if (m_isCallRequestAlreadySent()) {
            ViewManager.getInstance().showMessage_callRequestAlreadySent(btnSupport);
        } else {
            Maintenance maintenance = new Maintenance(getActivity());
            if (maintenance.isCall()) {
                maintenance.showMaintenanceDialog();
            } else if (Social.getInstance(getActivity()).isGuestMode()) {
                // Guest users are sent to login instead of being allowed to request a call.
                LoginActivity.startActivity(getBaseActivity());
            } else {
                m_getCallRequestDialog();
            }
        }
    }

    private void m_getCallRequestDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(mLanguage.getText("title_expert_support"));
        alertDialog.setMessage(mLanguage.getText("message_expert_support"));
        alertDialog.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The request is sent before the dialog closes, so mNow is set at the moment the
                // user confirms.
                m_makeRequestForCall(rootView);
                alertDialog.enableLoading(true);
                alertDialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    private void m_makeRequestForCall(final View rootView) {
        // mNow is stamped before the request goes out, so the fifteen-second block starts on
        // confirmation whether or not the request later succeeds.
        mNow = new Date().getTime();
        CallRequestWebserviceOld callRequestWebservice = new CallRequestWebserviceOld(getActivity());
        callRequestWebservice.makeRequest(mExpertSupport, mCategoryId, new CallRequestWebserviceOld.OnCallRequestListener() {
            @Override
            public void onWebServiceErrorCreditIsNotEnough(String etExpertUuid, String message) {

            }

            @Override
            public void onWebServiceError(String expertUuid, final String resultType) {
                // Each callback checks for a null activity, because the reply may arrive after the
                // fragment has left its activity.
                if (getActivity() != null) {
                    Alert.with(getActivity())
                            .enableSwipeToDismiss()
                            .enableVibration()
                            .setDuration(5 * 1000)
                            .enableProgress(true)
                            .error(mLanguage.getText(resultType));
                }
            }

            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    Alert.with(getActivity())
                            .enableSwipeToDismiss()
                            .setBackgroundResource(com.talmetec.teleyare.R.drawable.ic_success)
                            .enableVibration()
                            .setDuration(9 * 1000)
                            .enableProgress(true)
                            .success(mLanguage.getText("connecting_to_expert"));
                }
            }

            @Override
            public void onFailRequest(Exception e) {
                if (getActivity() != null) {
                    Alert.with(getActivity())
                            .enableSwipeToDismiss()
                            .enableVibration()
                            .setDuration(5 * 1000)
                            .enableProgress(true)
                            .error(mLanguage.getText("connection_error_in_receiving_data"));
                }
            }
        });
        // This success notice appears as soon as the request is issued, before any callback
        // reports how it went.
        if (getActivity() != null) {
            Alert.with(getActivity())
                    .enableSwipeToDismiss()
                    .setBackgroundResource(com.talmetec.teleyare.R.drawable.ic_success)
                    .enableVibration()
                    .setDuration(9 * 1000)
                    .enableProgress(true)
                    .success(mLanguage.getText("call_request_sent"), mLanguage.getText("connecting_to_expert"));
        }
    }

    /**
     * Returns true while fewer than CALL_REQUEST_TIME ms have passed since mNow. Example: mNow
     * 1,000,000 and now 1,010,000 give 1,015,000 > 1,010,000, so true; at now 1,016,000 it is
     * false. With mNow still 0 the sum is 15000, far below current epoch time, so the first click
     * is never blocked.
     */
    private boolean m_isCallRequestAlreadySent() {
        boolean isCalledInThisTime;
        long now = new Date().getTime();
        if (mNow + CALL_REQUEST_TIME > now) {
            isCalledInThisTime = true;
        } else {
            isCalledInThisTime = false;
        }
        return isCalledInThisTime;
    }

    private void initBtnRetry(View rootView) {
        btnRetry = (Button) rootView.findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message and retry button are hidden and the spinner shown before a new
                // request, so the screen reflects the pending load.
                btnRetry.setVisibility(View.GONE);
                tvMessage.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                m_makeRequestForExpertInfo();
            }
        });
    }

    private void m_init_tvMessage(View rootView) {
        tvMessage = rootView.findViewById(R.id.tvMessage);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // mExpert may still be null here if no profile has arrived; m_init_saveInstanceState reads
        // the same key back.
        outState.putSerializable(STATE_EXPERT, mExpert);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mFragments stays null until the first profile reply builds the adapter, so the title is
        // only set once pages exist.
        if (mFragments != null) {
            getBaseActivity().setTitle(
                    mLanguage.getText("expert_page") + " - " +
                            mLanguage.getText(((BaseFragment) mFragments.get(mCurrentFragmentPosition)).getTitle()));
        }
        m_makeRequestForExpertInfo();
    }

    /**
     * Reuses any fragment already registered under the class's simple name and then starts no
     * transaction. Otherwise it adds or replaces into the container, depending on isAdd. commit
     * only schedules the transaction, so the returned fragment may not be attached yet.
     */
    public static ExpertPageFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        String FRAGMENT_TAG = ExpertPageFragment.class.getSimpleName();

        ExpertPageFragment fragment = (ExpertPageFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = newInstance();
            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }
            ft.commit();
        }
        return fragment;
    }

    public static ExpertPageFragment attach(FragmentManager fm, int frameContentResId) {
        // Defaults to replace, so the container's current fragment is swapped out.
        return attach(fm, frameContentResId, false);
    }

    private void m_makeRequestForExpertInfo() {
        // The profile requested is that of the signed-in user, not of an expert chosen elsewhere.
        String expertUuid = Social.getInstance(getActivity()).getUserUuid();
        ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(getActivity());
        expertProfileWebService.makeRequestForExpertProfileByUuid(expertUuid, new ExpertProfileWebService.OnWebServiceExpertListener() {
            @Override
            public void onReceiveUserProfile(User expert) {
                // The reply can arrive after the fragment has left its activity, when its child
                // fragment manager can no longer be used.
                if (getActivity() == null) return;
                // The adapter is built before the profile is forwarded, because
                // m_onReceiveUserProfile walks mFragments, which the adapter fills.
                mExpert = expert;
                initViewPagerAdapter();
                tabLayout.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                m_onReceiveUserProfile(expert);
                tvMessage.setVisibility(View.GONE);
            }

            @Override
            public void onNotFoundExpert() {
                // Only shows the message; the retry button stays as it was, so this path offers no
                // retry.
                tvMessage.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onFail(final Exception e) {
                // tabLayout and mFragments are only set after a successful reply, so both are
                // null-checked when the first request fails.
                if (tabLayout != null) {
                    tabLayout.setVisibility(View.GONE);
                }
                if (mFragments != null) {
                    for (Fragment fragment : mFragments) {
                        if (fragment instanceof ExpertProfileWebService.OnWebServiceExpertListener) {
                            ((ExpertProfileWebService.OnWebServiceExpertListener) fragment).onFail(e);
                        }
                    }
                }
                loadingView.setVisibility(View.GONE);
                tvMessage.setVisibility(View.VISIBLE);
                ((TextView) tvMessage).setText(mLanguage.getText("login_txt_try_later"));
                btnRetry.setVisibility(View.VISIBLE);
            }
        });
    }

    private void m_init_saveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mExpert = (User) savedInstanceState.getSerializable(STATE_EXPERT);
        }
    }

    /**
     * Forwards the profile only to child pages that implement the web service listener; other
     * pages are skipped, and nothing happens before the page list exists.
     */
    private void m_onReceiveUserProfile(User user) {
        if (mFragments != null) {
            for (Fragment fragment : mFragments) {
                if (fragment instanceof ExpertProfileWebService.OnWebServiceExpertListener) {
                    ((ExpertProfileWebService.OnWebServiceExpertListener) fragment).onReceiveUserProfile(user);
                }
            }
        }
    }

    private void m_init_viewPager(View rootView) {
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewPager);
        int LIMIT = 5;
        // A limit of 5 keeps up to five pages on each side of the current one alive, so the pages
        // built fresh stay in memory while the user swipes.
        mViewPager.setOffscreenPageLimit(LIMIT);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // An offset of 0 means the pager has settled exactly on a page, so only settled
                // positions are recorded.
                if (positionOffset == 0) {
                    mCurrentFragmentPosition = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                ((BaseFragment) mFragments.get(position)).onPageSelected(position);
                getBaseActivity().setTitle(mLanguage.getText("expert_page") + " - " + mLanguage.getText(((BaseFragment) mFragments.get(position)).getTitle()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initViewPagerAdapter() {
        // A new adapter, and so a fresh page lookup, is built on every successful profile reply.
        mViewPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        m_init_tabLayout(rootView, mViewPager);
    }

    private void m_init_tabLayout(View rootView, ViewPager viewPager) {
        tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
        if (ShowCaseViewUsageID > 1) {
        }
        ShowCaseViewUsageID++;
        // setupWithViewPager creates one tab per adapter page titled from getPageTitle, so tab i
        // matches mFragments.get(i).
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            final TabLayout.Tab tab = tabLayout.getTabAt(i);
            final Fragment fragment = mFragments.get(i);
            // The adapter title is cleared first, so a page of a type not listed below ends up
            // with no tab text.
            tab.setText((String) null);
            // Tab text is chosen by page type, not by position, and some keys differ from the
            // titles the pages were built with.
            if (fragment instanceof ExpertPageImmediatelyOffWorkFragment) {
                tab.setText(Language.getInstance(getContext()).getText("features"));
            } else if (fragment instanceof ExpertPageWorkingTimesFragment) {
                tab.setText(Language.getInstance(getContext()).getText("expert_working_time"));
            } else if (fragment instanceof ExpertPageCallbackListFragment) {
                tab.setText(Language.getInstance(getContext()).getText("reserved"));
            } else if (fragment instanceof ExpertPageCallLogFragment) {
                tab.setText(Language.getInstance(getContext()).getText("calls"));
            } else if (fragment instanceof TurnoverFragment) {
                tab.setText(Language.getInstance(getContext()).getText("transaction"));
            }
        }

        // Applied after every tab has its text.
        changeTabsFont(tabLayout);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
            // The page list is resolved in the constructor, before the pager asks for getCount or
            // getItem.
            m_init_mFragments(fm);

        }

        @Override
        public Fragment getItem(int position) {
            // Pages come from the shared list, so the same instances are returned each time rather
            // than new ones.
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages that are not BaseFragment get a null title.
            return mFragments.get(position) instanceof BaseFragment ? ((BaseFragment) mFragments.get(position)).getTitle() : null;
        }

        // Reuses fragments already held by the manager, otherwise builds the page list.
        private void m_init_mFragments(FragmentManager fm) {
            // When the child manager already holds fragments, that list is used as the pages
            // unchanged. A new list is built only when the manager holds none.
            mFragments = fm.getFragments();
            // A fresh list holds five pages in a fixed order that sets their tab order, each built
            // with the current mExpert, which may be null if no profile has arrived yet.
            if (mFragments == null || mFragments.isEmpty()) {
                mFragments = new ArrayList<>();
                mFragments.add(ExpertPageImmediatelyOffWorkFragment.newInstance(mLanguage.getText("features"), mExpert));
                mFragments.add(ExpertPageWorkingTimesFragment.newInstance(mLanguage.getText("calendar"), mExpert));
                mFragments.add(ExpertPageCallLogFragment.newInstance(mLanguage.getText("calls_to_expert"), mExpert));
                mFragments.add(ExpertPageCallbackListFragment.newInstance(mLanguage.getText("callback"), mExpert));
                mFragments.add(TurnoverFragment.newInstance(mLanguage.getText("account_turnover"), mExpert));
            }
        }
    }
}
