/*
 * Runs the app's launch screen. After a two-second delay it walks the user through a fixed chain
 * of one-time pages (language, first start, terms, login) and then opens the main screen. Each
 * page is started for a result; onActivityResult records a visited flag in the default shared
 * preferences and calls startNextActivity again, which picks the first page whose flag is still
 * unset. mIsFirstResume is kept across recreation in the saved state and turns false once the main
 * screen is launched, so a later onResume closes the splash. An expert shortcut intent bypasses
 * the chain and opens that expert's profile instead.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.user.info.CheckPersonalExpert;
import com.talmetec.teleyare.core.common.update.manager.UpdateManager;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.module.maintrance.Maintenance;
import com.talmetec.teleyare.views.ViewManager;

import java.io.File;

public class MainSplashActivity extends BaseActivity {

    //--------------------------------------------------------------------------------------------------------------------------------------------------------
    //Constants
    public static final String INTENT_ACTION_EXPERT_SHORTCUT = "INTENT_ACTION_EXPERT_SHORTCUT";
    //Request code
    public static final int REQUEST_PERMISSION_STORAGE = 10;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each value
     * must stay distinct from the others.
     */
    public static final int REQUEST_CODE_LOGIN_ACTIVITY = 900;
    public static final int REQUEST_CODE_FIRST_START_ACTIVITY = 845;
    public static final int REQUEST_CODE_TERM_ACTIVITY = 978;
    public static final int REQUEST_CODE_LANGUAGE_ACTIVITY = 4654;
    //instance State
    public static final String STATE_IS_FIRST_RESUME = "STATE_IS_FIRST_RESUME";
    //Timer
    public final static long WAITING_TIME = 2000;
    public TextView tvVersion;
    public TextView tvDescription;
    /**
     * Stays true until startNextActivity launches the main screen. It is restored from the saved
     * state so a recreated splash keeps it, and onResume reads it to decide whether to close.
     */
    public boolean mIsFirstResume = true;
    private SharedPreferences pref;
    /**
     * Result of the personal-expert check, handed to the main screen. It stays false until a
     * request succeeds, so the value used is whatever has arrived when the chain reaches the main
     * screen.
     */
    private boolean mPersonalExpert = false;
    /**
     * Holds the delayed start; onDestroy removes all its pending callbacks so the runnable cannot
     * fire after the activity is gone.
     */
    private final Handler mTimerHandler = new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the launcher started an extra instance on top of an existing task, that instance is
        // already finished here and all setup is skipped.
        if (!m_fix_restartAppOnResume_inSingleTop_launchMode()) {
            m_init_saveInstanceState(savedInstanceState);

            setContentView(R.layout.activity_splash);
            new Maintenance(this);

            // Prepares the app folders and stored version first, then schedules startNextActivity
            // after WAITING_TIME (2000 ms).
            m_init_timer();
            m_init_tvVersion();

            mLanguage.getText("trial_version");

            m_init_tvDescription("initializing");
            // Runs after the timer is posted. If it opens the expert profile and finishes, the
            // timer's startNextActivity call later does nothing because the intent action is the
            // shortcut action.
            initExpertShortCutOnClick();
        }
    }


    /**
     * Opens the profile only when the action matches and an extras bundle exists; the expert
     * number is read from the EXPERT_NUMBER extra.
     */
    private void initExpertShortCutOnClick() {
        if (getIntent().getAction() != null && getIntent().getAction().equals(INTENT_ACTION_EXPERT_SHORTCUT)) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String expertNumber = bundle.getString("EXPERT_NUMBER");

                ExpertProfileActivity.startActivity(this, null, expertNumber);
                finish();
            }
        }
    }

    /**
     * Asks the server whether the current user has a personal expert. Errors and failures only
     * show a toast and leave mPersonalExpert unchanged.
     */
    private void checkPersonalExperts() {
        CheckPersonalExpert checkPersonalExpert = new CheckPersonalExpert(this);
        checkPersonalExpert.sendRequest(Social.getInstance(this).getUserUuid(), new CheckPersonalExpert.Listener() {
            @Override
            public void onSuccess(boolean personalExpert) {
                mPersonalExpert = personalExpert;

                Log.i("====>personalExpert", "personal: " + personalExpert);
            }

            @Override
            public void onError(String error) {
                if (getApplicationContext() != null)
                    Toast.makeText(getApplicationContext(), mLanguage.getText(error), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFail(Throwable t) {
                if (getApplicationContext() != null)
                    Toast.makeText(getApplicationContext(), mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Guests skip the check, leaving mPersonalExpert false; signed-in users send the request
        // again on every resume.
        if (!Social.getInstance(this).isGuestMode()) {
            checkPersonalExperts();
        }
        // Once the main screen has been launched, coming back to this activity closes it instead
        // of showing the splash again.
        if (!mIsFirstResume) {
            finish();
        }
    }


    @Override
    protected void onDestroy() {
        mTimerHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean isNetworkAvailable(Context context) {
        //we want to show the StartSplash regardless of the network availability or not.
        return true;
    }

    //--------------------------------------------------------------------------------------------------------------------
    //Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        // A grant of the first permission restarts the timer whatever the request code is; a
        // denial leaves the splash without a scheduled next step.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            m_init_timer();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_LOGIN_ACTIVITY:
                // Guest and signed-in results both mark login as visited. A signed-in user gets a
                // fresh splash with the old activities cleared, while a guest moves straight on to
                // the next step. Any other result closes the splash.
                if (resultCode == LoginActivity.RESULT_GUEST || resultCode == LoginActivity.RESULT_SIGNED_IN) {
                    m_setLoginPageVisited();
                    // 100 asks for the splash to be restarted
                    if (resultCode == LoginActivity.RESULT_SIGNED_IN) {
                        finish();
                        Intent intent = new Intent(this, MainSplashActivity.class);
                        startActivity_andFinishOldActivities(intent);
                    } else {
                        startNextActivity();
                    }

                } else {
                    finish();
                }
                break;
            case REQUEST_CODE_LANGUAGE_ACTIVITY:
                // LanguageActivity signals completion with the value of
                // REQUEST_CODE_FIRST_START_MODE as its result code; anything else, including back,
                // closes the splash.
                if (resultCode == LanguageActivity.REQUEST_CODE_FIRST_START_MODE) {
                    m_setFirstLanguagePageVisited();
                    startNextActivity();
                } else {
                    finish();
                }
                break;
            case REQUEST_CODE_TERM_ACTIVITY:
                if (resultCode == TermActivity.RESULT_AGREE) {
                    m_setFirstTermPageVisited();
                    startNextActivity();

                } else {
                    finish();
                }
                break;
            case REQUEST_CODE_FIRST_START_ACTIVITY:
                if (resultCode == FirstStartActivity.RESULT_CODE_START) {
                    m_setFirstStartPageVisited();
                    startNextActivity();
                } else {
                    finish();
                }
                break;
            // Unknown request codes also close the splash.
            default:
                finish();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------------------//Instance State
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so that after recreation onResume still knows whether the main screen was already
        // launched.
        outState.putBoolean(STATE_IS_FIRST_RESUME, mIsFirstResume);
        super.onSaveInstanceState(outState);
    }

    //Timer
    private void m_init_timer() {
        // Runs synchronously, before the delay starts.
        m_init_file_and_folders_of_teleyare();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                // Runs on the main thread 2000 ms after posting and refreshes the language data
                // before the next page is chosen.
                mLanguage.updateDownloadedLanguages();
                startNextActivity();

            }
        };
        mTimerHandler.postDelayed(runnable, WAITING_TIME);


    }

    private void m_init_file_and_folders_of_teleyare() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainSplashActivity.this);
        // Defaults to true, so on a fresh install or after the preferences are cleared the install
        // step runs once.
        boolean isUninstalledApplication = prefs.getBoolean("isUninstalledApplication", true);
        File newAppFolder = new File(G.DIR_APP);
        boolean isNotExistFolderOfTeleyare = newAppFolder.exists() == false;
        boolean isAppVersionChanged = Social.getInstance(MainSplashActivity.this).getAppVersion() != (new UpdateManager(MainSplashActivity.this).getCurrentVersionCode());


        // Any one condition triggers the install step; for example, a stored version 41 against a
        // current code 42 reinstalls even when the folder exists. commit writes the cleared flag
        // synchronously before installApp runs.
        if (isNotExistFolderOfTeleyare || isAppVersionChanged || isUninstalledApplication) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isUninstalledApplication", false).commit();
            Social.getInstance(MainSplashActivity.this).installApp();
            Social.getInstance(MainSplashActivity.this).setAppVersion(new UpdateManager(MainSplashActivity.this).getCurrentVersionCode());
            Log.i("LOG", "" + Social.getInstance(MainSplashActivity.this).getAppVersion());
        }
    }

    private void m_init_tvVersion() {
        tvVersion = (TextView) findViewById(R.id.txt_version);
        // If the package lookup fails, the version label keeps its layout text.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            tvVersion.setText(mLanguage.getText("version") + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void m_init_tvDescription(String description) {
        // Looks up the view and makes it visible only on the first call; later calls just replace
        // the text with the translation of the key.
        if (tvDescription == null) {
            tvDescription = (TextView) findViewById(R.id.tvDescription);
            tvDescription.setVisibility(View.VISIBLE);
        }

        tvDescription.setText(mLanguage.getText(description));
    }

    private boolean isFirstTimeCheckedGooglePlayService() {
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isFirstShowGooglePlayServiceMessage", true)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("isFirstShowGooglePlayServiceMessage", false).commit();
        }
        return false;
    }

    private void startNextActivity() {
        // Does nothing for shortcut launches. Otherwise it opens the first page whose visited flag
        // is unset, in the order language, first start, terms, login. When all four are set it
        // opens the main screen and marks this splash to close on its next resume.
        if (getIntent().getAction() == null || !getIntent().getAction().equals(INTENT_ACTION_EXPERT_SHORTCUT)) {
            if (!m_isVisitedFirstLanguagePage()) {
                LanguageActivity.startActivityForResult(this, REQUEST_CODE_LANGUAGE_ACTIVITY);
            } else if (!m_isVisitedFirstStartPage()) {
                FirstStartActivity.startActivityForResult(this, REQUEST_CODE_FIRST_START_ACTIVITY);
            } else if (!m_isVisitedTermPage()) {
                TermActivity.startActivityForResult(this, REQUEST_CODE_TERM_ACTIVITY);
            } else if (!m_isVisitedLoginPage()) {
                LoginActivity.startActivityForResult(this, true, REQUEST_CODE_LOGIN_ACTIVITY);
            } else {
                ViewManager.getInstance().startMainActivity(this, false, mPersonalExpert);
                mIsFirstResume = false;
            }
        }

    }


    //------------------------------------------------------------
    //must visited Activity

    private boolean m_isVisitedLoginPage() {
        // Each visited flag defaults to false, so its page keeps being shown until the matching
        // setter has run once.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isVisited_LoginPage", false);
    }

    private boolean m_isVisitedFirstStartPage() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isVisited_FirstStartPage", false);
    }

    private boolean m_isVisitedFirstLanguagePage() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isVisited_LanguagePage", false);
    }

    private boolean m_isVisitedTermPage() {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("isVisited_TermPage", false);
    }

    /**
     * The setters use apply, which writes to disk asynchronously but updates the in-memory value
     * at once, so the startNextActivity call that follows already sees the flag.
     */
    private void m_setLoginPageVisited() {
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isVisited_LoginPage", true);
        preference.apply();
    }

    private void m_setFirstTermPageVisited() {
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isVisited_TermPage", true);
        preference.apply();
    }

    private void m_setFirstStartPageVisited() {
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isVisited_FirstStartPage", true);
        preference.apply();
    }

    private void m_setFirstLanguagePageVisited() {
        SharedPreferences.Editor preference = PreferenceManager.getDefaultSharedPreferences(this).edit();
        preference.putBoolean("isVisited_LanguagePage", true);
        preference.apply();
    }

    //--------------------------------------------------------------
    //Check LuncherBug
    private boolean m_fix_restartAppOnResume_inSingleTop_launchMode() {
        boolean isRestartNeeded = false;
        // A non-root instance started from the launcher with ACTION_MAIN is finished at once and
        // reported back as true, so onCreate does no setup for it.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            isRestartNeeded = true;
        }

        return isRestartNeeded;
    }

    //--------------------------------------------------------------
    //instance State
    @SuppressWarnings("ConstantConditions")
    private void m_init_saveInstanceState(Bundle savedInstanceState) {
        // Without saved state the field keeps its initial value of true.
        if (savedInstanceState != null)
            mIsFirstResume = savedInstanceState.getBoolean(STATE_IS_FIRST_RESUME);
    }

}
