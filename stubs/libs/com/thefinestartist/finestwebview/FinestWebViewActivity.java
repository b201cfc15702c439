// Stand-in for the unserved library FinestWebView: the page screen that FinestWebView.Builder opens
// (a title bar, a progress bar and a WebView, optionally inside a pull-to-refresh layout).
package com.thefinestartist.finestwebview;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class FinestWebViewActivity extends Activity {

    private WebView mWebView;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        final Intent intent = getIntent();
        if (intent.getIntExtra(FinestWebView.EXTRA_THEME, 0) != 0) {
            setTheme(intent.getIntExtra(FinestWebView.EXTRA_THEME, 0));
        }
        super.onCreate(savedInstanceState);
        final String url = intent.getStringExtra(FinestWebView.EXTRA_URL);
        Map<String, String> headers = (Map<String, String>) intent.getSerializableExtra(FinestWebView.EXTRA_HEADERS);
        final Map<String, String> requestHeaders = headers != null ? headers : new HashMap<String, String>();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);

        // This bar holds only the title and the url, with none of the close, back, forward or menu
        // buttons of the library's toolbar.
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        bar.setOrientation(LinearLayout.VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(color(FinestWebView.EXTRA_TOOLBAR_COLOR, 0xff3f51b5));
        final TextView title = new TextView(this);
        title.setText(intent.getStringExtra(FinestWebView.EXTRA_TITLE));
        title.setTextColor(color(FinestWebView.EXTRA_TITLE_COLOR, 0xffffffff));
        title.setTextSize(18);
        bar.addView(title);
        final TextView urlView = new TextView(this);
        urlView.setText(url);
        urlView.setTextColor(color(FinestWebView.EXTRA_URL_COLOR, 0xffffffff));
        urlView.setSingleLine(true);
        urlView.setVisibility(intent.getBooleanExtra(FinestWebView.EXTRA_SHOW_URL, true) ? View.VISIBLE : View.GONE);
        bar.addView(urlView);
        root.addView(bar);

        final ProgressBar progress = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        if (Build.VERSION.SDK_INT >= 21) {
            progress.setProgressTintList(ColorStateList.valueOf(color(FinestWebView.EXTRA_PROGRESS_COLOR, 0xff3f51b5)));
        }
        root.addView(progress);
        if (Build.VERSION.SDK_INT >= 21 && intent.hasExtra(FinestWebView.EXTRA_STATUS_BAR_COLOR)) {
            getWindow().setStatusBarColor(color(FinestWebView.EXTRA_STATUS_BAR_COLOR, 0));
        }

        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(intent.getBooleanExtra(FinestWebView.EXTRA_SUPPORT_ZOOM, false));
        mWebView.getSettings().setBuiltInZoomControls(intent.getBooleanExtra(FinestWebView.EXTRA_SUPPORT_ZOOM, false));
        mWebView.getSettings().setDisplayZoomControls(intent.getBooleanExtra(FinestWebView.EXTRA_ZOOM_CONTROLS, false));
        final SwipeRefreshLayout refresh = new SwipeRefreshLayout(this);
        refresh.setEnabled(intent.getBooleanExtra(FinestWebView.EXTRA_SWIPE_REFRESH, false));
        refresh.setColorSchemeColors(color(FinestWebView.EXTRA_SWIPE_REFRESH_COLOR, 0xff3f51b5));
        refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mWebView.loadUrl(mWebView.getUrl() != null ? mWebView.getUrl() : url, requestHeaders);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                view.loadUrl(link, requestHeaders);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String link) {
                refresh.setRefreshing(false);
                urlView.setText(link);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                if (title.getText().length() == 0) {
                    title.setText(pageTitle);
                }
            }
        });
        refresh.addView(mWebView);
        root.addView(refresh, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
        if (url != null) {
            mWebView.loadUrl(url, requestHeaders);
        }
    }

    private int color(String extra, int fallback) {
        int res = getIntent().getIntExtra(extra, 0);
        return res != 0 ? ContextCompat.getColor(this, res) : fallback;
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(getIntent().getIntExtra(FinestWebView.EXTRA_CLOSE_ENTER, 0),
                getIntent().getIntExtra(FinestWebView.EXTRA_CLOSE_EXIT, 0));
    }
}
