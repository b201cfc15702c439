/*
 * Application class that sets up process-wide state before any activity runs: the image loader,
 * first-install language defaults, server URLs, fonts and analytics, in that order within
 * onCreate. It also holds shared constants, a main-thread Handler and mutable static fields such
 * as BASE_URL and the derived API roots, which other code reads directly. The analytics helpers
 * wrap the tracker that AnalyticsTrackers hands out for the APP target. getDefaultTracker lazily
 * builds a separate tracker from the app_tracker XML.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.talmetec.teleyare.R;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.AnalyticsTrackers;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.utils.FontUtils;

import java.io.File;

public class Global extends MultiDexApplication {



    public static final int COUNTER = 150;
    public static final int TIME_OUT = 30;
    public static final int DOWNLOAD_BUFFER_SIZE = 8192;
    public static final int SOCKET_TIME_OUT = 30 * 1000;
    /**
     * Bound to the main looper, so runnables posted through it run on the UI thread whichever
     * thread posts them.
     */
    public static final Handler HANDLER = new Handler(Looper.getMainLooper());

    public static final String DATABASE_NAME = "raveshyar.db";
    public static final String SCHEMA = "raveshyar";
    public static final String USSD_CODE = "*788*97*8523*";
    public static final String TELEYARE_SITE = "www.site.example";
    public static final String COMPANY = "kanoon";
    public static final String ABOUT_US_URL = "http://app.example/aboutUs/";
    public static final String OUT_GOING_NUMBER = "+980000000000,";
    public static final String SMART_CALL_PREFIX = "KANOON_SMART";
    /**
     * Evaluated once when the class loads, so DIR_APP, DIR_TEMP and DIR_FINAL are fixed strings
     * from then on.
     */
    public static final String SDCARD = Environment.getExternalStorageDirectory().getPath();
    public static final String DIR_APP = SDCARD + "/" + SCHEMA;
    private static String FONT_CUSTOM = "font_iran_sans_old.ttf";
    public static final String TELEYARE_EMAIL = "info@company.example";
    /**
     * Mutable: onCreate replaces it with the URL from Social, so code that reads it earlier sees
     * the initial host.
     */
    public static String BASE_URL = "http://core.app.example/";
    public static String CLIENT_TITLE = "ANDROID";
    public static String MESSAGING_CURRENT_PARTNER = "";
    public static long serverTimeInMilliSecond;


    /**
     * These values start from BASE_URL's initial value and are rebuilt in onCreate after
     * BASE_URL is reassigned.
     */
    public static String BASE_URL_MOBILE_API_v0 = BASE_URL + "Api/MobileApi/v0/";
    public static String BASE_URL_MOBILE_API_v1 = BASE_URL + "Api/MobileApi/v1/";
    public static String BASE_URL_MOBILE_API_v2 = BASE_URL + "Api/MobileApi/v2/";
    public static String BASE_URL_MOBILE_API_v3 = BASE_URL + "Api/MobileApi/v3/";
    public static String BASE_URL_SIMPLE_API_v1 = BASE_URL + "Api/SimpleApi/v1/";
    public static String BASE_URL_COMMON_API_v1 = BASE_URL + "Api/Common/v1/";
    public static String BASE_URL_COMMON_API_v2 = BASE_URL + "Api/Common/v2/";
    public static String BASE_URL_COMMON_API_v3 = BASE_URL + "Api/Common/v3/";


    public static final String DIR_TEMP = DIR_APP + "/temp";
    public static final String DIR_FINAL = DIR_APP + "/final";
    private Tracker mTracker;

    private static SQLiteDatabase mDatabase;
    private Social social;

    @Override
    public void onCreate() {
        super.onCreate();

        // Runs first in onCreate, so the ImageLoader singleton is initialized before the language
        // and URL setup below.
        imageDownloaderConfiguration();

        // Outside the teleyare flavor, a fresh install defaults to Persian and skips the language page
        if (!"raveshyar".equals("teleyare") && !Social.getInstance(getApplicationContext()).isInstalled()) {
            // Reached only when Social reports the app as not installed, because the two literals
            // in the test never match; setInstalledStatus(true) below flips the flag that this
            // branch tests.
            Language.getInstance(getBaseContext()).setLanguage("fa");
            Social.getInstance(getBaseContext()).setLanguage("fa");
            Social.getInstance(getBaseContext()).setDirection("rtl");
            Social.getInstance(getBaseContext()).setInstalledStatus(true);
            // Written to the default SharedPreferences with apply(), which saves in the background
            // rather than blocking onCreate.
            SharedPreferences.Editor pref = PreferenceManager.getDefaultSharedPreferences(this).edit();
            pref.putBoolean("isVisited_LanguagePage", true);
            pref.apply();
        }

        // Each root below appends its path with no separator, so the base URL from Social needs a
        // trailing slash, as the default value has.
        BASE_URL = getSocial().getBaseUrl();
        BASE_URL_MOBILE_API_v0 = BASE_URL + "Api/MobileApi/v0/";
        BASE_URL_MOBILE_API_v1 = BASE_URL + "Api/MobileApi/v1/";
        BASE_URL_MOBILE_API_v2 = BASE_URL + "Api/MobileApi/v2/";
        BASE_URL_MOBILE_API_v3 = BASE_URL + "Api/MobileApi/v3/";
        BASE_URL_SIMPLE_API_v1 = BASE_URL + "Api/SimpleApi/v1/";
        BASE_URL_COMMON_API_v1 = BASE_URL + "Api/Common/v1/";
        BASE_URL_COMMON_API_v2 = BASE_URL + "Api/Common/v2/";
        BASE_URL_COMMON_API_v3 = BASE_URL + "Api/Common/v3/";
        m_init_fonts();
        m_init_googleAnalytics();
        Language.getInstance(this).setDefaultLanguage();

    }

    /**
     * Closes the shared database and clears the reference, so a second call, or a call when
     * nothing is open, does nothing.
     */
    public static void closeDB() {
        if (mDatabase != null) {
            mDatabase.close();
            mDatabase = null;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the default language after every configuration change, not only at startup.
        Language.getInstance(this).setDefaultLanguage();
    }

    /**
     * Points all four typeface slots at the same bundled asset under fonts/, so text in any of
     * these families renders in that one font.
     */
    private void m_init_fonts() {
        FontUtils.setDefaultFont(this, "DEFAULT", "fonts/" + FONT_CUSTOM);
        FontUtils.setDefaultFont(this, "MONOSPACE", "fonts/" + FONT_CUSTOM);
        FontUtils.setDefaultFont(this, "SERIF", "fonts/" + FONT_CUSTOM);
        FontUtils.setDefaultFont(this, "SANS_SERIF", "fonts/" + FONT_CUSTOM);
    }


    /**
     * initialize is called before getInstance, and the APP tracker is requested once here at
     * startup.
     */
    private void m_init_googleAnalytics() {
        AnalyticsTrackers.initialize(this);
        AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
    }

    /**
     * Gets the default {@link Tracker} for this application.
     *
     * @return tracker
     */
    synchronized public Tracker getDefaultTracker() {
        // Created on the first call and reused after that; the method is synchronized on this
        // application object, so two threads cannot each build a tracker.
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.app_tracker);
        }
        return mTracker;
    }

    /**
     * Static and synchronized on the class, which is a different lock from getDefaultTracker;
     * returns the APP tracker from AnalyticsTrackers rather than mTracker.
     */
    synchronized public static Tracker getGoogleAnalyticsTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.get(AnalyticsTrackers.Target.APP);
    }

    public void trackScreenView(String screenName) {
        Tracker t = getGoogleAnalyticsTracker();

        // Set screen name.
        t.setScreenName(screenName);

        // Send a screen view.
        t.send(new HitBuilders.ScreenViewBuilder().build());

        // dispatchLocalHits asks Google Analytics to send queued hits now rather than waiting for
        // its next dispatch.
        GoogleAnalytics.getInstance(this).dispatchLocalHits();
    }

    public static void trackException(Context context, Exception e) {
        // A null exception sends nothing; otherwise the hit is marked non-fatal and its
        // description is built from the current thread's name and the exception.
        if (e != null) {
            Tracker t = getGoogleAnalyticsTracker();

            t.send(new HitBuilders.ExceptionBuilder()
                    .setDescription(new StandardExceptionParser(context, null)
                            .getDescription(Thread.currentThread().getName(), e))
                    .setFatal(false)
                    .build()
            );
        }
    }

    /**
     * Uses the same APP tracker as the other helpers; category, action and label are passed
     * through unchanged.
     */
    public void trackEvent(String category, String action, String label) {
        Tracker t = getGoogleAnalyticsTracker();

        // Build and send an Event.
        t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
    }

    /**
     * Fetches the Social instance on first use and keeps it in the social field for later calls.
     */
    private Social getSocial() {
        if (social == null) {
            social = Social.getInstance(getApplicationContext());
        }
        return social;
    }

    /**
     * Builds the Universal Image Loader configuration, initializes the library's singleton with it
     * and returns it. Worked sizes: the memory cache is 2 * 1024 * 1024 = 2,097,152 bytes and the
     * disk cache is 50 * 1024 * 1024 = 52,428,800 bytes, and the thread priority is NORM_PRIORITY
     * (5) - 2 = 3. Cached files go in the directory Social reports, named by hash code.
     */
    public ImageLoaderConfiguration imageDownloaderConfiguration() {
        File cacheDir = (Social.getInstance(getApplicationContext())).getCacheDir();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .memoryCacheExtraOptions(480, 800)
                .diskCacheExtraOptions(480, 800, null)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheSizePercentage(13)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(100)
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .imageDownloader(new BaseImageDownloader(getApplicationContext()))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .build();
        ImageLoader.getInstance().init(config);

        return config;
    }
}
