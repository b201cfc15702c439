/*
 * Abstract base for Retrofit API calls: subclasses implement sendRequest and build their calls on
 * getClient(). getClient picks a caching OkHttp client when a CacheModel was set and a plain one
 * otherwise, both with a lenient Gson converter and the configured base URL. Both clients add
 * authorization and client-identification headers to each request and apply the Token and
 * SERVER_TIME response headers. On an authentication challenge they sign out to the login screen.
 * Disk caches are shared per directory through a static map.
 */
package com.talmetec.teleyare.core.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.classes.common.firebase.fcm.FCM;
import com.talmetec.teleyare.classes.common.log.Log;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class Webservice extends Log {
    public static String SUCCESS = "SUCCESS";
    public static String ERROR = "ERROR";
    public static String LOG_PREFIX_WEBSERVICE = "WEBSERVICE==>";
    public Context context;
    private Config config;
    /**
     * One Cache per absolute directory path, shared by all instances so that two Cache objects
     * never open the same directory.
     */
    private static final Map<String, Cache> CACHES = new HashMap<>();

    /**
     * Synchronized because clients may be built from several threads. The size only counts when
     * the entry is first created: once a 50 MiB cache exists for a directory, a request for 10 MiB
     * returns that same 50 MiB cache.
     */
    private static synchronized Cache sharedCache(File dir, long size) {
        String key = dir.getAbsolutePath();
        Cache cache = CACHES.get(key);
        if (cache == null) {
            cache = new Cache(dir, size);
            CACHES.put(key, cache);
        }
        return cache;
    }

    /**
     * Starts with a fresh Config; setBaseUrl and setCache write into it.
     */
    public Webservice(Context mContext) {
        this.context = mContext;
        config = new Config();
        logPrefix = LOG_PREFIX_WEBSERVICE;
    }

    public Webservice setBaseUrl(String baseUrl) {
        config.setBaseUrl(baseUrl);
        return this;
    }

    /**
     * Replaces the Config outright and drops any base URL or cache set before, so call it before
     * setBaseUrl and setCache.
     */
    public Webservice setConfig(Config mConfig) {
        this.config = mConfig;
        return this;
    }

    /**
     * A non-null cache model makes getClient build the caching client.
     */
    public Webservice setCache(CacheModel cacheModel) {
        config.setCacheModel(cacheModel);
        return this;
    }

    /**
     * Builds a new OkHttpClient and Retrofit on every call; only the Cache object is shared
     * between calls.
     */
    public Retrofit getClient() {

        OkHttpClient client;
        if (config.getCacheModel() != null) {
            client = client(config);
        } else {
            client = client();
        }

        Gson gson = new GsonBuilder()
                .setLenient()
                .create();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(config.getBaseUrl())
                .client(client)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();


        return retrofit;
    }

    /**
     * Caching client. The application interceptor sees every call, including those answered from
     * the disk cache. The network interceptor runs only for calls that reach the server, and its
     * rewritten response is what OkHttp stores. With the defaults, an online call uses "public,
     * max-age=60" and an offline one "public, only-if-cached, max-stale=3600".
     */
    public OkHttpClient client(final Config config){
        final OkHttpClient mClient = new OkHttpClient.Builder()
                .cache(sharedCache(config.getCacheModel().getCacheDir(), config.getCacheModel().getCacheSize()))
                .authenticator(authenticator())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {

                        Request originalRequest = chain.request();

                        String network = "";
                        // Evaluated per request, so a change in connectivity changes behaviour
                        // without rebuilding the client.
                        boolean online = isNetworkAvailable(context);
                        if (online){
                            network = "public, max-age=" + config.getCacheModel().getMaxAge();
                        }else{
                            network = "public, only-if-cached, max-stale=" + config.getCacheModel().getExpireTime();
                        }

                        Request request = originalRequest.newBuilder()
                                .removeHeader("Authorization")
                                .header("Authorization", "Bearer "+Social.getInstance(context).getToken())
                                .header("client", getClientTitle())
                                .header("registrationId", getFcmRegistrationId())
                                .header("clientVersion", ""+Social.getInstance(context).getAppVersion())
                                .header("User-Agent", getAgent())
                                .build();

                        // Only offline requests are forced to the cache. If nothing usable is
                        // stored, OkHttp answers with a 504 rather than going to the network.
                        if (!online) {
                            request = request.newBuilder().header("Cache-Control", network).build();
                        }
                        Response response = chain.proceed(request);

                        if (response.code() != 200) {
                            error("URL = " + request.url().toString() + " status" + response.code());
                        }
                        if (response.headers().get("Token") != null)
                            setToken(response.headers().get("Token"));
                        if (response.headers().get("SERVER_TIME") != null) {
                            setServerTime(response.headers().get("SERVER_TIME"));
                        }

                        // Rewriting Cache-Control here affects only what Retrofit sees; what gets
                        // stored is decided by the network interceptor below.
                        return response.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                .removeHeader("Authorization")
                                .header("Cache-Control", network)
                                .header("Authorization", getToken())
                                .build();

                    }
                })
                .addNetworkInterceptor(new Interceptor() {
                    // Sits between OkHttp's cache and the server, so its header and token handling
                    // apply only to real network traffic.
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {

                        Request originalRequest = chain.request();

                        String network = "";
                        if (isNetworkAvailable(context)){
                            network = "public, max-age=" + config.getCacheModel().getMaxAge();
                        }else{
                            network = "public, only-if-cached, max-stale=" + config.getCacheModel().getExpireTime();
                        }

                        Request request = originalRequest.newBuilder()
                                .removeHeader("Authorization")
                                .header("Authorization", "Bearer "+Social.getInstance(context).getToken())
                                .header("client", getClientTitle())
                                .header("registrationId", getFcmRegistrationId())
                                .header("clientVersion", ""+Social.getInstance(context).getAppVersion())
                                .header("User-Agent", getAgent())
                                .build();

                        Response response = chain.proceed(request);

                        // Network responses pass through both interceptors, so the token and clock
                        // are set twice. Stored entries keep their Token and SERVER_TIME headers,
                        // so the application interceptor applies them again when an entry is
                        // served from the cache.
                        if (response.headers().get("Token") != null)
                            setToken(response.headers().get("Token"));
                        if (response.headers().get("SERVER_TIME") != null) {
                            setServerTime(response.headers().get("SERVER_TIME"));
                        }
                        return response.newBuilder()
                                .removeHeader("Pragma")
                                .removeHeader("Cache-Control")
                                .removeHeader("Authorization")
                                .header("Cache-Control", network)
                                .header("Authorization", getToken())
                                .build();

                    }
                })
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
        return mClient;
    }

    /**
     * OkHttp calls this on a 401 challenge. Returning null gives up instead of retrying, so the
     * 401 response still reaches the caller. Sign-out and the login screen happen only when
     * context is a BaseActivity; guest users skip sign-out but still get the login screen.
     */
    private Authenticator authenticator() {
        return new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                if (context instanceof BaseActivity) {
                    if (!Social.getInstance(context).isGuestMode())
                        Social.getInstance(context).signOut((BaseActivity) context, false);
                    LoginActivity.startActivity((BaseActivity) context);
                }
                return null;
            }
        };
    }

    /**
     * Plain client without a disk cache. It sends the same headers and handles response headers
     * the same way, but returns the response unmodified.
     */
    public OkHttpClient client() {
        OkHttpClient client = new OkHttpClient.Builder()
                .authenticator(authenticator())
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {

                        Request originalRequest = chain.request();
                        Request request = originalRequest.newBuilder()
                                .removeHeader("Authorization")
                                .header("Authorization", getToken())
                                .header("client", getClientTitle())
                                .header("registrationId", getFcmRegistrationId())
                                .header("clientVersion", ""+Social.getInstance(context).getAppVersion())
                                .header("User-Agent", getAgent())
                                .build();
                        Response response = chain.proceed(request);
                        // Non-200 statuses are only logged; the response still goes on to
                        // Retrofit.
                        if (response.code() != 200) {
                            error("URL = " + request.url().toString() + " status" + response.code());
                        }
                        if (response.headers().get("Token") != null)
                            setToken(response.headers().get("Token"));
                        if (response.headers().get("SERVER_TIME") != null) {
                            setServerTime(response.headers().get("SERVER_TIME"));
                        }
                        return response;
                    }
                })
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        return client;
    }

    public String getToken(){
        return "Bearer " + Social.getInstance(context).getToken();
    }

    public void setToken(String token) {
        Social.getInstance(context).setToken(token);
    }

    /**
     * SERVER_TIME is in seconds, so "1700000000" becomes 1700000000000 ms. A non-numeric header
     * throws NumberFormatException out of the interceptor.
     */
    public void setServerTime(String time) {
        G.serverTimeInMilliSecond = Long.parseLong(time) * 1000;
        ExpertWorkingTimeController.syncServerTime(G.serverTimeInMilliSecond, true);
    }

    private String getClientTitle() {
        return G.CLIENT_TITLE;
    }

    /**
     * Builds a new FCM helper for every request.
     */
    private String getFcmRegistrationId() {
        return new FCM(getContext()).getRegistrationID();
    }

    /**
     * Produces "Android (<client title> <app version>) " followed by the system http.agent
     * property.
     */
    private String getAgent() {
        return "Android (" + G.CLIENT_TITLE + " " + Social.getInstance(getContext()).getAppVersion() + ") " + System.getProperty("http.agent");
    }

    /**
     * Subclasses put their request logic here; nothing in this class calls it.
     */
    public abstract void sendRequest();

    /**
     * Static, so the interceptors and other classes can check connectivity without an instance.
     * Checks network type 0, then type 1, and returns true if either is CONNECTED. Any exception,
     * such as from a null context, gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean status = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo netInfo = cm.getNetworkInfo(0);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                status = true;
            } else {
                netInfo = cm.getNetworkInfo(1);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
                    status = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }


        return status;
    }

    public Context getContext() {
        return context;
    }

}
