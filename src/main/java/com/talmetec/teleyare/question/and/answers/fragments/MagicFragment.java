/*
 * Loading and empty-state helpers for list screens built on BaseSwipeRefreshFragment. showLoading
 * posts the overlay on G.HANDLER with a 100 ms delay, and hideLoading cancels that pending task,
 * so a response that arrives sooner never shows the overlay. hideLoading also hides the bottom
 * progress bar and the swipe indicator. initLoadingView must run before the posted task fires,
 * because that task uses loadingView without a null check.
 */
package com.talmetec.teleyare.question.and.answers.fragments;

import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.fragments.BaseSwipeRefreshFragment;
import com.talmetec.teleyare.question.and.answers.adapter.QuestionListAdapter;

public class MagicFragment extends BaseSwipeRefreshFragment {

    protected QuestionListAdapter adapter;
    protected RecyclerView listView;
    protected View loadingView;
    protected ProgressBar progressBar;
    /**
     * The pending delayed overlay task, kept so it can be cancelled.
     */
    private Runnable showLoadingTask;

    public void initLoadingView(View rootView) {
        loadingView = rootView.findViewById(R.id.loadingView);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // The bar is optional in the layout; when present, its spinner is tinted with the primary
        // colour.
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
    }

    public void hideLoading() {
        if (showLoadingTask != null) G.HANDLER.removeCallbacks(showLoadingTask);
        if (loadingView != null) loadingView.setVisibility(View.GONE);
        if (progressBar != null) progressBar.setVisibility(View.GONE);
        hideRefresh();
    }

    @Override
    protected void refreshContent() {

    }

    public void showLoading(final View rootView) {
        // Replaces any pending task, so repeated calls within 100 ms still show the overlay once.
        // The task also hides the empty view.
        if (showLoadingTask != null) G.HANDLER.removeCallbacks(showLoadingTask);
        showLoadingTask = new Runnable() {
            @Override
            public void run() {
                initTvEmpty(false, rootView, false);
                loadingView.setVisibility(View.VISIBLE);
            }
        };
        G.HANDLER.postDelayed(showLoadingTask, 100);
    }

    public void showProgressBar() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * visibility shows or hides both the text and the image, and onError picks the load-failed
     * text over not_found. Both views must exist in rootView.
     */
    public void initTvEmpty(boolean onError, View rootView, boolean visibility) {
        final TextView tvEmpty = (TextView) rootView.findViewById(R.id.tvEmpty);
        final ImageView imgEmpty = (ImageView) rootView.findViewById(R.id.imgEmpty);

        if (visibility) {
            tvEmpty.setVisibility(View.VISIBLE);
            imgEmpty.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.GONE);
            imgEmpty.setVisibility(View.GONE);
        }

        if (onError) {
            tvEmpty.setText(mLanguage.getText("load_list_failed"));
        } else {
            tvEmpty.setText(mLanguage.getText("not_found"));
        }
    }
}
