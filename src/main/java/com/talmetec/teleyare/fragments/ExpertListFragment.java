/*
 * Shows a paged, scrollable list of experts for one category and lets the user filter it, open an
 * expert's profile or request a call. Each page is fetched from the "getExpertsBySearchParam"
 * endpoint with a WebserviceSearchFeatureModel whose page index is raised whenever the list is
 * scrolled to its end. Feature filters come back from SearchFeaturesActivity through
 * onActivityResult and are kept in mFeaturesList, which survives recreation through the saved
 * state. An ExpertWorkingTimeController is given the loaded experts and calls back while the
 * fragment is started, so rows redraw when an expert goes online or offline. The call button runs
 * a fixed chain of checks before a call request is sent.
 */
package com.talmetec.teleyare.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.CallWaitingActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.ExpertListActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.activities.SearchFeaturesActivity;
import com.talmetec.teleyare.adapter.ExpertListAdapter;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.models.srearch.freatures.SearchFeaturesModel;
import com.talmetec.teleyare.models.srearch.freatures.WebserviceSearchFeatureModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.ModuleWebservice;
import com.talmetec.teleyare.views.EndlessScrollListener;
import com.talmetec.teleyare.views.HidingViewEndlessScrollListener;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that loads experts page by page, keeps the current request model for paging, and acts
 * as the working-time controller's calendar listener.
 */
public class ExpertListFragment extends BaseSwipeRefreshFragment implements ExpertWorkingTimeController.CalendarListener {
    protected static final String CATEGORY_ID = "CATEGORY_ID";
    protected static final String ARG_CATEGORY_ID = "ARG_CATEGORY_ID";
    protected static final String ARG_WEB_SERVICE_SEARCH_FEATURES_MODEL = "ARG_WEB_SERVICE_SEARCH_FEATURES_MODEL";
    /**
     * Milliseconds after a call request during which another request is refused by
     * m_isCallRequestAlreadySent, here 15 seconds.
     */
    protected static final long CALL_REQUEST_TIME = 15000;
    protected static final String ARG_FEATURE = "ARG_FEATURE";

    private static final String STATE_FEATURE_LIST = "STATE_FEATURE_LIST";
    private static final String STATE_WEB_FEATURES_SERVICE_MODEL = "STATE_WEB_FEATURES_SERVICE_MODEL";
    private static final String STATE_PAGE_NUMBER = "STATE_PAGE_NUMBER ";
    private static final String STATE_IS_END_OF_EXPERT = "STATE_IS_END_OF_EXPERT";
    /**
     * Time in milliseconds of the last call request; 0 means none sent, and 0 + 15000 is far below
     * any current time, so no request is blocked.
     */
    protected long mNow = 0;
    /**
     * Page index last asked for by the scroll listener; reset to 0 by refreshContent and kept in
     * the saved state.
     */
    protected int mPageNumber = 0;
    protected ImageView imgClear;
    protected long mCategoryId = 0;
    protected ExpertWorkingTimeController mExpertWorkingTimeController;
    protected ExpertListAdapter mAdapter;
    protected View lyFilter;
    protected User mExpert;
    protected TextView tvEmpty;
    protected RecyclerView recyclerView;
    protected TextView tvFilter;
    protected View loadingView;
    protected long catId;
    public TextView tvExplainFooter;
    public View lyRootFooter;
    public View loadingViewFooter;
    private ArrayList<SearchFeaturesModel> mFeaturesList;
    private WebserviceSearchFeatureModel mWebserviceSearchFeatureModel;
    private EndlessScrollListener mEndlessListScroll;
    /**
     * Copied from the first expert of each batch added in m_reInitUi, and passed on to the search
     * screen and to the default static features.
     */
    private boolean mIsListAsTelefun;
    /**
     * Set from each page's size in makeRequest; while true, reaching the end of the list loads no
     * further page.
     */
    private boolean mIsEndOfExpertList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Restores the filter list, request model, page number and end flag; refreshContent later
        // clears the model and page number, so mFeaturesList is what decides the filter of the
        // reload.
        this.m_init_saveInstanceState(savedInstanceState);

        // Built from the server time so working-hour checks follow the server clock rather than
        // the device clock.
        mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
        mExpertWorkingTimeController.addOnCalendarListener(this);

        // Arguments must be set, as newInstance does, or this call throws.
        this.mTitle = this.getArguments().getString("BaseFragment:title");
        this.mCategoryId = this.getArguments().getLong(ARG_CATEGORY_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view lookups below must finish before refreshContent, which uses tvEmpty,
        // recyclerView, the adapter, the scroll listener and the footer views.
        View rootView = inflater.inflate(R.layout.fragment_expert_list, container, false);
        loadingView = rootView.findViewById(R.id.loadingView);
        this.initSwipeRefreshLayout(rootView);

        this.m_init_imgClear(rootView);
        tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
        lyFilter = rootView.findViewById(R.id.lyFilter);
        // Also creates the adapter and fills the footer fields that refreshContent needs.
        this.m_init_recyclerView(rootView);

        tvFilter = (TextView) rootView.findViewById(R.id.tvFilter);
        ((BaseActivity) (getActivity())).setTitle(this.mTitle);
        // Starts the first page load each time the view is created, using any filter restored in
        // onCreate.
        refreshContent();
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Applies a result only when the chosen features turn into a non-empty description;
        // otherwise the list and current filter stay as they are.
        if (resultCode == SearchFeaturesActivity.RESULT_FEATURES && data != null) {
            ArrayList<SearchFeaturesModel> _featuresList = data.getParcelableArrayListExtra("EXTRA_SEARCH_FEATURE_LIST");
            String stringFilter = SearchFeaturesModel.toString(getActivity(), _featuresList);
            if (stringFilter != null && !stringFilter.equals("")) {
                mFeaturesList = _featuresList;
                // Dropping the old model means paging cannot run on the previous filter until the
                // new request stores its own model.
                this.mWebserviceSearchFeatureModel = null;
                loadingView.setVisibility(View.VISIBLE);
                lyFilter.setVisibility(View.VISIBLE);
                // Resets the endless scroll state so the new, cleared list can trigger loading
                // again.
                this.mEndlessListScroll.reInit();
                lyRootFooter.setVisibility(View.GONE);
                tvFilter.setText(stringFilter);
                mAdapter.clear();
                // The adapter is cleared above because this overload only sends the request and
                // does not reset the list itself.
                refreshContent(_featuresList);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Resumes online and offline callbacks; removing first keeps a single registration.
        mExpertWorkingTimeController.removeCalendarListener(this);
        mExpertWorkingTimeController.addOnCalendarListener(this);
    }

    @Override
    public void onStop() {
        // Detaches before the superclass stop so no online or offline callback redraws the list
        // while it is not visible.
        mExpertWorkingTimeController.removeCalendarListener(this);
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Everything needed to rebuild the filter and paging position after the fragment is
        // recreated.
        outState.putParcelable(STATE_WEB_FEATURES_SERVICE_MODEL, this.mWebserviceSearchFeatureModel);
        outState.putParcelableArrayList(STATE_FEATURE_LIST, this.mFeaturesList);
        outState.putInt(STATE_PAGE_NUMBER, this.mPageNumber);
        outState.putBoolean(STATE_IS_END_OF_EXPERT, this.mIsEndOfExpertList);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_expert_list, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.action_search_features:
                // Passes the category, the current filter and the list type so the search screen
                // can start from the present choice.
                SearchFeaturesActivity.startActivityForResult(this, this.mCategoryId, this.mFeaturesList, this.mIsListAsTelefun, SearchFeaturesActivity.REQUEST_FEATURES);
                break;

            case R.id.action_clear_fliter:
                // Clearing the filter starts a new ExpertListActivity with the current intent's
                // extras, the same category and the feature flag set to false.
                Intent in = new Intent(getActivity(), ExpertListActivity.class);
                in.putExtras(getActivity().getIntent());
                in.putExtra(ARG_CATEGORY_ID, this.mCategoryId);
                in.putExtra(ARG_FEATURE, false);
                startActivity(in);
                break;
        }


        // Every item, handled or not, is also passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshContent() {
        this.hideTvEmpty();
        mWebserviceSearchFeatureModel = null;
        this.mPageNumber = 0;
        this.mAdapter.clear();
        this.mEndlessListScroll.reInit();
        this.lyRootFooter.setVisibility(View.GONE);
        WebserviceSearchFeatureModel featureModel;

        if (this.mFeaturesList == null) {
            this.m_makeRequestForExpertList_and_initMainLoadUIs(null);
        } else {
            featureModel = WebserviceSearchFeatureModel.from(getActivity(), this.mFeaturesList);
            this.m_makeRequestForExpertList_and_initMainLoadUIs(featureModel);
        }

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sends a request built from the given features without clearing the adapter or the page
     * number; callers must reset the list first.
     */
    public void refreshContent(ArrayList<SearchFeaturesModel> featuresList) {
        WebserviceSearchFeatureModel featureModel;
        featureModel = WebserviceSearchFeatureModel.from(getActivity(), featuresList);
        this.m_makeRequestForExpertList(featureModel);
    }

    @Override
    public void onOnlineExpert(User expert) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOfflineExpert(User expert) {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFloatingActionButtonClick(View view) {
    }

    protected void m_init_recyclerView(View rootView) {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        HidingViewEndlessScrollListener.OnHidingScrollListener onHidingScrollListener = new HidingViewEndlessScrollListener.OnHidingScrollListener() {

            @Override
            public void onEndOfList() {
                // Loads a further page only after a request has stored a model and the last page
                // was full. Example: stored page index 0 gives mPageNumber 1, the model is set to
                // page 1 and that same object is sent again.
                if (mWebserviceSearchFeatureModel != null && !mIsEndOfExpertList) {
                    mPageNumber = mWebserviceSearchFeatureModel.getPageIndex() + 1;
                    mWebserviceSearchFeatureModel.setPageIndex(mPageNumber);
                    ExpertListFragment.this.m_makeRequestForExpertList_and_initLoadMoreFooterUIs(mWebserviceSearchFeatureModel);
                }
            }

            @Override
            public void onShow() {

            }

            @Override
            public void onHide() {

            }
        };
        // Keeps the listener in a field so refreshContent and onActivityResult can call reInit on
        // it.
        this.mEndlessListScroll = new HidingViewEndlessScrollListener(false, true, layoutManager, onHidingScrollListener);
        recyclerView.setOnScrollListener(mEndlessListScroll);
        // m_getAdapter also fills lyRootFooter, tvExplainFooter and loadingViewFooter, which stay
        // null until this runs.
        recyclerView.setAdapter(this.m_getAdapter());
    }

    protected void m_init_imgClear(View rootView) {
        imgClear = (ImageView) rootView.findViewById(R.id.imgClear);
        imgClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the filter hides the filter bar and forgets both the feature list and
                // the request model, so refreshContent falls back to the default features.
                lyFilter.setVisibility(View.GONE);
                loadingView.setVisibility(View.VISIBLE);
                tvEmpty.setVisibility(View.GONE);
                mFeaturesList = null;
                mWebserviceSearchFeatureModel = null;
                refreshContent();
            }
        });
    }

    /**
     * Does nothing on a first creation, leaving every field at its declared default.
     */
    private void m_init_saveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mWebserviceSearchFeatureModel = savedInstanceState.getParcelable(STATE_WEB_FEATURES_SERVICE_MODEL);
            mFeaturesList = savedInstanceState.getParcelableArrayList(STATE_FEATURE_LIST);
            mPageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER);
            mIsEndOfExpertList = savedInstanceState.getBoolean(STATE_IS_END_OF_EXPERT);
        }
    }

    /**
     * Shows the "no experts" text for an empty result; the list view itself stays visible.
     */
    protected void initEmptyResults(boolean isEmpty) {
        if (isEmpty) {
            tvEmpty.setText(mLanguage.getText("not_any_experts"));
            tvEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    private void hideTvEmpty() {
        tvEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    /**
     * Used for a failed load: shows the failure text and hides the list, unlike initEmptyResults.
     */
    private void showTvEmpty() {
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(mLanguage.getText("load_list_failed"));
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Optionally drops experts who are not working, adds the rest to the adapter and updates the
     * empty state. The given list is changed in place.
     */
    protected void m_reInitUi(boolean justRepresentOnlineExpert, ArrayList<User> users) {
        if (justRepresentOnlineExpert) {
            for (int i = 0; i < users.size(); i++) {
                User expert = users.get(i);
                if (!mExpertWorkingTimeController.isExpertInWorking(expert)) {
                    users.remove(i);
                    // Steps back after a removal so the element shifted into index i is still
                    // checked. Example: for [A, B] with A removed at i = 0, B moves to index 0, i
                    // becomes -1 and the loop's increment checks B at 0.
                    i--;
                }
            }
        }
        if (users.size() > 0) {
            // The list type is taken from the first expert of the batch; an empty batch leaves the
            // previous value.
            this.mIsListAsTelefun = users.get(0).isTeleFun();
        }

        mAdapter.addAll(users);
        // Registers every expert now in the adapter, not just this batch, handing the controller a
        // separate list object.
        mExpertWorkingTimeController.registerExpertForOnlineOfflineStates(this.m_cloneOf(mAdapter.getItems()));
        hideRefresh();
        // The empty text depends on the adapter's total count, so an empty later page does not
        // hide experts already shown.
        initEmptyResults(mAdapter.getCount() == 0);
        loadingView.setVisibility(View.GONE);
    }

    protected void m_reInitUi(ArrayList<User> users) {
        this.m_reInitUi(false, users);
    }

    /**
     * Creates a new adapter each call and stores it in mAdapter, wiring row clicks to profile
     * opening and call handling.
     */
    protected ExpertListAdapter m_getAdapter() {
        this.mAdapter = new ExpertListAdapter(this.recyclerView, getActivity());
        mAdapter.setExpertListAdapterListener(new ExpertListAdapter.ExpertListAdapterListener() {
            @Override
            public void onSelectUser(User user, ImageView userPhoto, TextView tvExpertFullName) {
                onSelectExpert(user, userPhoto, tvExpertFullName);
            }

            @Override
            public void onSelectCall(User user) {
                // mRootView comes from the base fragment and is used as the snackbar host when a
                // call succeeds after the fragment has lost its activity.
                btnCallOnClick(user, mRootView);
            }

            @Override
            public void onLoadMoreClick(View view) {

            }

            @Override
            public void onDeleteExpertClick(int expertNumber) {

            }
        });

        // Footer views belong to the adapter's footer holder, so they are replaced whenever a new
        // adapter is made.
        this.lyRootFooter = mAdapter.getFooterViewHolder().rootView;
        this.tvExplainFooter = mAdapter.getFooterViewHolder().tvExplainFooter;
        this.loadingViewFooter = mAdapter.getFooterViewHolder().loadingView;
        return mAdapter;
    }

    /**
     * Shallow copy: a new list holding the same User objects.
     */
    protected ArrayList<User> m_cloneOf(ArrayList<User> users) {
        ArrayList<User> rtValue = new ArrayList<>();
        rtValue.addAll(users);
        return rtValue;
    }

    protected void onSelectExpert(User user, ImageView userPhoto, TextView tvExpertFullName) {
        // The expert number is passed as a string; the shared photo view is handed on to the
        // profile screen.
        ExpertProfileActivity.startActivity((BaseActivity) getActivity(), userPhoto, user.getExpertNumber() + "");
        Log.i("expert_code", user.getExpertNumber() + "");
    }





    /*******************************************************************************************************************
     * make Request
     *******************************************************************************************************************/

    protected void makeRequest(WebserviceSearchFeatureModel webserviceSearchFeatureModel) {
        // Shows the refresh indicator and requests one page; the callbacks below decide whether
        // more pages exist and which footer to show.
        this.hideTvEmpty();
        this.showRefresh();

        this.m_makeRequestFor_ExpertList(getActivity(), getView(), webserviceSearchFeatureModel, new ExpertListFragment.OnWebserviceUsersListener() {
            @Override
            public void onReceiveUsers(ArrayList<User> users) {
                hideRefresh();
                boolean isUsersCountMoreThanRequestedPageSize = users.size() > 30;
                // The end flag is false only when exactly 30 experts arrive. Example: 30 leaves
                // paging on, 12 ends it, and 31 also ends it.
                mIsEndOfExpertList = (users.size() >= 30 && !isUsersCountMoreThanRequestedPageSize) ? false : true;
                m_reInitUi(users);
                // The "no more experts" footer appears only for lists of at least 4 items that
                // reached the end; shorter lists show no footer.
                if (mAdapter.getCount() >= 4 && mIsEndOfExpertList) {
                    lyRootFooter.setVisibility(View.VISIBLE);
                    tvExplainFooter.setText(mLanguage.getText("no_more_expert"));
                    loadingViewFooter.setVisibility(View.GONE);
                } else {
                    lyRootFooter.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFail(Exception exception) {
                // A failed page hides both loaders and replaces the list with the failure text,
                // even when earlier pages are loaded.
                loadingView.setVisibility(View.GONE);
                hideRefresh(true);
                showTvEmpty();
            }
        });
    }



    /*******************************************************************************************************************
     * call requests
     *******************************************************************************************************************/

    public void btnCallOnClick(final User item, final View mRootView) {
        if (item != null) {
            if (!this.isNetworkAvailable(this.getBaseActivity())) {
                ViewManager.getInstance().showMessage_notInternetAccessDialog(tvEmpty, mLanguage.getText("call"));
            } else if (this.m_isCallRequestAlreadySent()) {
                ViewManager.getInstance().showMessage_callRequestAlreadySent(tvEmpty);
            } else if (mExpertWorkingTimeController.isExpertImmediatelyOff(item)) {
                ViewManager.getInstance().showMessage_expertIsImmediatelyOff(getBaseActivity(), item);
            } else if (!mExpertWorkingTimeController.isExpertInWorking(item)) {
                ViewManager.getInstance().showMessage_expertIsNotWorking(getBaseActivity(), item);
            } else if (Social.getInstance(getBaseActivity()).isGuestMode()) {
                LoginActivity.startActivity(getBaseActivity());
            } else if (item.getPrice() == 0 && item.getPricePerCall() == 0) {
                m_makeRequestForCall(item, mRootView);
            } else {
                this.m_getCallRequestDialog(item, mRootView);
            }
        }
    }

    private void m_getCallRequestDialog(final User item, final View mRootView) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getBaseActivity());
        alertDialog.setTitle(mLanguage.getText("user_dialog_title") + "");
        // Builds the estimated maximum call length from the user's credit and the expert's
        // per-minute price.
        String maximumLengthToCallToExpert = this.m_getMaximumLengthToCallToExpert(Social.getInstance(this.getBaseActivity()).getCredit(), item.getPrice());
        alertDialog.setMessage(mLanguage.getText("user_dialog_message") + "\n\n" + maximumLengthToCallToExpert);
        alertDialog.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                m_makeRequestForCall(item, mRootView);
                // The request is sent before the dialog is dismissed.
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

    /**
     * Minutes = credit / price, with a zero price treated as 1 and negative results clamped to 0.
     * Example: credit 50 at price 2 gives 25 minutes in the minute format; credit 150 at price 2
     * gives 75, shown as 1 hour 15 minutes.
     */
    private String m_getMaximumLengthToCallToExpert(long credit, int costPerMin) {
        double maxLengthCallInMin = credit / (double) (costPerMin == 0 ? 1 : costPerMin);
        if (maxLengthCallInMin < 0) {
            maxLengthCallInMin = 0;
        }
        String rtValue;
        if (maxLengthCallInMin < 60) {
            String format = mLanguage.getText("format_max_call_length_in_min");
            rtValue = String.format(format, (int) maxLengthCallInMin);
        } else {
            String format = mLanguage.getText("format_max_call_length_in_hours");
            int hour = (int) (maxLengthCallInMin / 60);
            // The remainder of a double keeps the fraction, which the cast then drops, so 75.5
            // minutes gives 15 minutes.
            int min = (int) (maxLengthCallInMin % 60);
            rtValue = String.format(format, hour, min);
        }
        return rtValue;
    }

    private void m_makeRequestForCall(final User item, final View mRootView) {
        // Stamped before the request is sent, so the 15-second block starts at the click whatever
        // the outcome.
        mNow = new Date().getTime();
        // Uses this fragment's category, or the expert's own category when the fragment has none
        // (0).
        long catId = (mCategoryId != 0) ? mCategoryId : item.getCategoryID();
        CallRequestWebserviceOld callRequest = new CallRequestWebserviceOld(getActivity());

        callRequest.makeRequest(item.getUuid(), catId + "", new CallRequestWebserviceOld.OnCallRequestListener() {
            @Override
            public void onSuccess() {
                // Opens the waiting screen while an activity is attached; otherwise only a
                // snackbar message is shown on the root view.
                if (item != null && getBaseActivity() != null) {
                    CallWaitingActivity.startCallWaitingActivity(getBaseActivity(), item.getProfileImageIDLinks(), item.getFullName(), item.getShortBio());
                } else {
                    ViewManager.getInstance().showMessage_callingToExpert(mRootView.findViewById(R.id.lyLoadingSnackBar), R.id.tvSnackBarMessage, "");
                }
            }

            @Override
            public void onWebServiceError(String expertUUID, String errorKey) {
                // Callbacks can arrive after the fragment is detached, so alerts are shown only
                // when an activity is still present.
                if (getActivity() != null) {
                    Alert.with(getActivity())
                            .enableSwipeToDismiss()
                            .enableVibration()
                            .setDuration(5 * 1000)
                            .enableProgress(true)
                            .error(mLanguage.getText(errorKey));
                }
            }

            @Override
            public void onFailRequest(Exception ex) {
                if (getActivity() != null) {
                    Alert.with(getActivity())
                            .enableSwipeToDismiss()
                            .enableVibration()
                            .setDuration(5 * 1000)
                            .enableProgress(true)
                            .error(mLanguage.getText("connection_error_in_receiving_data"));
                }
            }

            @Override
            public void onWebServiceErrorCreditIsNotEnough(String expertUUID, String errorKey) {
                // Credit shortfalls get their own dialog, keyed by the expert and the server's
                // error key.
                ViewManager.getInstance().showCreditIsNotEnoughDialog(getBaseActivity(), expertUUID, errorKey);
            }
        });

        // The "request sent" alert is raised as soon as makeRequest returns, without waiting for
        // onSuccess or an error.
        if (getActivity() != null) {
            Alert.with(getActivity())
                    .enableSwipeToDismiss()
                    .setBackgroundResource(R.drawable.ic_success)
                    .enableVibration()
                    .setDuration(9 * 1000)
                    .enableProgress(true)
                    .success(mLanguage.getText("call_request_sent"), mLanguage.getText("connecting_to_expert"));
        }
    }

    /**
     * True while less than CALL_REQUEST_TIME has passed since mNow. Example: a request at 1000 ms
     * blocks a click at 10000 ms (16000 > 10000) but not one at 17000 ms.
     */
    private boolean m_isCallRequestAlreadySent() {
        long now = new Date().getTime();
        return ((this.mNow + ExpertListFragment.CALL_REQUEST_TIME) > now);
    }

    /**
     * Sends the features JSON as the "data" parameter and parses the reply as a JSON array of
     * experts; features must not be null because getJson is called on it.
     */
    private void m_makeRequestFor_ExpertList(Context context,
                                             View aView,
                                             WebserviceSearchFeatureModel features,
                                             @NonNull final ExpertListFragment.OnWebserviceUsersListener usersListener) {
        ArrayList<NameValuePair> params = new ArrayList<>();
        Log.i("getExpertsBySearchParam", features.getJson());
        params.add(new BasicNameValuePair("data", features.getJson()));
        ModuleWebservice module = new ModuleWebservice(context);
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                // A null reply calls neither onReceiveUsers nor onFail, so the loading indicators
                // stay as they are.
                if (data != null) {

                    JSONArray users;
                    JSONObject object;
                    User user;
                    try {
                        ArrayList<User> userList = new ArrayList<>();
                        users = new JSONArray(data);
                        Log.i("DATA_USER", "DATA_USER" + data);

                        for (int i = 0; i < users.length(); i++) {
                            try {
                                object = users.getJSONObject(i);
                                user = User.fromJsonObject_v2(object);
                                userList.add(user);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFail(e);
                            }
                        }
                        usersListener.onReceiveUsers(userList);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        onFail(e);
                    }
                }
            }

            @Override
            public void onFail(Exception exception) {
                // Hides the main loader before forwarding, so both the parse errors above and
                // network failures clear it.
                loadingView.setVisibility(View.GONE);
                usersListener.onFail(exception);
            }
        };
        module.setUrl(G.BASE_URL_MOBILE_API_v2 + "getExpertsBySearchParam");
        module.setParameters(params);
        module.setOnModuleWebserviceListener(listener);
        module.request();
    }

    /**
     * Chooses the request model in order: the given model, the model in the arguments, then
     * default features for the category, user and list type.
     */
    private void m_makeRequestForExpertList(WebserviceSearchFeatureModel features) {
        if (features == null) {
            features = this.getArguments().getParcelable(ARG_WEB_SERVICE_SEARCH_FEATURES_MODEL);
        }
        if (features == null) {
            features = WebserviceSearchFeatureModel
                    .getStaticFeatures(this.getActivity(),
                            this.mCategoryId,
                            Social.getInstance(this.getActivity()).getUserUuid(),
                            this.mIsListAsTelefun);
        }
        // Stored as the current model so onEndOfList can raise its page index for the next page.
        this.mWebserviceSearchFeatureModel = features;
        this.makeRequest(features);
    }

    /**
     * Shows the footer in its "please wait" state while the next page loads.
     */
    private void m_makeRequestForExpertList_and_initLoadMoreFooterUIs(WebserviceSearchFeatureModel mWebserviceSearchFeatureModel) {
        lyRootFooter.setVisibility(View.VISIBLE);
        tvExplainFooter.setText(mLanguage.getText("please_wait"));
        loadingViewFooter.setVisibility(View.VISIBLE);
        this.m_makeRequestForExpertList(mWebserviceSearchFeatureModel);
    }

    /**
     * Shows the full-screen loader for a first page or a reload.
     */
    private void m_makeRequestForExpertList_and_initMainLoadUIs(WebserviceSearchFeatureModel mWebserviceSearchFeatureModel) {
        loadingView.setVisibility(View.VISIBLE);
        this.m_makeRequestForExpertList(mWebserviceSearchFeatureModel);
    }

    /**
     * Stores the category id and title key under the keys read back in onCreate, with the feature
     * flag set to false.
     */
    public static ExpertListFragment newInstance(CatModel category) {
        ExpertListFragment fragment = new ExpertListFragment();
        Bundle args = new Bundle();
        args.putLong(ARG_CATEGORY_ID, category.getId());
        args.putString("BaseFragment:title", category.getTitleKey());
        args.putBoolean(ARG_FEATURE, false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses a fragment already in the manager under the class-name tag, in which case the given
     * category is not applied.
     */
    public static ExpertListFragment attach(FragmentManager fm, int frameResId, CatModel category) {
        final String FRAGMENT_TAG = ExpertListFragment.class.getSimpleName();
        ExpertListFragment fragment = (ExpertListFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            // add the fragment
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = ExpertListFragment.newInstance(category);
            ft.replace(frameResId, fragment, FRAGMENT_TAG);
            // commit schedules the transaction, so the returned new fragment is not attached yet
            // when this method returns.
            ft.commit();
        }
        return fragment;
    }

    /**
     * Result callbacks for one page request: a parsed expert list, or the exception that ended the
     * load.
     */
    public interface OnWebserviceUsersListener {
        void onReceiveUsers(ArrayList<User> users);

        void onFail(Exception exception);
    }
}
