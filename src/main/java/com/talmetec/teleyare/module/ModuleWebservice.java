/*
 * Builds one HTTP call from chained setters; request then runs it on a new thread. The thread
 * checks the cache file for that call and otherwise reads from the network, rewriting the cache
 * when it is enabled. The body or the error is then posted to the listener through a handler on
 * the main looper. m_readFromNet also feeds the response token into Social and the server time
 * into G and ExpertWorkingTimeController.
 */
package com.talmetec.teleyare.module;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.common.firebase.fcm.FCM;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;

import org.apache.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okio.BufferedSource;
import okio.Okio;

/**
 * Legacy HTTP helper: sends the parameters (one pair "data" = JSON in practice) as a query (GET)
 * or a form (POST) with the same headers as core.api.Webservice, stores the Token and SERVER_TIME
 * response headers, and hands the body to the listener on the main thread. With the cache
 * enabled, a body younger than the expire time is delivered from the cache (fromCache true)
 * instead of asking the server.
 */
public class ModuleWebservice {
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";
    /**
     * These codes are compared only in m_readFromNet. Any other value, including the default 0,
     * falls back to choosing the method from the parameters.
     */
    public static final int METHOD_GET = 6574;
    public static final int METHOD_POST = 6575;

    private final Context mContext;
    private String mUrl;
    private List<NameValuePair> mParameters;
    private int mMethod = 0;
    private boolean mEnableCache = false;
    /**
     * By default a cache file lives for one hour, connecting may take 60 seconds and reading may
     * take 60000 ms.
     */
    private long mCacheExpireTimeInMinutes = 60;
    private int mConnectionTimeoutSeconds = 60;
    private int mSocketTimeoutMillis = 60000;
    private ModuleWebserviceListener mListener;

    public ModuleWebservice(Context context) {
        mContext = context;
    }

    public ModuleWebservice setUrl(String url) {
        mUrl = url;
        return this;
    }

    public ModuleWebservice setParameters(List<NameValuePair> parameters) {
        mParameters = parameters;
        return this;
    }

    /**
     * 6574 is GET, 6575 is POST. Unset, a request with parameters is a form POST.
     */
    public ModuleWebservice setMethod(int method) {
        mMethod = method;
        return this;
    }

    public ModuleWebservice setEnableCache(boolean enableCache) {
        mEnableCache = enableCache;
        return this;
    }

    public ModuleWebservice setCacheExpireTimeInMinutes(long minutes) {
        mCacheExpireTimeInMinutes = minutes;
        return this;
    }

    public ModuleWebservice connectionTimeout(int seconds) {
        mConnectionTimeoutSeconds = seconds;
        return this;
    }

    public ModuleWebservice socketTimeout(int millis) {
        mSocketTimeoutMillis = millis;
        return this;
    }

    public ModuleWebservice setOnModuleWebserviceListener(ModuleWebserviceListener listener) {
        mListener = listener;
        return this;
    }

    /**
     * Runs on its own thread; the listener is called on the main thread.
     */
    public void request() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The cache file is resolved even when the cache is off, which also creates the
                // cache directory.
                File cacheFile = m_getCacheFile();
                try {
                    // A cached body is used while its file is younger than the expire time. With
                    // 60 minutes, a file written 59 minutes ago is delivered, and one written 61
                    // minutes ago is fetched again and overwritten.
                    if (mEnableCache && cacheFile.exists() && System.currentTimeMillis() - cacheFile.lastModified()
                            < TimeUnit.MINUTES.toMillis(mCacheExpireTimeInMinutes)) {
                        BufferedSource source = Okio.buffer(Okio.source(cacheFile));
                        m_deliver(source.readUtf8(), true, null);
                        source.close();
                        return;
                    }
                    String data = m_readFromNet();
                    // The cache is written only after a successful read, so an error or a non-200
                    // response leaves the old file in place.
                    if (mEnableCache) Okio.buffer(Okio.sink(cacheFile)).writeUtf8(data).close();
                    m_deliver(data, false, null);
                } catch (Exception e) {
                    // Every failure ends here and reaches the listener's onFail, whether it comes
                    // from the network, the HTTP status or cache file I/O.
                    m_deliver(null, false, e);
                }
            }
        }).start();
    }

    private String m_readFromNet() throws IOException {
        Social social = Social.getInstance(mContext);
        // When the method is neither GET nor POST, non-empty parameters make a form POST and none
        // make a GET. For example, one data pair with the method unset is posted as a form.
        boolean post = mMethod == METHOD_POST || (mMethod != METHOD_GET && mParameters != null && !mParameters.isEmpty());
        HttpUrl.Builder url = HttpUrl.get(mUrl).newBuilder();
        FormBody.Builder form = new FormBody.Builder();
        if (mParameters != null) {
            for (NameValuePair pair : mParameters) {
                // Pairs with a null value are left out of both the query and the form.
                if (pair.getValue() == null) continue;
                if (post) form.add(pair.getName(), pair.getValue());
                else url.addQueryParameter(pair.getName(), pair.getValue());
            }
        }
        Request.Builder request = new Request.Builder().url(url.build())
                .header("Authorization", "Bearer " + social.getToken())
                .header("client", G.CLIENT_TITLE)
                .header("registrationId", new FCM(mContext).getRegistrationID())
                .header("clientVersion", "" + social.getAppVersion())
                .header("User-Agent", "Android (" + G.CLIENT_TITLE + " " + social.getAppVersion() + ") " + System.getProperty("http.agent"));
        if (post) request.post(form.build());
        // A new client is built for each call with this instance's timeouts.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(mConnectionTimeoutSeconds, TimeUnit.SECONDS)
                .readTimeout(mSocketTimeoutMillis, TimeUnit.MILLISECONDS)
                .build();
        Response response = client.newCall(request.build()).execute();
        try {
            // Any status other than 200, including other 2xx codes, is reported as a failure, and
            // the finally block still closes the response.
            if (response.code() != 200) throw new IOException("HTTP " + response.code() + " " + mUrl);
            // A Token header replaces the stored token that later requests send as their bearer.
            if (response.header("Token") != null) social.setToken(response.header("Token"));
            if (response.header("SERVER_TIME") != null) {
                // SERVER_TIME arrives in seconds, so a value of 5 becomes 5000 ms.
                G.serverTimeInMilliSecond = Long.parseLong(response.header("SERVER_TIME")) * 1000;
                ExpertWorkingTimeController.syncServerTime(G.serverTimeInMilliSecond, true);
            }
            return response.body().string();
        } finally {
            response.close();
        }
    }

    private void m_deliver(final String data, final boolean fromCache, final Exception e) {
        // With no listener the result is dropped, although the cache has already been written.
        if (mListener == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (e != null) mListener.onFail(e);
                else mListener.onDataReceive(data, fromCache);
            }
        });
    }

    private File m_getCacheFile() {
        File dir = new File(mContext.getCacheDir(), "module");
        dir.mkdirs();
        // The key joins the URL, the method code and the parameter list's toString. Repeating the
        // same request reuses the same file, and the file name is the hex form of the key's hash.
        String key = mUrl + "?" + mMethod + (mParameters == null ? "" : mParameters.toString());
        return new File(dir, Integer.toHexString(key.hashCode()) + ".dat");
    }

    public interface ModuleWebserviceListener {
        /**
         * fromCache is true when data was read from the cache file instead of the server.
         */
        void onDataReceive(String data, boolean fromCache);

        void onFail(Exception exception);
    }
}
