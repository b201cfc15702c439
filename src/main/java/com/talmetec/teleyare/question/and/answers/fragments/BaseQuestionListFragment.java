/*
 * Shows a paged list of questions fetched through GetQuestionsByCache, with search, department
 * filter and sort, plus buttons to ask a new question and to view the user's own questions.
 * onCreateView wires the views in a fixed order and requests the first page. A scroll listener
 * then asks for later pages, using the query, filter and sort that the last request saved in the
 * last* fields. Every request goes through the eight-argument initGetQuestionsFromServer, whose
 * callback fills the adapter through initAdapter and hides the loading views from MagicFragment.
 * Asking a new question first passes a subscription check, and guests are sent to login instead.
 * Static helpers build the fragment with its arguments and attach it under a tag only when the
 * manager does not already hold one.
 */
package com.talmetec.teleyare.question.and.answers.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.melnykov.fab.FloatingActionButton;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.activities.NotifyOptionActivity;
import com.talmetec.teleyare.classes.subscription.CheckSubscription;
import com.talmetec.teleyare.components.EndlessRecyclerList;
import com.talmetec.teleyare.components.loading.TeleyareLoading;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.FilterQuestionsDialog;
import com.talmetec.teleyare.dialogs.SubscriptionDialog;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.question.and.answers.activity.BlankActivity;
import com.talmetec.teleyare.question.and.answers.activity.CustomerQuestionsActivity;
import com.talmetec.teleyare.question.and.answers.adapter.QuestionListAdapter;
import com.talmetec.teleyare.question.and.answers.classes.GetQuestionsByCache;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.ArrayList;

public class BaseQuestionListFragment extends MagicFragment implements QuestionListAdapter.QuestionListAdapterListener {

    /**
     * Argument key for the department name read in initExtra; that value is also the default
     * search term sent to the server.
     */
    public static String DEPARTMENT_ID = "DEPARTMENT_ID";
    /**
     * Argument key for the flag that makes the new-question button use depNameSelected instead of
     * departmentName.
     */
    public static String FROM_HOME = "FROM_HOME";

    /**
     * Pull-to-refresh empties the list and resets the paging counter the scroll listener keeps. It
     * then reloads page startPageIndex with the last search text, with filter and sort set back to
     * empty.
     */
    @Override
    public void refreshContent() {
        questionsModel.clear();
        adapter.clear();
        EndlessRecyclerList.resetPreviousTotal();
        showSearchButton();
        initGetQuestionsFromServer(true);
    }


    protected QuestionListAdapter adapter;
    protected FloatingActionButton fabNewQuestion;
    protected RecyclerView listView;
    protected View rootView;
    protected View loadingView;

    protected Menu mMenu;

    protected View btnNewQuestion;
    protected View btnMyQuestion;
    protected View lyDepartment;
    public Spinner sprDepartment;
    public View btnSearchQuestion;
    public View btnSearchQuestionClear;
    public FilterQuestionsDialog.Builder alert;
    public RecyclerView.LayoutManager mLayoutManager;
    public int count = 1;
    public ArrayList<QuestionsModel> questionsModel = new ArrayList<>();
    public TeleyareLoading newQuestionLoading;
    /**
     * Index of the first page. A request for this page that is not a refresh shows the full
     * loading overlay instead of the bottom progress bar.
     */
    public int startPageIndex = 0;
    /**
     * Value sent to the server as the query: either "null" plus the encoded search text, or the
     * department name; see the eight-argument request method.
     */
    public String searchQuery;
    /**
     * Subscription title checked before a new question can be asked, and shown in the subscription
     * dialog.
     */
    public String TITLE_QUESTION_SUBSCRIBE = "QuestionAnswer";
    /**
     * Filter and sort prefixes; onClickBtnSearch shows how they combine.
     */
    public String FILTER_FORMAT = "depFilter*";
    public String SORT_FORMAT = ";other*";
    public String JUST_SORT_FORMAT = "other*";
    public String qs = "";
    /**
     * Parameters of the latest request, reused by loadMore so that later pages keep the same
     * search, filter and sort.
     */
    private String lastQuery = "";
    private String lastFilter = "";
    private boolean lastIsSearch;
    private String lastSort = "";
    private boolean lastJustSort;


    protected String departmentName = "";

    /**
     * Department used for new questions when fromHome is set. It is set from outside and passed on
     * as it is, even when null.
     */
    public String depNameSelected;

    public boolean fromHome;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onItemClick(QuestionsModel question) {
        AnswerActivity.startActivity(getBaseActivity(), question);
    }

    @Override
    public void onItemLongClick(QuestionsModel question, int position) {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_questions_list, container, false);
        // Order matters. initExtra fills departmentName before the first request uses it as the
        // search term, initLoadingView must run before showLoading, and initListView creates the
        // adapter that the request's callback fills.
        initExtra(getArguments());
        initActionBar(rootView, false, false);
        initSwipeRefreshLayout(rootView);
        initLoadingView(rootView);
        // initFabMyQuestions reads the rootView field, so it needs the assignment above rather
        // than a parameter.
        initFabMyQuestions();
        initFabQuestionAdd(rootView);
        initListView(rootView);
        initGetQuestionsFromServer();
        initBtnSearch(rootView);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard(true);
    }

    public void initBtnSearch(View rootView) {
        btnSearchQuestion = rootView.findViewById(R.id.btnSearchQuestion);
        btnSearchQuestionClear = rootView.findViewById(R.id.btnSearchQuestionClear);

        btnSearchQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickBtnSearch();
            }
        });

        // Clearing drops the search text. Passing no query makes the next request search by
        // departmentName again, from page startPageIndex, with no filter or sort.
        btnSearchQuestionClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchQuery = "";
                adapter.clear();
                EndlessRecyclerList.resetPreviousTotal();
                showSearchButton();
                initGetQuestionsFromServer();
            }
        });

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_question_list, menu);
        mMenu = menu;
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        switch (id) {
            case R.id.action_notify:
                // The activity may be detached when the item is tapped, so the screen opens only
                // while one is attached.
                if (getActivity() != null)
                    NotifyOptionActivity.startNotifyOptionActivity(getActivity());
                break;
            default:
                break;
        }

        // Returns true for every item, so items not matched above are still reported as handled.
        return true;
    }

    /**
     * Only one of the search and clear buttons is visible at a time; showClearSearchButton is the
     * inverse of this method.
     */
    public void showSearchButton() {
        btnSearchQuestionClear.setVisibility(View.GONE);
        btnSearchQuestion.setVisibility(View.VISIBLE);
    }

    public void showClearSearchButton() {
        btnSearchQuestionClear.setVisibility(View.VISIBLE);
        btnSearchQuestion.setVisibility(View.GONE);

    }

    /**
     * Opens a new filter dialog on each tap and keeps it in alert. The page loader passes alert on
     * as well, so later page loads dismiss it again.
     */
    public void onClickBtnSearch() {
        alert = new FilterQuestionsDialog.Builder(getContext());
        alert.setTitle(mLanguage.getText("search"));

        alert.setFilterListener(new FilterQuestionsDialog.FilterListener() {
            @Override
            public void onClickSearch(String message) {

                hideSoftKeyboard(true);
                // The search request is a refresh, so on success the adapter is cleared before the
                // results are added. Filter is empty and sort is null.
                alert.enableLoading(true);
                searchQuery = message;
                initGetQuestionsFromServer(searchQuery, alert, startPageIndex, true, "", true, null, false);
            }

            @Override
            public void onClickFilter(String message, String sort) {

                hideSoftKeyboard(true);
                alert.enableLoading(true);
                // The filter keeps the current search text through lastQuery. With message "5" and
                // sort "date", the three cases work like this. With no sort, the filter is
                // "depFilter*5" and the sort is "". With an empty message, the filter is
                // "depFilter*", the sort is "other*date" and justSort is true. With both set, the
                // sort is ";other*date". The filter is never empty, so the clear button always
                // appears.
                if (sort.equals(""))
                    initGetQuestionsFromServer(lastQuery, alert, startPageIndex, true, FILTER_FORMAT + message, false, "", false);

                else if (!sort.equals("") && message.equals(""))
                    initGetQuestionsFromServer(lastQuery, alert, startPageIndex, true, FILTER_FORMAT + message, false, JUST_SORT_FORMAT + sort, true);

                else
                    initGetQuestionsFromServer(lastQuery, alert, startPageIndex, true, FILTER_FORMAT + message, false, SORT_FORMAT + sort, false);
            }
        });

        alert.show();

    }

    public void initExtra(Bundle bundle) {

        // A missing bundle leaves departmentName as "" and fromHome as false. A bundle without the
        // key sets departmentName to null, which the new-question handler checks.
        if (bundle != null) {
            departmentName = bundle.getString(DEPARTMENT_ID);
            fromHome = bundle.getBoolean(FROM_HOME);
        }
    }

    public void initFabQuestionAdd(View rootView) {
        btnNewQuestion = rootView.findViewById(R.id.btnNewQuestion);
        lyDepartment = rootView.findViewById(R.id.lydepartment);
        sprDepartment = (Spinner) rootView.findViewById(R.id.sprDepartment);
        newQuestionLoading = (TeleyareLoading) rootView.findViewById(R.id.newQuestionLoading);

        btnNewQuestion.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Guests are sent to login. Otherwise a home-screen instance uses depNameSelected,
                // and any other instance needs a non-empty departmentName or shows a dialog asking
                // for a department.
                if (!Social.getInstance(getActivity()).isGuestMode()) {

                    if (fromHome) {
                        checkQuestionSubscription(v, depNameSelected);
                    } else {
                        if (departmentName != null && !departmentName.equals("")) {
                            if (departmentName != null) {
                                checkQuestionSubscription(v, departmentName);
                            }
                        } else {
                            showNotSelectDepDialog();
                        }
                    }

                } else {

                    LoginActivity.startActivity(getBaseActivity(), false);

                }
            }
        });
    }

    /**
     * Swaps the new-question button for a spinner while the subscription check runs, and every
     * outcome swaps them back. Success opens the question form for depName if the activity is
     * still attached. Failure shows a toast, and an error shows the subscription dialog.
     */
    public void checkQuestionSubscription(View v, final String depName) {

        btnNewQuestion.setVisibility(View.GONE);
        newQuestionLoading.setVisibility(View.VISIBLE);

        new CheckSubscription(getActivity()).sendRequest(TITLE_QUESTION_SUBSCRIBE, new CheckSubscription.Listener() {
            @Override
            public void onSuccess() {

                btnNewQuestion.setVisibility(View.VISIBLE);
                newQuestionLoading.setVisibility(View.GONE);

                if (getBaseActivity() != null)
                    BlankActivity.startActivity(getBaseActivity(), depName);
            }

            @Override
            public void onFail(Throwable e) {
                btnNewQuestion.setVisibility(View.VISIBLE);
                newQuestionLoading.setVisibility(View.GONE);

                if (getActivity() != null) {
                    Toast.makeText(getActivity(), mLanguage.getText("load_list_failed"), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(String error) {
                btnNewQuestion.setVisibility(View.VISIBLE);
                newQuestionLoading.setVisibility(View.GONE);
                showErrorSubscription(error);
            }
        });

    }

    /**
     * The error string is used as a text key for the dialog message. Nothing is shown when the
     * fragment has no activity.
     */
    public void showErrorSubscription(String error) {

        if (getBaseActivity() != null) {

            final SubscriptionDialog.Builder builder = new SubscriptionDialog.Builder(getBaseActivity());
            builder.setTitle(mLanguage.getText("hasnt_subscription"));
            builder.setMessage(mLanguage.getText(error));
            builder.setSubscriptionTitle(TITLE_QUESTION_SUBSCRIBE);
            builder.setSendButton(mLanguage.getText("purchase_subscription"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            builder.setCancelButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    builder.dismiss();
                }
            });
            builder.show();
        }
    }

    /**
     * Guests go to login and other users open their own questions. Taps while the fragment is
     * detached do nothing.
     */
    public void initFabMyQuestions() {
        btnMyQuestion = rootView.findViewById(R.id.btnMyQuestion);
        btnMyQuestion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getBaseActivity() != null) {
                    if (Social.getInstance(getActivity()).isGuestMode()) {
                        LoginActivity.startActivity(getBaseActivity(), false);
                    } else {
                        CustomerQuestionsActivity.startCustomerQuestionsActivity(getBaseActivity());
                    }
                }
            }
        });
    }

    public void initListView(View rootView) {

        listView = (RecyclerView) rootView.findViewById(R.id.lstQuestions);

        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getContext());

        listView.setLayoutManager(layoutManager);

        mLayoutManager = new LinearLayoutManager(getContext());

        listView.setHasFixedSize(true);

        // This replaces the manager set above. mLayoutManager must stay a LinearLayoutManager
        // because loadMore casts it.
        listView.setLayoutManager(mLayoutManager);

        listView.setItemAnimator(new DefaultItemAnimator());

        // The adapter is built on the field's list. loadMore then attaches the scroll listener
        // that requests later pages.
        adapter = new QuestionListAdapter(questionsModel, getContext(), this);
        listView.setAdapter(adapter);

        loadMore();
    }


    /**
     * Appends one response to the adapter, clearing it first when refresh is set. The field then
     * points at the latest response's list, not a running total. The empty view shows only when
     * the adapter holds no items after the append, so an empty later page leaves the list visible.
     */
    public void initAdapter(ArrayList<QuestionsModel> questionsModel, boolean refresh) {

        if (refresh) {
            adapter.clear();
        }
        this.questionsModel = questionsModel;

        adapter.addAll(this.questionsModel);

        if (adapter.getItemCount() == 0) {
            initTvEmpty(false, rootView, true);
        } else {
            initTvEmpty(false, rootView, false);
        }

    }

    /**
     * First load, or reload after a search is cleared: no query, no dialog, page startPageIndex,
     * and no filter or sort.
     */
    public void initGetQuestionsFromServer() {

        initGetQuestionsFromServer(null, null, startPageIndex, false, "", false, "", false);
    }

    public void initGetQuestionsFromServer(boolean refresh) {

        // Keeps the current search text.
        initGetQuestionsFromServer(lastQuery, null, startPageIndex, refresh, "", false,"" , false);
    }

    /**
     * Each call adds another listener; initListView calls it once. current_page comes from
     * EndlessRecyclerList. The bottom progress bar stays visible until the callback calls
     * hideLoading.
     */
    public void loadMore() {

        listView.addOnScrollListener(new EndlessRecyclerList((LinearLayoutManager) mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                showProgressBar();

                initGetQuestionsFromServer(current_page);
            }
        });
    }

    /**
     * Loads one page with the saved parameters of the latest request.
     */
    public void initGetQuestionsFromServer(int pageIndex) {
        initGetQuestionsFromServer(lastQuery, alert, pageIndex, false, lastFilter, lastIsSearch, lastSort, lastJustSort);
    }

    /**
     * Records its arguments in the last* fields before sending, so a later page or refresh repeats
     * this search. The full overlay shows only for page startPageIndex without refresh, and a
     * refresh also resets the paging counter. Callers always pass a non-null filter, which
     * equals() below requires.
     */
    public void initGetQuestionsFromServer(String queryString, final FilterQuestionsDialog.Builder dialog, int pageIndex, final boolean refresh, String filter, boolean isSearch, String sort, boolean justSort) {

        if ((startPageIndex == pageIndex) && !refresh)
            showLoading(rootView);

        final String mSearchQuery;

        if (queryString == null) {
            mSearchQuery = "";
        } else {
            mSearchQuery = queryString.trim();
        }
        lastQuery = mSearchQuery;
        lastFilter = filter;
        lastIsSearch = isSearch;
        lastSort = sort;
        lastJustSort = justSort;
        // This is a static call, so the counter it resets is shared by every EndlessRecyclerList
        // listener.
        if (refresh)
            EndlessRecyclerList.resetPreviousTotal();


        if (!filter.equals("")) {
            showClearSearchButton();
        }


        // A non-empty trimmed query is URL-encoded, as a department name already is, and stored
        // with the literal prefix "null". Otherwise searchQuery becomes departmentName, which may
        // be null.
        if (!mSearchQuery.equals("")) {
            searchQuery = "null" + Helper.urlEncoder(mSearchQuery);
            showClearSearchButton();
        }
        else
            searchQuery = departmentName;

        // For example, with departmentName "Math" and no query, searchQuery is "Math". A
        // successful response then still shows the clear button, because searchQuery is not empty.
        new GetQuestionsByCache(getActivity()).sendRequest(searchQuery, pageIndex, filter, isSearch, sort, justSort, new GetQuestionsByCache.Listener() {

            @Override
            public void onSuccess(ArrayList<QuestionsModel> questionsModel, boolean fromCache, boolean firstRequest) {

                // Responses that are neither cached nor the first request leave the list unchanged
                // and only hide the loading views.
                if (fromCache || firstRequest) {
                    initAdapter(questionsModel, refresh);
                    hideLoading();

                    if (dialog != null)
                        dialog.dismiss();

                    // A null searchQuery, which comes from a null departmentName, returns before
                    // notifyDataSetChanged; the data has already been added by then.
                    if (searchQuery == null)
                        return;
                    if (!searchQuery.equals("")) {
                        showClearSearchButton();
                    }

                    adapter.notifyDataSetChanged();
                }

                hideLoading();
            }

            @Override
            public void onFail(Throwable t) {

                // Both failure paths show the empty view with the load-failed text, hide the
                // loading views and close the search dialog if one was passed.
                initTvEmpty(true, rootView, true);
                hideLoading();
                t.printStackTrace();
                if (dialog != null)
                    dialog.dismiss();
            }

            @Override
            public void onError(String error) {
                initTvEmpty(true, rootView, true);
                hideLoading();

                if (dialog != null)
                    dialog.dismiss();
            }
        });
    }



    /**
     * Shown when a new question is asked without a department; OK just closes it.
     */
    public void showNotSelectDepDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(mLanguage.getText("new_question"));
        alertDialog.setMessage(mLanguage.getText("DEPARTMENT_IS_NOT_SELECTED"));
        alertDialog.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * departmentId is stored under DEPARTMENT_ID, and the overloads below store fromHome under
     * FROM_HOME or set an empty bundle. With the empty bundle, initExtra keeps its defaults.
     */
    public static BaseQuestionListFragment newInstance(String departmentId) {
        BaseQuestionListFragment fragment = new BaseQuestionListFragment();

        Bundle args = new Bundle();

        args.putString(DEPARTMENT_ID, departmentId);
        fragment.setArguments(args);

        return fragment;
    }

    public static BaseQuestionListFragment newInstance() {
        BaseQuestionListFragment fragment = new BaseQuestionListFragment();

        Bundle args = new Bundle();

        fragment.setArguments(args);

        return fragment;
    }

    public static BaseQuestionListFragment newInstance(boolean fromHome) {
        BaseQuestionListFragment fragment = new BaseQuestionListFragment();

        Bundle args = new Bundle();

        args.putBoolean(FROM_HOME, fromHome);

        fragment.setArguments(args);

        return fragment;
    }

    public static BaseQuestionListFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    /**
     * Reuses a fragment already registered under this class's simple name, and returns it as it
     * is, even if it sits in another container. Only when none exists is a new one created, then
     * added or put in place of the container's content depending on isAdd. commit() only schedules
     * the transaction, so findFragmentByTag may not see the new fragment until it runs.
     */
    public static BaseQuestionListFragment attach(FragmentManager fm, int frameContentResId,
                                                  boolean isAdd) {
        String FRAGMENT_TAG = BaseQuestionListFragment.class.getSimpleName();
        BaseQuestionListFragment fragment =
                (BaseQuestionListFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            fragment = BaseQuestionListFragment.newInstance();

            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }

            ft.commit();
        }

        return fragment;
    }

    public static BaseQuestionListFragment attachFrom(FragmentManager fm, int frameContentResId, boolean fromHome) {
        return attachFrom(fm, frameContentResId, false, fromHome);
    }

    /**
     * Works like attach, but the fragment is created with fromHome and registered under
     * QuestionListFragment's simple name. It is therefore looked up separately from a fragment
     * placed by attach.
     */
    public static BaseQuestionListFragment attachFrom(FragmentManager fm, int frameContentResId,
                                                      boolean isAdd, boolean fromHome) {
        String FRAGMENT_TAG = QuestionListFragment.class.getSimpleName();
        BaseQuestionListFragment fragment =
                (BaseQuestionListFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();

            fragment = BaseQuestionListFragment.newInstance(fromHome);

            if (isAdd) {
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            } else {
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            }

            ft.commit();
        }

        return fragment;
    }
}
