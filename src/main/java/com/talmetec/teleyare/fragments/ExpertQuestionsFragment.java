/*
 * Shows one expert's questions in a paged list and opens the answer screen when a question is
 * tapped. The expert arrives as a serialized argument. onCreateView reads it, builds the views and
 * requests the first page, while a scroll listener asks for later pages as the user nears the end.
 * Each server reply is appended to the adapter and decides whether the empty state shows.
 * refreshContent clears the list, resets the scroll helper's static state and fetches the first
 * page again. The argument must hold a User, since its uuid is read for every request.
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
import com.talmetec.teleyare.classes.expert.GetExpertQuestions;
import com.talmetec.teleyare.components.EndlessRecyclerList;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.question.and.answers.adapter.QuestionListAdapter;
import com.talmetec.teleyare.question.and.answers.fragments.MagicFragment;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;

import java.util.ArrayList;

public class ExpertQuestionsFragment
        extends MagicFragment
        implements QuestionListAdapter.QuestionListAdapterListener {

    /**
     * Page number of the first request; only replies for this page show the full loading view and
     * set the empty state.
     */
    private int startPageIndex = 0;
    /**
     * Starts as the list handed to the adapter; initAdapter later points it at the most recent
     * page.
     */
    private ArrayList<QuestionsModel> questionModels = new ArrayList<>();
    /**
     * Read from the "EXPERT_EXTRA" argument in onCreateView; every request uses its uuid.
     */
    private User expert = null;
    private RecyclerView.LayoutManager mLayoutManager;
    protected QuestionListAdapter adapter;
    protected View rootView, loadingView;
    protected RecyclerView listView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_expert_questions, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The key matches the one newInstance writes, so fragments built by newInstance or
            // attach find a User here.
            this.expert = (User) bundle.getSerializable("EXPERT_EXTRA");
        }
        // Views are set up before the first request so that the reply callbacks find rootView, the
        // loading view and the adapter in place.
        initSwipeRefreshLayout(rootView);
        initLoadingView(rootView);
        initListView(rootView);
        // First page fetch; with startPageIndex 0 the full loading view is shown for it.
        initGetQuestionsFromServers(expert.getUuid(), startPageIndex);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSoftKeyboard(true);
    }

    /**
     * Builds a vertical list backed by an adapter over questionModels, then installs the paging
     * scroll listener; the last layout manager set is mLayoutManager, which loadMore casts and
     * hands to that listener.
     */
    public void initListView(View rootView) {
        listView = (RecyclerView) rootView.findViewById(R.id.lstQuestions);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        mLayoutManager = new LinearLayoutManager(getContext());
        listView.setHasFixedSize(true);
        listView.setLayoutManager(mLayoutManager);
        listView.setItemAnimator(new DefaultItemAnimator());
        adapter = new QuestionListAdapter(questionModels, getContext(), this);
        listView.setAdapter(adapter);
        loadMore();
    }

    /**
     * Appends one page of results to the adapter and sets the empty state from the adapter's total
     * count, so a later page with items keeps the empty state hidden.
     */
    private void initAdapter(ArrayList<QuestionsModel> questionModels) {
        this.questionModels = questionModels;
        adapter.addAll(this.questionModels);
        if (adapter.getItemCount() == 0) {
            initTvEmpty(false, rootView, true);
        } else {
            initTvEmpty(false, rootView, false);
        }
    }

    private void loadMore() {
        // The listener gets the same LinearLayoutManager the list uses and reports page numbers
        // through onLoadMore.
        listView.addOnScrollListener(new EndlessRecyclerList(((LinearLayoutManager) mLayoutManager)) {
            @Override
            public void onLoadMore(int current_page) {
                // Later pages show a progress bar rather than the full loading view, which is
                // shown only for the first page.
                showProgressBar();
                initGetQuestionsFromServer(expert.getUuid(), current_page);
            }
        });
    }

    private void initGetQuestionsFromServer(String uuid, int pageIndex) {
        initGetQuestionsFromServers(uuid, pageIndex);
    }

    /**
     * Sends one page request for the expert and routes its outcome: a non-empty reply is appended,
     * while an empty reply, a failure or a server error sets the empty state only on the first
     * page, and the loading view is hidden in each case. For example, page 0 shows the loading
     * view before sending, while page 2 from the scroll listener skips it.
     */
    private void initGetQuestionsFromServers(String expertuuid, final int pageIndex) {
        if (startPageIndex == pageIndex) {
            showLoading(rootView);
        }
        GetExpertQuestions getExpertQuestions = new GetExpertQuestions(getActivity());
        getExpertQuestions.sendRequest(expertuuid, pageIndex, new GetExpertQuestions.Listener() {
            @Override
            public void onSuccess(ArrayList<QuestionsModel> questionsModel) {
                // An empty reply sets the empty state only for the first page.
                if (questionsModel.size() == 0) {
                    hideLoading();
                    if (pageIndex == startPageIndex) {
                        initTvEmpty(false, rootView, true);
                    }
                } else {
                    initAdapter(questionsModel);
                    hideLoading();
                    // addAll already added the rows; this redraws the whole list after the loading
                    // view is hidden.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail(Throwable t) {
                // Like onError, a transport failure updates the empty state only for the first
                // page.
                if (pageIndex == startPageIndex) {
                    initTvEmpty(true, rootView, true);
                }
                hideLoading();
                t.printStackTrace();
            }

            @Override
            public void onError(String error) {
                // On page 0, a "NO_QUESTION" key shows the plain empty state, while any other key
                // sets the first flag to true, as onFail does.
                if (pageIndex == 0) {
                    if (error.equals("NO_QUESTION")) {
                        initTvEmpty(false, rootView, true);
                    } else {
                        initTvEmpty(true, rootView, true);
                    }
                }
                hideLoading();
            }
        });
    }


    /*
     * ------------------------------------------------------------
     * --------------------   public statics   --------------------
     * ------------------------------------------------------------
     */
    public static ExpertQuestionsFragment newInstance(User expert) {
        // Stores the expert under "EXPERT_EXTRA", the key onCreateView reads back.
        ExpertQuestionsFragment expertQuestionsFragment = new ExpertQuestionsFragment();
        Bundle args = new Bundle();
        args.putSerializable("EXPERT_EXTRA", expert);

        expertQuestionsFragment.setArguments(args);
        return expertQuestionsFragment;
    }

    /**
     * Reuses a fragment already registered under the class's simple name. A new one is created,
     * added or swapped into the container and committed only when none exists. A reused fragment
     * keeps the expert it was first built with, so the expert passed here applies only to a new
     * instance.
     */
    public static ExpertQuestionsFragment attach(FragmentManager fm, int frameContentResId, boolean isAdd, User expert) {
        String FRAGMENT_TAG = ExpertQuestionsFragment.class.getSimpleName();
        ExpertQuestionsFragment expertQuestionsFragment = (ExpertQuestionsFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (expertQuestionsFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            expertQuestionsFragment = ExpertQuestionsFragment.newInstance(expert);
            if (isAdd)
                ft.add(frameContentResId, expertQuestionsFragment, FRAGMENT_TAG);
            else
                ft.replace(frameContentResId, expertQuestionsFragment, FRAGMENT_TAG);
            ft.commit();
        }
        return expertQuestionsFragment;
    }

    /**
     * Same as the four-argument attach, in replace mode.
     */
    public static ExpertQuestionsFragment attach(FragmentManager fm, int frameContentResId, User expert) {
        return ExpertQuestionsFragment.attach(fm, frameContentResId, false, expert);
    }

    @Override
    protected void refreshContent() {
        // Clearing both the field list and the adapter empties the screen before the first page is
        // fetched again.
        questionModels.clear();
        if (adapter != null) {
            adapter.clear();
        }
        // Reset through a static call on the helper class, so it acts on the helper's shared state
        // rather than on this list's listener alone.
        EndlessRecyclerList.resetPreviousTotal();
        initGetQuestionsFromServer(expert.getUuid(), startPageIndex);
    }

    @Override
    public void onItemClick(QuestionsModel question) {
        // Opens the answer screen for the tapped question.
        AnswerActivity.startActivity(getBaseActivity(), question);
    }

    /**
     * Long presses are accepted and ignored.
     */
    @Override
    public void onItemLongClick(QuestionsModel question, int position) {

    }
}
