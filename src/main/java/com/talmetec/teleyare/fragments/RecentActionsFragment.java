/*
 * Shows a feed of recent activity items in a paged list that grows in both directions. Older items
 * are fetched with the fixed timestamp LOAD_MORE_OLD_ACTIONS and appended at the bottom. Newer
 * items are fetched from mLastTimeStamp and inserted at the top. The first load starts when the
 * list is set up empty. Older pages follow when scrolling reaches the end, and newer items are
 * fetched on swipe refresh and on each resume after the first. Every successful response moves
 * mLastTimeStamp to the current server time in seconds. The loaded items, that timestamp and the
 * first-resume flag survive recreation through the saved state.
 */
package com.talmetec.teleyare.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.adapter.RecentActionsAdapter;
import com.talmetec.teleyare.classes.activitys.ActivityModel;
import com.talmetec.teleyare.classes.activitys.GetNewActivities;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.views.HidingViewEndlessScrollListener;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

/**
 * The type Recent actions fragment.
 */
public class RecentActionsFragment extends BaseSwipeRefreshFragment {
    /**
     * Used as the fromTimeStamp sentinel: a request sent with exactly 1 is treated as loading
     * older items and appends its results at the end, while any other timestamp inserts its
     * results at position 0.
     */
    private static final long LOAD_MORE_OLD_ACTIONS = 1;
    private static final String STATE_RECENT_ACTION_LIST = "STATE_RECENT_ACTION_LIST";
    private static final String STATE_LAST_TIME_STAMP = "STATE_LAST_TIME_STAMP";
    private static final String STATE_IS_FIRST_RESUME = "STATE_IS_FIRST_RESUME";

    private final int mActionType = 0;

    private ArrayList<ActivityModel> mRecentActions;
    private RecyclerView recyclerView;
    private TextView tvNoRecent;
    private Toolbar mToolbar;
    private RecentActionsAdapter mAdapter;
    /**
     * Starts at 1, equal to LOAD_MORE_OLD_ACTIONS. Until the first success, a request for new
     * actions is therefore handled like a load of older items, appending instead of prepending.
     */
    private long mLastTimeStamp =1;
    private boolean mIsFirstOnResume=true;
    private View loadingView;
    /**
     * Set once a network (non-cache) response has replaced a full page. After that, the
     * replacement branch in the success handler is skipped.
     */
    private boolean firstShow = false;
    /**
     * Page size sent with each request. It is also the item count that triggers the one-time
     * replacement of a cached page.
     */
    private static final int COUNT_OF_LIST = 30;

    private ExpertWorkingTimeController mExpertWorkingTimeController;

    /**
     * Returns a new instance of this fragment.
     */
    public static RecentActionsFragment newInstance(int sectionNumber) {
        RecentActionsFragment fragment = new RecentActionsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The controller is built from the server time held in G. It later supplies the server
        // time stored in mLastTimeStamp after each successful load.
        mExpertWorkingTimeController = new ExpertWorkingTimeController(Long.valueOf(G.serverTimeInMilliSecond));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_recent_actions, container, false);
        initLoadingView(rootView);
        // Saved state must be restored before the list is built, because the adapter is created
        // from mRecentActions. With restored items, the adapter is non-empty and no initial
        // request is sent.
        m_init_savedInstanceState(savedInstanceState);
        initSwipeRefreshLayout(rootView);
        m_init_tv_no_recent(rootView);
        m_init_recyclerView(rootView,container);

        return rootView;
    }
    @Override
    public void onResume() {
        super.onResume();
        // The first resume only clears the flag, because list setup already started a load. Later
        // resumes fetch new actions only when the footer loading view is GONE, meaning no request
        // is showing as running.
        if(!mIsFirstOnResume && mAdapter.getFooterLoadingView().getVisibility() == View.GONE)
            m_makeRequestFor_recentActions_forNewActions(null);
        else
            mIsFirstOnResume = false;
    }

    @Override
    protected void refreshContent() {
        // The empty-list text is cleared first, so an earlier failure message does not stay up
        // during the refresh.
        tvNoRecent.setText("");
        m_makeRequestFor_recentActions_forNewActions(new RecentActionListenerWebservice() {
            @Override
            public void onReceiveRecentActions(ArrayList<ActivityModel> recentActions) {
                if (getActivity()!=null)
                    Toast.makeText(getActivity(), mLanguage.getText("recent_action_updated"), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onFail() {
                // Called for both server errors and connection failures, since the shared request
                // method forwards both to onFail.
                tvNoRecent.setText(Language.getInstance(getContext()).getText("load_list_failed"));
                ViewManager.getInstance().showMessageErrorForTimeout(getView());
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter's items are saved, not mRecentActions, so pages loaded since creation are
        // kept too.
        outState.putParcelableArrayList(STATE_RECENT_ACTION_LIST,mAdapter.getItems());
        outState.putLong(STATE_LAST_TIME_STAMP,mLastTimeStamp);
        outState.putBoolean(STATE_IS_FIRST_RESUME,mIsFirstOnResume);
        super.onSaveInstanceState(outState);
    }

    private void initLoadingView(View view){
        loadingView = view.findViewById(R.id.loadingView);
    }
    /**
     * New instance recent actions fragment.
     *
     */
    public static RecentActionsFragment newInstance() {
        RecentActionsFragment fragment = new RecentActionsFragment();
        return fragment;
    }

    /**
     * Attach recent actions fragment.
     *
     * @param fm                   the fm
     * @param frameContentResId the frame content res id
     * @return the recent actions fragment
     */
    public static RecentActionsFragment attach(final FragmentManager fm, final int frameContentResId) {
        final String FRAGMENT_TAG = RecentActionsFragment.class.getSimpleName();
        RecentActionsFragment fragment = (RecentActionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            final FragmentTransaction ft = fm.beginTransaction();
            fragment = RecentActionsFragment.newInstance();
            ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        return fragment;
    }


    private void m_init_savedInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mRecentActions = savedInstanceState.getParcelableArrayList(STATE_RECENT_ACTION_LIST);
            mLastTimeStamp = savedInstanceState.getLong(STATE_LAST_TIME_STAMP);
            mIsFirstOnResume = savedInstanceState.getBoolean(STATE_IS_FIRST_RESUME);

        }
    }

    private void m_init_toolbar(View rootView) {
        // Uses the layout's own toolbar as the action bar when there is one. Otherwise it falls
        // back to the activity's toolbar without changing the action bar.
        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        if (mToolbar != null) {
            getBaseActivity().setSupportActionBar(mToolbar);
            getBaseActivity().getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getBaseActivity().getSupportActionBar().setDisplayShowHomeEnabled(true);
            getBaseActivity().getSupportActionBar().setDisplayShowTitleEnabled(false);
            getBaseActivity().getSupportActionBar().setDisplayUseLogoEnabled(false);
        } else {
            mToolbar = getBaseActivity().getToolbar();
        }
    }

    private void m_init_tv_no_recent(View rootView) {
        tvNoRecent = (TextView) rootView.findViewById(R.id.tvNoRecent);
    }


    private void m_init_recyclerView(View rootView, ViewGroup container) {

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter must be created here before the scroll listener and the count check below,
        // since both use mAdapter.
        recyclerView.setAdapter(m_getAdapter(recyclerView));
        recyclerView.setOnScrollListener(new HidingViewEndlessScrollListener(false, true, layoutManager, new HidingViewEndlessScrollListener.OnHidingScrollListener() {
            @Override
            public void onEndOfList() {
                // Reaching the end of the list asks for the next older page, skipping as many
                // items as the adapter already holds.
                m_makeRequestFor_recentActions();
            }

            @Override
            public void onShow() {
            }

            @Override
            public void onHide() {

            }
        }));

        // Only an empty list, which means nothing was restored from saved state, starts the first
        // load here.
        if (mAdapter.getCount() == 0)
            m_makeRequestFor_recentActions();
    }

    private void m_init_GiftMessagesForNewUser() {
        // The gift dialog is shown once: the new-user flag is cleared right after show(), so the
        // next call does nothing.
        if (Social.getInstance(getBaseActivity()).isNewRegisteredUser()) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(mLanguage.getText("credit_gift"));
            alertDialog.setMessage(mLanguage.getText("credit_gift_message"));
            alertDialog.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            alertDialog.show();
            Social.getInstance(getActivity()).setNewRegisteredUser(false);
        }
    }

    private void m_init_btnCategories(View rootView, final ViewGroup container) {
        rootView.findViewById(R.id.btnCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewManager.getInstance().startMainCategoryActivity(getBaseActivity());
            }
        });
    }


    private RecentActionsAdapter m_getAdapter(RecyclerView recyclerView) {
        mAdapter = new RecentActionsAdapter(recyclerView, getActivity(), mRecentActions);
        mAdapter.setAdapterListener(new RecentActionsAdapter.AdapterRecentActionModelListener() {
            @Override
            public void onItemClick(ActivityModel recentActionModel, ImageView imgExpertPhoto) {
                // Any destination containing "expert" opens that expert's profile. Only an exact
                // "answer" opens the answer screen, and other destinations are ignored.
                if (recentActionModel.getLinkDestination().contains("expert")) {
                    ExpertProfileActivity.startActivity((BaseActivity) getActivity(), imgExpertPhoto, recentActionModel.getExpertNumber());
                } else if (recentActionModel.getLinkDestination().equals("answer")) {
                    AnswerActivity.startActivityFromLink((BaseActivity) getActivity(), recentActionModel.getQuestionID());
                }
            }

            @Override
            public void onLoadMoreClick(View view) {

            }
        });
        return mAdapter;
    }

    private void m_makeRequestFor_recentActions(final long fromTimeStamp, final long skipItems, final View loadingView,final RecentActionListenerWebservice onRecentActionListener) {

        if (skipItems != 0) {
            String skipItemTemp = "/" + skipItems;
        }

        // The given loading view is shown here and hidden again in every callback. onResume relies
        // on its visibility to tell whether a request is running.
        loadingView.setVisibility(View.VISIBLE);

        GetNewActivities getNewActivities =new GetNewActivities(getContext());
        // The server gets the start timestamp, "0", the page size and the number of items to skip,
        // all as strings. For example, a second older page after 30 items sends "1", "0", "30",
        // "30".
        getNewActivities.sendRequest(""+fromTimeStamp ,"0",""+ COUNT_OF_LIST,""+skipItems);
        getNewActivities.setListener(new GetNewActivities.Listener() {
            @Override
            public void onSuccess(ArrayList<ActivityModel> model, boolean fromCache, boolean firstRequest) {
                if (tvNoRecent != null) {
                    tvNoRecent.setVisibility(View.GONE);
                }
                hideRefresh();

                if (model.size() == 0 && fromTimeStamp == LOAD_MORE_OLD_ACTIONS) {
                }
                // Server time in milliseconds divided by 1000 gives seconds. For example,
                // 1500000000123 ms becomes 1500000000, which the next request for new actions
                // sends as its start point.
                mLastTimeStamp = mExpertWorkingTimeController.getOnlineServerTime().getTime().getTime() / 1000;

                // A response flagged firstRequest is always added: at the end for older items, or
                // at the top for new ones.
                if (firstRequest){
                    if (LOAD_MORE_OLD_ACTIONS == fromTimeStamp) {
                        mAdapter.addAll(model);
                    } else {
                        mAdapter.addAll(0, model);
                    }
                    if (onRecentActionListener!=null)
                        onRecentActionListener.onReceiveRecentActions(model);
                } else if (mAdapter.getCount()  == COUNT_OF_LIST && !firstShow){
                    if(!fromCache) {
                        firstShow = true;
                        mAdapter.clear();
                        mAdapter.addAll(model);
                        if (onRecentActionListener!=null)
                            onRecentActionListener.onReceiveRecentActions(model);
                    }

                } else {
                    // Past the first response and the one-time replacement, only cached results
                    // are added. A non-cache response reaching this branch leaves the list
                    // unchanged.
                    if (fromCache){
                        if (LOAD_MORE_OLD_ACTIONS == fromTimeStamp) {
                            mAdapter.addAll(model);
                        } else {
                            mAdapter.addAll(0, model);
                        }
                        if (onRecentActionListener != null)
                            onRecentActionListener.onReceiveRecentActions(model);
                    }
                }

                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                hideRefresh();
                loadingView.setVisibility(View.GONE);
                if(onRecentActionListener!=null)
                    onRecentActionListener.onFail();

            }

            @Override
            public void onFail(Exception e) {
                hideRefresh();
                loadingView.setVisibility(View.GONE);
                tvNoRecent.setText(Language.getInstance(getContext()).getText("load_list_failed"));
                // tvNoRecent stays visible only when getItemCount() returns exactly 1. Any other
                // count hides the failure text.
                if (mAdapter.getItemCount() - 1 != 0) {
                    tvNoRecent.setVisibility(View.GONE);
                }
                loadingView.setVisibility(View.GONE);
                if(onRecentActionListener!=null)
                    onRecentActionListener.onFail();
            }
        });
    }


    private void m_makeRequestFor_recentActions() {
        // Older items are fetched using the sentinel timestamp, skipping the current item count,
        // with the footer loading view and no listener.
        m_makeRequestFor_recentActions(LOAD_MORE_OLD_ACTIONS, mAdapter.getCount(), mAdapter.getFooterLoadingView(),null);

    }

    private void m_makeRequestFor_recentActions_forNewActions(RecentActionListenerWebservice onRecentActionListenerWebservice) {
        // Newer items are fetched from the last recorded server time with no skip, so they are
        // inserted at the top.
        m_makeRequestFor_recentActions(mLastTimeStamp, 0, mAdapter.getFooterLoadingView(),onRecentActionListenerWebservice);
    }

    @Override
    protected void showRefresh() {
        super.showRefresh();
        // While the refresh spinner runs, the list is hidden behind the full loading view.
        // hideRefresh reverses both.
        recyclerView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void hideRefresh() {
        super.hideRefresh();
        loadingView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Lets refreshContent react to the outcome of a request. onFail covers both server errors and
     * connection failures.
     */
    public interface RecentActionListenerWebservice {
        void onReceiveRecentActions(ArrayList<ActivityModel> recentActions);
        void onFail();
    }
}
