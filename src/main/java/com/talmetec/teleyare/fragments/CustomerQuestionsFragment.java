/*
 * Lists the customer's questions page by page and opens an answer screen for a tapped question.
 * onCreateView sets up swipe refresh, the loading view and the RecyclerView, then requests page
 * startPageIndex. An EndlessRecyclerList scroll listener asks for further pages as the user
 * scrolls, and each non-empty page is appended to the adapter through initAdapter. refreshContent
 * clears the list and the scroll listener's counter and starts again from the first page. Empty
 * and error states go through initTvEmpty, whose first flag selects the error form and whose last
 * flag shows or hides the empty view.
 */
package com.talmetec.teleyare.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.CustomerQuestionsAdapter;
import com.talmetec.teleyare.components.EndlessRecyclerList;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.question.and.answers.classes.GetCustomerQuestions;
import com.talmetec.teleyare.question.and.answers.fragments.MagicFragment;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.ArrayList;

public class CustomerQuestionsFragment extends MagicFragment implements CustomerQuestionsAdapter.CustomerQuestionsAdapterListener {
    protected View rootView;
    protected CustomerQuestionsAdapter adapter;
    protected RecyclerView listView;
    protected View loadingView;
    private RecyclerView.LayoutManager mLayoutManager;
    private int count = 1;
    /**
     * Starts as the list given to the adapter's constructor; initAdapter later points this field
     * at the most recently received page.
     */
    private ArrayList<QuestionsModel> questionModels = new ArrayList<>();
    /**
     * First page index; a request for this index shows the full loading view instead of relying on
     * the scroll progress bar.
     */
    private int startPageIndex = 0;

    /**
     * ************************************************************
     * Fragment
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_customer_questions_list, container, false);

        // The swipe layout and loading view are set up before the first request because that
        // request calls showLoading on rootView.
        initSwipeRefreshLayout(rootView);
        initLoadingView(rootView);
        initListView(rootView);
        initGetQuestionsFromServer();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard(true);
    }


    /**
     * ************************************************************
     * Components
     */

    public void initListView(View rootView) {

        listView = (RecyclerView) rootView.findViewById(R.id.lstQuestions);
        // use a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        // This second manager replaces the first one on the list and is kept in mLayoutManager
        // because loadMore casts it to LinearLayoutManager for the scroll listener.
        mLayoutManager = new LinearLayoutManager(getContext());
        listView.setHasFixedSize(true);
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());

        // The adapter reports taps back to this fragment through onItemClick and onItemLongClick.
        adapter = new CustomerQuestionsAdapter(questionModels, getContext(), this);
        listView.setAdapter(adapter);
        //load more
        loadMore();


    }

    /**
     * Appends the page to the adapter rather than replacing its rows, then decides the empty view
     * from the adapter's total count. Example: a second page of 10 after a first page of 10 leaves
     * 20 rows and the empty view hidden.
     */
    private void initAdapter(ArrayList<QuestionsModel> questionsModels) {
        questionModels = questionsModels;

        adapter.addAll(questionModels);

        if (adapter.getItemCount() == 0) {
            initTvEmpty(false, rootView, true);
        } else {
            initTvEmpty(false, rootView, false);
        }
    }

    private void initGetQuestionsFromServer() {
        initGetQuestionsFromServer(null, null, startPageIndex);
    }

    /**
     * Attaches the endless-scroll listener; it supplies the next page number to onLoadMore, which
     * shows the progress bar and requests that page.
     */
    private void loadMore() {

        listView.addOnScrollListener(new EndlessRecyclerList((LinearLayoutManager) mLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                showProgressBar();
                initGetQuestionsFromServer(current_page);
            }
        });
    }

    private void initGetQuestionsFromServer(int currentPage) {
        initGetQuestionsFromServer(null, null, currentPage);
    }

    private void initGetQuestionsFromServer(String reason, final AlertDialog.Builder dialog, final int pageIndex) {

        // Only the first page shows the full loading view; later pages use the progress bar shown
        // by onLoadMore.
        if (startPageIndex == pageIndex) {
            showLoading(rootView);
        }

        final GetCustomerQuestions getCustomerQuestions =
                new GetCustomerQuestions(getActivity());
        getCustomerQuestions.sendRequest(pageIndex, new GetCustomerQuestions.Listener() {

            @Override
            public void onSuccess(ArrayList<QuestionsModel> questionModelsLst) {
                // An empty page shows the empty view only when no questions are loaded.
                if (questionModelsLst.size() == 0) {
                    if (adapter.getItemCount() == 0) {
                        initTvEmpty(false, rootView, true);
                    }
                    hideLoading();
                } else {
                    initAdapter(questionModelsLst);
                    // hideLoading runs in every branch of every callback, so the loading state
                    // ends whatever the outcome.
                    hideLoading();
                    // add data into list view
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Throwable error) {
                // A first-page failure shows the error form of the empty view; later pages leave
                // the loaded list in place.
                if (pageIndex == 0) {
                    initTvEmpty(true, rootView, true);
                }

                hideLoading();
                error.printStackTrace();
            }

            @Override
            public void onError(String error) {
                // Server-reported errors on later pages leave the list untouched; on page 0 the
                // "NO_QUESTION" code shows the plain empty view and any other text shows the error
                // form.
                if (pageIndex == 0) {
                    if (error.equals("NO_QUESTION")) {
                        // there are no questions
                        initTvEmpty(false, rootView, true);
                    } else {
                        // there are some problems on the server
                        initTvEmpty(true, rootView, true);
                    }
                }
                hideLoading();
            }
        });

    }

    /**
     * ************************************************************
     * Refresh content
     */

    @Override
    protected void refreshContent() {
        // The local list and the adapter are both cleared before reloading from the first page,
        // and resetPreviousTotal is called on the EndlessRecyclerList class rather than on this
        // list's listener instance.
        questionModels.clear();
        adapter.clear();
        EndlessRecyclerList.resetPreviousTotal();
        initGetQuestionsFromServer();
    }

    /**
     * ************************************************************
     * new instance
     */

    public static CustomerQuestionsFragment newInstance() {
        CustomerQuestionsFragment fragment = new CustomerQuestionsFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reuses any fragment already tagged with this class's simple name; otherwise adds it or
     * replaces the container's contents depending on isAdd, and commits asynchronously.
     */
    public static CustomerQuestionsFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd) {
        String FRAGMENT_TAG = CustomerQuestionsFragment.class.getSimpleName();
        CustomerQuestionsFragment fragment = (CustomerQuestionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);

        if (fragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            fragment = CustomerQuestionsFragment.newInstance();
            if (isAdd)
                ft.add(frameContentResId, fragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, fragment, FRAGMENT_TAG);
            ft.commit();
        }

        return fragment;
    }

    public static CustomerQuestionsFragment attach(FragmentManager fm, int frameContentResId) {
        return attach(fm, frameContentResId, false);
    }

    @Override
    public void onItemClick(QuestionsModel questionModel) {
        // Opens the answer screen for the tapped question, passing its model.
        AnswerActivity.startActivity(getBaseActivity(),questionModel);
    }

    @Override
    public void onItemLongClick(QuestionsModel questionModel,int position ) {
    }

}
