/*
 * Detects when a ListView or RecyclerView has been scrolled to its end and calls onEndOfList once
 * for each new furthest position. For a RecyclerView, onScrolled derives the first visible
 * position, visible count and total from the layout manager and passes them to onScroll, which is
 * also the ListView callback, so both share one test. mOldPosition remembers where loading was
 * last asked for; call reInit after replacing the list contents so the next end triggers again.
 * The header and footer flags each shift the counts by one.
 */
package com.talmetec.teleyare.views;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.widget.AbsListView;

/**
 * Scroll listener for ListView and RecyclerView that notifies when the end of the list is reached.
 * Use reInit() for clearing the state.
 */
public class EndlessScrollListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {

    protected OnEndlessScrollListener mListener;
    private static final int PADDING_DOWN_ITEM = 0; //the minimum number of items below current item before we call load more items
    private int mOldPosition = 0; //the position at which loading more was last requested
    private RecyclerView.LayoutManager mLayoutManager;
    private int mIncludeHeader = 0;
    private int mIncludeFooter = 0;

    /**
     * Called once per instance, so each of mIncludeHeader and mIncludeFooter ends up 0 or 1.
     */
    private void m_init(boolean includeHeader, boolean includeFooter, RecyclerView.LayoutManager layoutManager,  OnEndlessScrollListener listener) {
        this.mListener = listener;
        this.mLayoutManager = layoutManager;
        if(includeHeader) {
            mIncludeHeader++;
        }
        if(includeFooter) {
            mIncludeFooter++;
        }
        reInit();
    }

    public EndlessScrollListener(OnEndlessScrollListener listener) {
        this(false, false, listener);
    }

    public EndlessScrollListener(boolean includeHeader, boolean includeFooter, OnEndlessScrollListener listener) {
        m_init(includeHeader, includeFooter, null, listener);
    }

    /**
     * onScrolled dereferences mLayoutManager, so the RecyclerView path needs one of the
     * constructors that take a layout manager; the others leave it null and suit only the ListView
     * path.
     */
    public EndlessScrollListener(boolean includeHeader, boolean includeFooter, RecyclerView.LayoutManager layoutManager, OnEndlessScrollListener listener) {
        m_init(includeHeader, includeFooter, layoutManager, listener);
    }

    public EndlessScrollListener(RecyclerView.LayoutManager layoutManager, OnEndlessScrollListener listener) {
        this(false, false, layoutManager, listener);
    }

    public void reInit() {
        mOldPosition = 0;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example with no header or footer: first 15, visible 5, total 20 gives cur 20, which
        // meets the first test (20 >= 19); with mOldPosition 0 it fires and stores 20.
        int curItemPosition = firstVisibleItem + PADDING_DOWN_ITEM + visibleItemCount + mIncludeFooter + mIncludeHeader;

        // The end must be reached, something must be visible and the list must not sit at its top,
        // so a list whose first item is still position 0 never triggers here.
        if (curItemPosition >= totalItemCount - 1 + mIncludeFooter + mIncludeHeader && visibleItemCount > 0 && firstVisibleItem != 0) {

            Log.d("**LOAD", "loadMore -- f:" + firstVisibleItem + " , c:" + visibleItemCount + " , total:" + totalItemCount);
            // Fires only past the last stored position, so repeated events at the same end (cur 20
            // again) do nothing until more items make cur larger; a list that fits entirely on
            // screen never fires.
            if (curItemPosition > mOldPosition + mIncludeFooter  && visibleItemCount != totalItemCount) {

                Log.w("**LOAD", curItemPosition + " > " + mOldPosition + "   ----and--- " + Math.abs(curItemPosition - mOldPosition) + " >= " + PADDING_DOWN_ITEM);
                Log.i("**LOAD", "f:" + firstVisibleItem + " , c:" + visibleItemCount + " , total:" + totalItemCount);
                mOldPosition = curItemPosition;
                mListener.onEndOfList();
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
    }

    /**
     * Returns the largest position in the array, one entry per staggered span; an empty array
     * gives 0.
     */
    public int getLastVisibleItem(int[] lastVisibleItemPositions) {
        int maxSize = 0;
        for (int i = 0; i < lastVisibleItemPositions.length; i++) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i];
            }
            else if (lastVisibleItemPositions[i] > maxSize)
                maxSize = lastVisibleItemPositions[i];
        }
        return maxSize;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int visibleItemCount = mLayoutManager.getChildCount();

        // Header and footer rows are taken out of the item count so only content rows are
        // compared.
        int totalItemCount = mLayoutManager.getItemCount() - mIncludeFooter - mIncludeHeader;
        int firstVisibleItem = 0;

        int lastVisibleItemPosition = 0;

        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            int[] lastVisibleItemPositions = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
            // get maximum element within the list
            lastVisibleItemPosition = getLastVisibleItem(lastVisibleItemPositions);
        } else if (mLayoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        } else if (mLayoutManager instanceof GridLayoutManager) {
            lastVisibleItemPosition = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
        }
        // Estimates the first visible position as last visible minus child count, clamped at 0:
        // last 24 with 6 children gives 18.
        firstVisibleItem = lastVisibleItemPosition - visibleItemCount;
        if(firstVisibleItem < 0) {
            firstVisibleItem = 0;
        }

        onScroll(null, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * This OnEndlessScrollListener listener's onEndOfList method is fired when items of a list are scrolled to the end
     */
    public static interface OnEndlessScrollListener {

        /**
         * Called when the list has reached the end of it's content.
         */
        void onEndOfList();
    }
}
