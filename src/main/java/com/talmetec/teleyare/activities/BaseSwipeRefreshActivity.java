/*
 * Base for screens with pull-to-refresh: subclasses call initSwipeRefreshLayout after their layout
 * is set, implement refreshContent, and call hideRefresh when loading ends. Every method tolerates
 * a layout without swipeRefreshLayout.
 */
package com.talmetec.teleyare.activities;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.views.ViewManager;

public abstract class BaseSwipeRefreshActivity extends BaseActivity {

    protected SwipeRefreshLayout mSwipeRefreshLayout;

    protected void initSwipeRefreshLayout() {
        mSwipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setColorSchemeResources(R.color.refresh_progress_1, R.color.refresh_progress_2, R.color.refresh_progress_3);
            // refreshContent is called even when offline. In that case the spinner is stopped
            // right after it returns, because no load will end it.
            mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshContent();
                    if (!checkForInternetAccess())
                        hideRefresh();
                }
            });
        }
    }

    /**
     * When the layout has no loadingView, findViewById returns null and the resulting exception is
     * caught and printed, so this is safe to call on any screen.
     */
    protected void hideRefresh() {
        if(mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(false);
        try {
            findViewById(R.id.loadingView).setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the spinner and the loading view, then shows the timeout message on the swipe layout
     * when isTimeout is set and the layout exists.
     */
    protected void hideRefresh(boolean isTimeout) {
        hideRefresh();
        if (isTimeout && mSwipeRefreshLayout != null) {
            ViewManager.getInstance().showMessageErrorForTimeout(mSwipeRefreshLayout);
        }
    }

    /**
     * Does nothing when the layout has no swipeRefreshLayout.
     */
    protected void showRefresh() {
        if(mSwipeRefreshLayout != null)
            mSwipeRefreshLayout.setRefreshing(true);
    }

    /**
     * Called on every pull gesture.
     */
    protected abstract void refreshContent();
}
