/*
 * Opens a URL in a WebView. The URL comes from the URL extra, or from a non-empty postUrl extra,
 * and the page title comes from the TITLE extra. The initial load and every link the page
 * navigates to are sent with an Authorization Bearer header built from the Social token. A bar
 * shows the current URL and a loading label until onPageFinished puts the page title there and
 * hides the progress bar. A touch listener keeps single-finger drags vertical. Callers start it
 * through the static startActivity, which sets these extras.
 */
package com.talmetec.teleyare.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.logic.Social;

import java.util.HashMap;
import java.util.Map;

public class MainBrowserActivity extends BaseActivity {
    private WebView webView;
    private TextView tvUrl;
    private TextView tvLoadTitle;
    /**
     * Starts empty, so loadUrl gets "" when no extra provides a URL.
     */
    private String postUrl = "";
    private ProgressBar progressBar;
    private static String EXTRA_URL = "URL";
    private static String EXTRA_PAGE_TITLEL = "TITLE";
    private String pageTitle = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_browser);

        initActionBar();
        // This runs before the views are found. Missing keys in the extras leave postUrl or
        // pageTitle null.
        initExtra();
        tvUrl = findViewById(R.id.tvUrl);
        tvLoadTitle = findViewById(R.id.tvLoadTitle);
        webView = findViewById(R.id.webView);
        progressBar = findViewById(R.id.progressBar);

        // A non-empty postUrl extra takes priority over the URL extra read in initExtra.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("postUrl")))
            postUrl = getIntent().getStringExtra("postUrl");

        tvUrl.setText(postUrl);

        // This label stays until onPageFinished replaces it with pageTitle.
        tvLoadTitle.setText("\u062f\u0631\u062d\u0627\u0644 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc");

        initWebView();

    }

    private void initExtra() {
        Bundle b = this.getIntent().getExtras();
        if (b != null) {
            postUrl = b.getString(EXTRA_URL);
            pageTitle = b.getString(EXTRA_PAGE_TITLEL);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true with no items added displays an empty menu.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The home (up) button hides the keyboard and closes the activity, and the event is
            // still passed to super.
            case android.R.id.home:
                hideSoftKeyboard();
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private class MyWebChromeClient extends WebChromeClient {
        Context context;

        public MyWebChromeClient(Context context) {
            this.context = context;
        }
    }

    private void initWebView() {

        webView.setWebChromeClient(new MyWebChromeClient(this));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                tvUrl.setText(url);
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Authorization", "Bearer " + Social.getInstance(getApplicationContext()).getToken());
                view.loadUrl(url, extraHeaders);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // When the activity was launched without a title, pageTitle is null and the
                // loading label and the old URL stay in place.
                if (url != null && pageTitle != null) {
                    tvUrl.setText(url);
                    tvLoadTitle.setText(pageTitle);
                }
                // Nothing here makes the progress bar visible again, so it stays hidden after the
                // first page finishes.
                progressBar.setVisibility(View.GONE);
            }
        });
        // Cache and history are cleared before the first load, so earlier sessions are not reused.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setBuiltInZoomControls(true);
        // The page starts at 200 percent scale.
        webView.setInitialScale(200);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Multi-touch events are consumed here
                if (event.getPointerCount() > 1) {
                    return true;
                }
                // Pin the x position to where the touch started, so single-finger drags only scroll vertically
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The starting x is stored for the later events of the same gesture.
                        m_downX = event.getX();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_MOVE:
                        event.setLocation(m_downX, event.getY());
                        break;
                }
                // Returning false lets the WebView handle the event, with its x already rewritten.
                return false;
            }
        });
        // The first load gets the same Bearer header as the later navigations.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Authorization", "Bearer " + Social.getInstance(getApplicationContext()).getToken());
        webView.loadUrl(postUrl, extraHeaders);
    }

    /**
     * Shared with the touch listener. It is 0 until the first ACTION_DOWN.
     */
    private float m_downX;

    public static void startActivity(Context context, String url, String pageTitle) {

        Intent i = new Intent(context, MainBrowserActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
        // start this activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(EXTRA_URL, url);
        i.putExtra(EXTRA_PAGE_TITLEL, pageTitle);
        context.startActivity(i);

    }
}
