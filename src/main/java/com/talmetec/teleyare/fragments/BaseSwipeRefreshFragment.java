/*
 * Base for fragments that reload content with a pull-to-refresh gesture. A subclass passes its
 * root view to initSwipeRefreshLayout, implements refreshContent, and calls hideRefresh when
 * loading ends. A pull calls refreshContent, and hideRefresh stops both the spinner and an
 * optional loading view.
 */
package com.talmetec.teleyare.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.views.ViewManager;

public abstract class BaseSwipeRefreshFragment extends BaseFragment {

    // region - Fields
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected View mRootView;

    // endregion

    // region - Base
    protected void initSwipeRefreshLayout(View rootView) {
        // A null root view leaves both fields unset, so later refresh calls only reach the null
        // checks.
        if (rootView != null) {

            mRootView = rootView;
            mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
            if (mSwipeRefreshLayout != null) {

                mSwipeRefreshLayout.setColorSchemeResources(
                        R.color.refresh_progress_1,
                        R.color.refresh_progress_2,
                        R.color.refresh_progress_3);
                mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        refreshContent();
                        // Requires the host activity to be a BaseActivity. Without internet access
                        // the spinner is stopped right after the refresh is started.
                        if (!((BaseActivity) getActivity()).checkForInternetAccess()) {
                            hideRefresh();
                        }
                    }
                });
            }
        }
    }

    protected abstract void refreshContent();
    // endregion

    // region - SwipeRefreshLayout
    protected void hideRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
        try {
            // If initSwipeRefreshLayout never stored a root view, mRootView is null and the
            // exception is caught and printed.
            if (mRootView.findViewById(R.id.loadingView) != null)
                mRootView.findViewById(R.id.loadingView).setVisibility(View.GONE);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner, then shows the timeout message on the swipe layout when isTimeout is set
     * and the layout exists.
     */
    protected void hideRefresh(boolean isTimeout) {

        hideRefresh();

        if (isTimeout && mSwipeRefreshLayout != null) {

            ViewManager.getInstance().showMessageErrorForTimeout(mSwipeRefreshLayout);
        }

    }

    protected void showRefresh() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
    }
    // endregion
}
