package com.talmetec.teleyare.components;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Scroll listener for paged lists: when the user scrolls to within VISIBLE_THRESHOLD items of the
 * end and the previous page has arrived, onLoadMore gets the next page index (1, 2, …; page 0 is
 * loaded by the list itself). The paging state is shared (static); a refreshed list calls
 * resetPreviousTotal before loading page 0 again.
 */
public abstract class EndlessRecyclerList extends RecyclerView.OnScrollListener {

    private static final int VISIBLE_THRESHOLD = 5;
    private static int previousTotal = 0;
    private static boolean loading = true;
    private static int currentPage = 0;

    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerList(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
        resetPreviousTotal();
    }

    public static void resetPreviousTotal() {
        previousTotal = 0;
        loading = true;
        currentPage = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + VISIBLE_THRESHOLD)) {
            currentPage++;
            onLoadMore(currentPage);
            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);
}
