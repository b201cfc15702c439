/*
 * Shows a terms text and reports the user's choice back to the caller as an activity result. The
 * text comes from a raw resource chosen through an intent extra, which the static starters set,
 * and the Agree and Disagree buttons set RESULT_AGREE or RESULT_DISAGREE and finish. A retry
 * button can instead fetch the terms from the server, showing a loading view while waiting and
 * disabling both buttons on failure. Agree is disabled at the start of setup and enabled once the
 * local text is in place.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TermActivity extends BaseActivity {
    /**
     * Intent key carrying the raw resource id of the terms text; read back by m_getRawResId.
     */
    private static final String EXTRA_TERMS_RES_ID = "EXTRA_TERMS_RES_ID";
    /**
     * Custom result codes the caller receives in onActivityResult, distinct from the platform's
     * RESULT_OK and RESULT_CANCELED.
     */
    public static int RESULT_AGREE = 567;
    public static int RESULT_DISAGREE = 568;

    private Button btnAgree;
    private Button btnDisAgree;
    private WebView webView;
    /**
     * Bound to the same view id as btnDisAgree; assigned only in init_btnDisagree.
     */
    private Button btnDisagree;
    private View btnRetry;
    /**
     * Set by the JavaScript bridge when a loaded page looks empty or not found; the response
     * handler reads it to choose the retry button over enabling the buttons.
     */
    private boolean mIsInternalError;
    private View loadingView;
    private TextView tvTermContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_term);
        btnAgree = (Button) findViewById(R.id.btnAgree);
        btnDisAgree = (Button) findViewById(R.id.btndDisagree);
        loadingView = findViewById(R.id.loadingView);
        // Agree stays off until the terms text is loaded.
        btnAgree.setEnabled(false);


        initActionBar(false, false);
        m_init_btnRetry();
        init_btnAgree();
        // Must run before m_init_tvTermContent, which enables btnDisagree; that field is only
        // assigned here, so swapping the calls would hit a null reference.
        init_btnDisagree();

        m_init_tvTermContent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkForUpdate();
    }

    @Override
    public boolean checkForInternetAccess() {
        return true;
    }

    private void m_init_tvTermContent() {
        // The local text loads synchronously, so the loading view is hidden and both buttons are
        // enabled straight away.
        loadingView.setVisibility(View.GONE);
        btnAgree.setEnabled(true);
        btnDisagree.setEnabled(true);

        tvTermContent = (TextView) findViewById(R.id.tvTermContent);
        String htmlTernContent = m_getTermsFromRawResource();
        // Html.fromHtml renders the markup as styled text; the empty string returned by a failed
        // read gives an empty view.
        tvTermContent.setText(Html.fromHtml(htmlTernContent));
    }

    private void init_btnAgree() {
        btnAgree.setText(mLanguage.getText("agree"));
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_AGREE);
                finish();
            }
        });
    }

    private void init_btnDisagree() {
        btnDisagree = (Button) findViewById(R.id.btndDisagree);
        btnDisagree.setText("" + mLanguage.getText("disagree"));
        btnDisagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setResult(RESULT_DISAGREE);
                finish();
            }
        });
    }

    /**
     * Reads the resource in one read sized by available() and decodes it with the platform default
     * charset. Any failure returns the empty string, and the stream is closed either way.
     */
    private String m_getTermsFromRawResource() {
        String rawString = "";
        InputStream inputStream = null;
        try {
            Resources res = getResources();
            inputStream = res.openRawResource(m_getRawResId());
            byte[] b = new byte[inputStream.available()];
            inputStream.read(b);
            rawString = new String(b);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return rawString;
    }


    private int m_getRawResId() {
        // Falls back to R.raw.terms when the intent carries no extra.
        return getIntent().getIntExtra(EXTRA_TERMS_RES_ID, R.raw.terms);
    }

    private void m_init_btnRetry() {
        btnRetry = findViewById(R.id.btnRetry);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadingView.setVisibility(View.VISIBLE);
                btnRetry.setVisibility(View.GONE);
                m_makeRequestForTerms();
            }
        });
    }

    private void m_init_webView() {
        webView = (WebView) findViewById(R.id.term_wbv_term);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (btnRetry.getVisibility() != View.VISIBLE) {
                    if (mIsInternalError) {
                        btnRetry.setVisibility(View.VISIBLE);
                    } else {
                        loadingView.setVisibility(View.GONE);
                        btnAgree.setEnabled(true);
                        btnDisAgree.setEnabled(true);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadingView.setVisibility(View.GONE);
                btnAgree.setEnabled(false);
                btnDisAgree.setEnabled(false);
                btnRetry.setVisibility(View.VISIBLE);

            }
        });
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("http://app-server.example/core/plainTextLaws");
    }

    /**
     * Fetches the terms with a GET request, caching off and a single params entry whose value is
     * the text null. On success the received HTML replaces the displayed text.
     */
    private void m_makeRequestForTerms() {
        ArrayList<NameValuePair> param = new ArrayList<>();
        param.add(new BasicNameValuePair("params", "null"));
        ModuleWebservice module = new ModuleWebservice(getApplicationContext());
        ModuleWebservice.ModuleWebserviceListener listener = new ModuleWebservice.ModuleWebserviceListener() {
            @Override
            public void onDataReceive(String data, boolean isFromCache) {
                try {
                    // If the JS bridge flagged an error, the retry button comes back; otherwise
                    // loading ends and both buttons are enabled before the text is replaced.
                    if (btnRetry.getVisibility() != View.VISIBLE) {
                        if (mIsInternalError) {
                            btnRetry.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.GONE);
                            btnAgree.setEnabled(true);
                            btnDisAgree.setEnabled(true);
                        }
                    }

                    tvTermContent.setText(Html.fromHtml(data));
                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception while showing the data leads to the same error state as a
                    // network failure.
                    m_errorUIInit();
                }
            }

            @Override
            public void onFail(Exception exception) {
                m_errorUIInit();
            }

        };
        module
                .setUrl("http://app-server.example/terms.html")
                .setOnModuleWebserviceListener(listener)
                .setParameters(param)
                .setEnableCache(false)
                .setCacheExpireTimeInMinutes(30L)
                .connectionTimeout(30)
                .socketTimeout(30000)
                .setMethod(ModuleWebservice.METHOD_GET)
                .request();
    }

    /**
     * Error state: loading hidden, both buttons disabled so neither choice can be reported, and
     * retry offered.
     */
    private void m_errorUIInit() {
        loadingView.setVisibility(View.GONE);
        btnAgree.setEnabled(false);
        btnDisAgree.setEnabled(false);
        btnRetry.setVisibility(View.VISIBLE);
    }

    class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            // Page HTML shorter than five characters, or containing not found, counts as an
            // internal error; for example, an empty body of length 0 sets the flag.
            if (html.length() < 5 || html.contains("not found")) {
                mIsInternalError = true;
            }
        }
    }

    /**
     * All starters end here; the caller's requestCode comes back with RESULT_AGREE or
     * RESULT_DISAGREE.
     */
    public static void startActivityForResult(BaseActivity activity, int requestCode, int termsResId) {
        Intent intent = new Intent(activity, TermActivity.class);
        intent.putExtra(EXTRA_TERMS_RES_ID, termsResId);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(BaseActivity activity, int requestCode) {
        startActivityForResult(activity, requestCode, R.raw.terms);
    }

    /**
     * true selects the experts' terms resource, false the general terms.
     */
    public static void startActivityForResult(BaseActivity activity, int requestCode, boolean isExpertTerms) {
        if (isExpertTerms) {
            startActivityForResult(activity, requestCode, R.raw.terms_experts);
        } else {
            startActivityForResult(activity, requestCode);
        }
    }
}
