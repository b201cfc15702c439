/*
 * Adds hide and show callbacks for surrounding controls on top of the endless-scroll check.
 * Vertical scroll deltas are summed only while they move toward changing the current state, and
 * once the sum passes 20 px down onHide fires, or past 20 px up onShow fires, each time resetting
 * the sum. The constructors accept only OnHidingScrollListener, which is what makes the cast of
 * mListener hold.
 */
package com.talmetec.teleyare.views;

import android.support.v7.widget.RecyclerView;

public class HidingViewEndlessScrollListener extends EndlessScrollListener {
    private int mScrolledDistance = 0;
    private boolean mControlsVisible = true;
    private static final int HIDE_THRESHOLD = 20;

    public HidingViewEndlessScrollListener(boolean includeHeader, boolean includeFooter, OnHidingScrollListener listener) {
        super(includeHeader, includeFooter, listener);
    }

    public HidingViewEndlessScrollListener(boolean includeHeader, boolean includeFooter, RecyclerView.LayoutManager layoutManager, OnHidingScrollListener listener) {
        super(includeHeader, includeFooter, layoutManager, listener);
    }

    public HidingViewEndlessScrollListener(RecyclerView.LayoutManager layoutManager, OnHidingScrollListener listener) {
        super(layoutManager, listener);
    }

    public HidingViewEndlessScrollListener(OnHidingScrollListener listener) {
        super(listener);
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The check runs before this event's dy is added, so with dy 15 then 10 the sum reaches 25
        // on the second event and onHide fires on the third.
        if (mScrolledDistance > HIDE_THRESHOLD && mControlsVisible) {
            ((OnHidingScrollListener) mListener).onHide();
            mControlsVisible = false;
            mScrolledDistance = 0;
        } else if (mScrolledDistance < -HIDE_THRESHOLD && !mControlsVisible) {
            ((OnHidingScrollListener) mListener).onShow();
            mControlsVisible = true;
            mScrolledDistance = 0;
        }

        // Scrolling against the current state is ignored rather than subtracted, so small
        // reversals do not undo progress toward the threshold.
        if ((mControlsVisible && dy > 0) || (!mControlsVisible && dy < 0)) {
            mScrolledDistance += dy;
        }
    }

    public interface OnHidingScrollListener extends OnEndlessScrollListener {
        public void onHide();
        public void onShow();
    }
}
