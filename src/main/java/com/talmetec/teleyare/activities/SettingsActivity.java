/*
 * The settings screen. It wires its buttons (update check, share app, sign out) to helpers in
 * other classes and hides the guest-only group for guest users. Text that can change with language
 * is set again in onResume. When the language screen reports a change through onActivityResult,
 * the main activity is restarted so the new language takes effect.
 */
package com.talmetec.teleyare.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.core.common.update.manager.UpdateManager;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.models.LanguageModel;
import com.talmetec.teleyare.views.ViewManager;

import java.util.List;

public class SettingsActivity extends BaseActivity {


    private Language mLanguage;
    private CacheControllerCompat mCacheControllerCompat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        mLanguage = Language.getInstance(this);
        mCacheControllerCompat = CacheControllerCompat.getInstance(getApplicationContext());

        initActionBar();

        m_init_tvTitle();
        // Compares two constant strings, so this depends on no runtime state.
        if ("raveshyar".equals("teleyare")) m_init_btnChangeLanguage();
        m_init_btnCheckForUpdate();
        m_init_btnShareAppAPK();
        m_init_btnSignOut();

        m_init_guestMode();
    }




    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Runs before super, so a language change starts the restart before any base-class result
        // handling.
        m_activityResult_forChangeLanguage(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();

                break;


        }

        // Returns true for every item, so the base class never sees menu selections.
        return true;
    }








    @Override
    protected void onResume() {
        super.onResume();
        // Done on every resume, not just onCreate, so the update label and version text follow the
        // current language and app version.
        m_init_language();
    }


    // Change Language
    private void m_init_btnChangeLanguage() {
        View btnChangeLanguage = findViewById(R.id.btnChangeLanguage);

        btnChangeLanguage.setVisibility(View.VISIBLE); // visible is the language setting
        if (btnChangeLanguage != null) {
            btnChangeLanguage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LanguageActivity.startActivityForResult_settingMode(SettingsActivity.this);
                }
            });
        }
        m_init_imgFlag();
    }


    private void m_init_imgFlag() {

        ImageView imgFlag = (ImageView) findViewById(R.id.imgFlag);
        String abbr = Social.getInstance(this).getLanguage();
        List<LanguageModel> languageList = Language.getInstance(this).getDownloadedLanguage();
        // Uses the first downloaded language whose abbreviation matches the user's. If none
        // matches, the image view keeps what the layout gave it.
        for (LanguageModel languageModel : languageList) {
            if (languageModel.getAbbreviation().equals(abbr)) {
                // Loads the flag as a circle, showing the language icon while it loads and if the
                // download fails.
                ImageDownloader.with(getApplicationContext()).url(languageModel.getFlagIconUrl())
                        .placeholder(R.drawable.ic_language)
                        .error(R.drawable.ic_language)
                        .circleBitmap().into(imgFlag).start();
                break;
            }
        }


    }


    // SignOut
    private void m_init_btnSignOut() {
        View btnSignOut = findViewById(R.id.btnSignOut);
        if (btnSignOut != null) {
            btnSignOut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Social.getInstance(getBaseContext()).signOut(SettingsActivity.this);

                }
            });
        }
    }


    // Check For Update
    private void m_init_btnCheckForUpdate() {
        View btnCheckForUpdate = findViewById(R.id.btnCheckForUpdate);
        if (btnCheckForUpdate != null) {
            btnCheckForUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new UpdateManager(SettingsActivity.this).initiate(false, true);
                }
            });
        }
    }


    // Share Teleyare
    private void m_init_btnShareAppAPK() {
        View btnShareTeleyare = findViewById(R.id.btnShareAppAPK);
        if (btnShareTeleyare != null) {
            btnShareTeleyare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewManager.getInstance().shareTeleyare(SettingsActivity.this);
                }
            });
        }
    }


    // Language
    private void m_init_tvTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        if (tvTitle != null) {
            tvTitle.setText(mLanguage.getText("settings"));
        }
    }


    private void m_init_guestMode() {

        if (Social.getInstance(this).isGuestMode()) {
            // For guest users, the whole guest-only group of items is hidden at once.
            findViewById(R.id.lyGuestItems).setVisibility(View.GONE);
        }
    }


    private void m_activityResult_forChangeLanguage(int requestCode, int resultCode, Intent data) {
        // Only results from the language screen in setting mode count, and a missing data intent
        // is ignored.
        if (requestCode == LanguageActivity.REQUEST_CODE_SETTING_MODE && data != null) {
            // The extra key must match what the language screen puts in its result; a missing
            // extra counts as unchanged.
            boolean isChangedLanguage = data.getBooleanExtra("EXTRA_IS_CHANGED_LANGUAGE", false);
            if (isChangedLanguage) {
                m_restartApplication();
            }
        }
    }


    @SuppressLint("SetTextI18n")
    private void m_init_language() {
        ((TextView) findViewById(R.id.tvCheckForUpdate)).setText(mLanguage.getText("check_update"));

        ((TextView) findViewById(R.id.tvCurrentVersion)).setText("v" + new UpdateManager(this).getCurrentVersionName());
    }


    private void m_restartApplication() {
        ViewManager.getInstance().startMainActivity(this, true, false);
    }

    private void m_showDialogForRestartActivity() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        // Not cancelable, so the user must choose: yes restarts through m_restartApplication, and
        // cancel only closes the dialog.
        alertDialogBuilder
                .setMessage(mLanguage.getText("explain_need_to_restart_application"))
                .setCancelable(false)
                .setPositiveButton(mLanguage.getText("yes_restart"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                m_restartApplication();
                            }
                        })

                .setNegativeButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }



}
