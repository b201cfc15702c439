/*
 * Lets the user type a search text, sends it to the expert search web service and shows the
 * matching users in a list, with a loading view and an empty-results layout. Each text change
 * posts a delayed doSearch, which sends a request only when the text differs from the last text
 * sent. A response is applied only if its keys still match the field's current text, so answers
 * for older text are dropped. A call tap passes through network, cooldown, working-time,
 * maintenance and guest checks, then sends a request directly for free experts or asks for
 * confirmation first. onCreateView must build the list and footer before refreshContent runs,
 * because refreshContent uses the adapter, scroll listener and footer they create.
 */
package com.talmetec.teleyare.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.CallWaitingActivity;
import com.talmetec.teleyare.activities.CategoryListActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.activities.TotalSearchActivity;
import com.talmetec.teleyare.adapter.TotalSearchResultAdapter;
import com.talmetec.teleyare.core.alert.Alert;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.maintrance.Maintenance;
import com.talmetec.teleyare.views.EndlessScrollListener;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class TotalSearchFragment extends BaseSwipeRefreshFragment {

    /**
     * Delay in milliseconds between a text change and its doSearch; each keystroke posts its own
     * runnable, and doSearch drops those whose text equals the last text sent.
     */
    private static final long SEARCH_DELAY_TYPING = 100;
    /**
     * Cooldown in milliseconds (15000) after mNow during which another call request is refused by
     * m_isCallRequestAlreadySent.
     */
    protected static final long CALL_REQUEST_TIME = 15 * 1000;
    /**
     * Bundle keys written in onSaveInstanceState and read back in m_init_saveInstanceState; both
     * sides use the same constants, so the stored values match on restore.
     */
    private static final String STATE_PAGE_NUMBER = "STATE_PAGE_NUMBER ";
    private static final String STATE_IS_END_OF_EXPERT = "STATE_IS_END_OF_EXPERT";

    protected ExpertWorkingTimeController mExpertWorkingTimeController;
    /**
     * Time in milliseconds of the last call request; the initial 0 makes the cooldown check false,
     * so the first call is never blocked by it.
     */
    protected long mNow = 0;
    private EndlessScrollListener mEndlessListScroll;
    /**
     * Restored from saved state in onCreate, but refreshContent sets it to 0 when the view is
     * created.
     */
    private int mPageNumber = 1;
    protected View lyEmpty;
    protected ListView listView;
    private View loadingViewFooter;
    protected TotalSearchResultAdapter mAdapter;
    private TextView tvExplainFooter;
    private boolean mIsEndOfExpertList;
    private EditText etSearch;
    protected View listViewFooter;
    /**
     * Last text sent to the search service; an empty value means any non-empty text will trigger a
     * new request.
     */
    private String mLastTotalSearchKeys = "";
    private View lyRootFooter;
    protected View loadingView;
    protected User mExpert;

    public TotalSearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // State is restored here, before any view exists, so only the plain fields are set.
        m_init_saveInstanceState(savedInstanceState);

        mExpertWorkingTimeController = new ExpertWorkingTimeController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_total_search, container,
                false);

        loadingView = rootView.findViewById(R.id.loadingView);

        initSwipeRefreshLayout(rootView);

        lyEmpty = rootView.findViewById(R.id.lyEmpty);

        // Creates the adapter, the endless scroll listener and the footer views that
        // refreshContent uses two steps later.
        m_init_listView(rootView);
        m_init_etSearch(rootView);
        m_init_imgSearch(rootView);

        // Starts from a blank list with no remembered key, so the first non-empty text always
        // sends a request.
        refreshContent();
        hideSoftKeyboard(false);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Both values are read back in onCreate through m_init_saveInstanceState.
        outState.putInt(STATE_PAGE_NUMBER, mPageNumber);
        outState.putBoolean(STATE_IS_END_OF_EXPERT, mIsEndOfExpertList);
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
            // Clearing the filter starts TotalSearchActivity again; for both handled items super
            // is still called after the switch.
            case R.id.action_clear_fliter:
                Intent in = new Intent(getActivity(), TotalSearchActivity.class);
                startActivity(in);

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void refreshContent() {
        // Resetting the last key as well as the adapter means that searching the same text again
        // sends a new request.
        mPageNumber = 0;
        mAdapter.clear();
        mLastTotalSearchKeys = "";
        mEndlessListScroll.reInit();
        lyRootFooter.setVisibility(View.GONE);
    }

    @Override
    public void onFloatingActionButtonClick(View view) {
        Intent in = new Intent(getActivity(), CategoryListActivity.class);
        ((BaseActivity) getActivity()).startActivity_andFinishOldActivities(in);
    }

    private void m_init_imgSearch(View rootView) {
        rootView.findViewById(R.id.imgSearch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doSearch();
            }
        });
    }

    protected void m_init_listView(View rootView) {
        listView = (ListView) rootView.findViewById(R.id.listView);

        // The end-of-list callback does nothing here, so reaching the bottom loads no further
        // page.
        mEndlessListScroll = new EndlessScrollListener(new EndlessScrollListener.OnEndlessScrollListener() {
            @Override
            public void onEndOfList() {
            }
        });
        listView.setOnScrollListener(mEndlessListScroll);
        // The footer is added before setAdapter and comes from m_getListViewFooter, which also
        // sets lyRootFooter.
        listView.addFooterView(m_getListViewFooter());
        listView.setAdapter(m_getAdapter());
    }

    private void m_init_etSearch(View rootView) {
        etSearch = (EditText) rootView.findViewById(R.id.etSearch);

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text clears the results, sends no request and hides both the loading view
                // and the empty layout; resetting the key lets the previous text be searched again
                // once it is retyped.
                if (s.toString().equals("")) {
                    mAdapter.clear();
                    mLastTotalSearchKeys = "";
                    loadingView.setVisibility(View.GONE);
                    lyEmpty.setVisibility(View.GONE);

                } else {

                    // A new Handler and runnable are made on each change, so several delayed
                    // doSearch calls can be pending at once.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            doSearch();
                        }
                    };
                    handler.postDelayed(runnable, SEARCH_DELAY_TYPING);

                    // True when the field again holds the last non-empty text already sent, for
                    // example after deleting and retyping a letter; doSearch will then send
                    // nothing, so the loading view is not shown because no response would hide it.
                    boolean isEqualNow = (mLastTotalSearchKeys.equals(etSearch.getText().toString())
                            && !mLastTotalSearchKeys.equals(""));

                    if (loadingView.getVisibility() != View.VISIBLE
                            && !isEqualNow) {
                        loadingView.setVisibility(View.VISIBLE);
                        lyEmpty.setVisibility(View.GONE);
                    }
                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action triggers doSearch, but true is returned for every action,
                // so the editor's default handling never runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                }
                return true;
            }
        });
    }

    private void doSearch() {
        // Stops a repeat request for text that was already sent, whether it comes from the delayed
        // runnable, the search icon or the keyboard action.
        if (!mLastTotalSearchKeys.equals(etSearch.getText().toString())) {
            mLastTotalSearchKeys = etSearch.getText().toString();
            m_makeRequestForSearch(mLastTotalSearchKeys);
        }
    }

    private void m_init_saveInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mPageNumber = savedInstanceState.getInt(STATE_PAGE_NUMBER);
            mIsEndOfExpertList = savedInstanceState.getBoolean(STATE_IS_END_OF_EXPERT);
        }
    }

    protected void initEmptyResults(boolean isEmpty) {
        if (isEmpty) {
            lyEmpty.setVisibility(View.VISIBLE);
        } else {
            lyEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * Appends to the current adapter contents, then shows the empty layout only when the adapter
     * ends up with no rows.
     */
    protected void m_reInitUi(boolean justRepresentOnlineExpert, ArrayList<User> users) {
        mAdapter.addAll(users);
        loadingView.setVisibility(View.GONE);
        initEmptyResults(mAdapter.getCount() == 0);
    }

    protected void m_reInitUi(
            ArrayList<User> users) {
        m_reInitUi(false, users);
    }

    protected TotalSearchResultAdapter m_getAdapter() {
        mAdapter = new TotalSearchResultAdapter(getActivity());
        mAdapter.setExpertListAdapterListener(new TotalSearchResultAdapter.TotalSearchAdapterListener() {
            @Override
            public void onSelectUser(User user, ImageView userPhoto, TextView tvExpertFullName) {
                // The expert number is turned into a string by concatenation before being passed
                // as the profile identifier.
                ExpertProfileActivity.startActivity((BaseActivity) getActivity(),
                        userPhoto, user.getExpertNumber() + "");
            }

            @Override
            public void onSelectCall(User user) {
                // mRootView is the fragment's root view held by the base class; it is later used
                // to find the snackbar layout.
                btnCallOnClick(user, mRootView);
            }
        });

        return mAdapter;
    }

    private void btnCallOnClick(final User item, final View mRootView) {
        // A null user is ignored; otherwise the checks run in order and only the first failing one
        // shows its message, so with no network the cooldown is never reported.
        if (item != null) {
            if (!isNetworkAvailable(getBaseActivity())) {
                ViewManager.getInstance()
                        .showMessage_notInternetAccessDialog(lyEmpty, mLanguage.getText("call"));

            } else if (m_isCallRequestAlreadySent()) {
                ViewManager.getInstance()
                        .showMessage_callRequestAlreadySent(lyEmpty);

            } else if (mExpertWorkingTimeController.isExpertImmediatelyOff(item)) {
                ViewManager.getInstance().showMessage_expertIsImmediatelyOff(
                        getBaseActivity(), item);

            } else if (!mExpertWorkingTimeController.isExpertInWorking(item)) {
                ViewManager.getInstance().showMessage_expertIsNotWorking(
                        getBaseActivity(), item);

            } else {

                Maintenance maintenance = new Maintenance(getBaseActivity());
                if (maintenance.isCall()) {
                    maintenance.showMaintenanceDialog();


                } else if (Social.getInstance(getBaseActivity()).isGuestMode()) {
                    LoginActivity.startActivity(getBaseActivity());

                } else if (item.getPrice() == 0 &&
                        item.getPricePerCall() == 0) {
                    m_makeRequestForCall(item, mRootView);

                } else {
                    m_getCallRequestDialog(item, mRootView);

                }
            }
        }
    }

    private void m_getCallRequestDialog(final User item, final View mRootView) {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getBaseActivity());
        alertDialog.setTitle(mLanguage.getText("user_dialog_title") + "");


        // The maximum length is worked out from the user's credit and the expert's per-minute
        // price and added under the dialog message.
        String maximumLengthToCallToExpert = m_getMaximumLengthToCallToExpert(
                Social.getInstance(getBaseActivity()).getCredit(), item.getPrice());


        alertDialog.setMessage(
                mLanguage.getText("user_dialog_message") + "" + "\n\n" + maximumLengthToCallToExpert
        );

        alertDialog.setPositiveButton(mLanguage.getText("yes"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        m_makeRequestForCall(item, mRootView);
                        // The positive button sends the request first and then dismisses the
                        // dialog.
                        alertDialog.dismiss();
                    }
                });

        alertDialog.setNegativeButton(mLanguage.getText("no"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    private String m_getMaximumLengthToCallToExpert(long credit, int costPerMin) {
        // A price of 0 is treated as 1 to avoid dividing by zero; for example, credit 150 at price
        // 2 gives 75.0 minutes, and credit 90 at price 3 gives 30.0.
        double maxLengthCallInMin = ((double) credit) / ((costPerMin == 0 ? 1 : costPerMin));
        int hour, min;
        String rtValue;

        // Negative credit is clamped to 0, so the dialog shows zero minutes rather than a negative
        // length.
        if (maxLengthCallInMin < 0) {
            maxLengthCallInMin = 0;
        }

        if (maxLengthCallInMin < 60) {
            String format = mLanguage.getText("format_max_call_length_in_min");
            // The cast truncates, so 29.9 minutes is shown as 29.
            rtValue = String.format(format, (int) maxLengthCallInMin);

        } else {
            String format = mLanguage.getText("format_max_call_length_in_hours");
            // For 75.0 minutes this gives hour 1 and min 15; the double remainder keeps fractions,
            // which the cast then drops.
            hour = (int) (maxLengthCallInMin / 60.0);
            min = (int) (maxLengthCallInMin % 60.0);

            rtValue = String.format(format, hour, min);
        }

        return rtValue;
    }

    private void m_makeRequestForCall(final User item, final View mRootView) {
        // The cooldown starts when the request is sent, so it applies even if the request later
        // fails.
        mNow = new Date().getTime();

        new CallRequestWebserviceOld(getActivity())
                .makeRequest(item.getUuid(), item.getCategoryID() + "",
                        new CallRequestWebserviceOld.OnCallRequestListener() {

                            @Override
                            public void onWebServiceError(String expertUuid, String errorKey) {
                                if (getActivity() != null) {

                                    Alert.with(getActivity())
                                            .enableSwipeToDismiss()
                                            .enableVibration()
                                            .setDuration(5000)
                                            .enableProgress(true)
                                            .error(mLanguage.getText(errorKey));
                                }
                            }

                            @Override
                            public void onSuccess() {
                                // If the user or activity is gone, a message is shown in the
                                // snackbar layout under mRootView instead of opening the waiting
                                // screen.
                                if (item == null || getBaseActivity() == null) {
                                    ViewManager.getInstance().showMessage_callingToExpert(
                                            mRootView.findViewById(R.id.lyLoadingSnackBar),
                                            R.id.tvSnackBarMessage, "");
                                } else {
                                    CallWaitingActivity.startCallWaitingActivity(getBaseActivity(),
                                            item.getProfileImageIDLinks(), item.getFullName(), item.getShortBio());
                                }
                            }

                            @Override
                            public void onFailRequest(Exception e) {
                                if (getActivity() != null) {

                                    Alert.with(getActivity())
                                            .enableSwipeToDismiss()
                                            .enableVibration()
                                            .setDuration(5000)
                                            .enableProgress(true)
                                            .error(mLanguage.getText("connection_error_in_receiving_data"));
                                }
                            }

                            @Override
                            public void onWebServiceErrorCreditIsNotEnough(String expertUUID, String errorKey) {
                                // Unlike the other failure callbacks, this one does not check that
                                // the activity is still attached.
                                ViewManager.getInstance().showCreditIsNotEnoughDialog(getBaseActivity(), expertUUID, errorKey);
                            }
                        }
                );

        // This success alert is shown right after the request is sent, before any response, as
        // long as the fragment is still attached.
        if (getActivity() != null) {

            Alert.with(getActivity())
                    .enableSwipeToDismiss()
                    .setBackgroundResource(R.drawable.ic_success)
                    .enableVibration()
                    .setDuration(9000)
                    .enableProgress(true)
                    .success(mLanguage.getText("call_request_sent"), mLanguage.getText("connecting_to_expert"));

        }
    }

    private boolean m_isCallRequestAlreadySent() {
        // For example, with mNow 1000 and the current time 10000, 16000 > 10000 gives true, so a
        // new call is refused.
        return mNow + CALL_REQUEST_TIME > new Date().getTime();
    }

    protected void m_makeRequestForSearch(String keys) {
        // A purely numeric text is rewritten with ASCII digits, so the service and the response
        // check below compare the same form.
        keys = m_getEnglishDigitExpertNumbersIfIsNotThat(keys);

        new ExpertProfileWebService(getBaseActivity())
                .makeRequestForTotalExpertSearch(keys,
                        getBaseActivity(), etSearch, new ExpertProfileWebService.OnWebserviceTotalSearchResultListener() {

                    @Override
                    public void onReceiveResults(String keys, ArrayList<User> users) {
                        // The current field text is normalised the same way, so a response for
                        // "۱۲" still matches a field showing "۱۲" after both become "12".
                        String etSearchKeys = m_getEnglishDigitExpertNumbersIfIsNotThat(etSearch.getText()
                                .toString());

                        if (keys.equals(etSearchKeys)) {
                            // Clearing before adding makes each accepted response replace the list
                            // instead of appending to the previous results.
                            mAdapter.clear();
                            Log.i("SEARCH", "m_reInitUi(users)   key : " + keys + "    users count : " + users.size());

                            m_reInitUi(users);
                        } else {
                            Log.i("SEARCH", keys + " <> " + etSearch.getText().toString());

                        }
                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.e("SEARCH", "fail : " + e);
                        // The last key is cleared, so searching the same text again sends a new
                        // request.
                        mLastTotalSearchKeys = "";
                        ViewManager.getInstance()
                                .showMessageErrorForTimeout(loadingView);
                        loadingView.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                });
    }

    private String m_getEnglishDigitExpertNumbersIfIsNotThat(String keys) {
        try {
            // Long.parseLong accepts Unicode decimal digits and a leading sign, so such input is
            // rewritten in ASCII; leading zeros are dropped, turning "007" into "7".
            long expertNum = Long.parseLong(keys);
            keys = String.format(Locale.ENGLISH, "%s", expertNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return keys;
    }

    protected View m_getListViewFooter() {
        // The footer is inflated only once; later calls return the same view with its child
        // references already set.
        if (listViewFooter == null) {

            listViewFooter = LayoutInflater.from(getActivity()).inflate(
                    R.layout.item_load_more, null, false);

            loadingViewFooter = listViewFooter.findViewById(R.id.loadingView);
            tvExplainFooter = ((TextView) listViewFooter
                    .findViewById(R.id.tvExplain));

            lyRootFooter = listViewFooter.findViewById(R.id.lyRoot);
        }

        return listViewFooter;
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment with an empty arguments bundle.
     *
     * @return A new instance of fragment TotalSearchFragment.
     */
    public static TotalSearchFragment newInstance() {
        TotalSearchFragment fragment = new TotalSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static TotalSearchFragment attach(FragmentManager fm,
                                             int frameResId) {
        // The class's simple name is the tag, so at most one instance is added through this method
        // per FragmentManager.
        String FRAGMENT_TAG = TotalSearchFragment.class
                .getSimpleName();

        TotalSearchFragment fragment = (TotalSearchFragment) fm
                .findFragmentByTag(FRAGMENT_TAG);
        // An existing fragment with that tag is returned as it is; otherwise a new one replaces
        // the frame's content, and commit runs asynchronously.
        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = newInstance();
            ft.replace(frameResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        return fragment;
    }

}
