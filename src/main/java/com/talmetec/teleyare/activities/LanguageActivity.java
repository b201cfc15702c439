/*
 * Lists downloaded languages and stores the one the user picks, then finishes with a result that
 * tells the caller which mode it ran in. The mode comes from EXTRA_REQUEST_CODE and also decides
 * how the action bar is set up. A floating button opens MoreLanguageActivity. The language
 * returned there is downloaded with this activity as the DownloadListener, and onDownloadFinish
 * either adds it to the list and database or updates an existing entry.
 */
package com.talmetec.teleyare.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.LanguageAdapter;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.models.LanguageModel;
import com.x.download.DownloadListener;

import java.io.File;
import java.util.ArrayList;

public class LanguageActivity extends BaseActivity implements DownloadListener {

    public static final int REQUEST_CODE_FIRST_START_MODE = 4654;
    public static final int REQUEST_CODE_SETTING_MODE = 26874;
    public static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";
    public static final String EXTRA_IS_CHANGED_LANGUAGE = "EXTRA_IS_CHANGED_LANGUAGE";
    protected int count;
    private ListView listView;
    private LanguageAdapter mAdapter;
    private ArrayList<LanguageModel> mLanguageModelList;
    private View btnMoreLanguage;
    private View loadingView;
    /**
     * Defaults to first-start mode, which is also what initRequest falls back to when the extra is
     * missing.
     */
    private int mRequestCode = REQUEST_CODE_FIRST_START_MODE;
    private LanguageModel mSelectedLanguageModel;
    private Cursor cursor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);

        initRequest();
        // Looked up before any download can start, because the download callbacks show and hide
        // this view.
        loadingView = findViewById(R.id.loadingView);
        m_init_listView();
        m_init_btnMoreLanguage();
        mLanguage.updateDownloadedLanguages();
        Social.getInstance(this).initializeLanguages();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 1365: a language was picked in MoreLanguageActivity
        if (resultCode == MoreLanguageActivity.RESULT_CODE_LANGUAGE && data != null) {
            // The request code is not checked, so any result carrying this result code and data
            // starts a download. The loading view stays visible until onDownloadFinish or
            // onDownloadError hides it.
            mSelectedLanguageModel = (LanguageModel) data.getSerializableExtra("EXTRA_LANGUAGE");
            mLanguage.downloadLanguage(mSelectedLanguageModel, this);
            loadingView.setVisibility(View.VISIBLE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating a menu, so this activity adds no menu items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDownloadFinish(final File downloadedFile, final boolean isAlreadyDownloaded) {
        // The loading view is hidden first; if no language was selected, that is all this callback
        // does.
        loadingView.setVisibility(View.GONE);
        if (mSelectedLanguageModel != null) {
            // A model whose name the adapter cannot find (findByName returns -1) is appended and
            // inserted into the database; otherwise the existing entry is replaced in the adapter
            // and updated in the database.
            if (m_isNewLanguage(mSelectedLanguageModel)) {
                mAdapter.add(mSelectedLanguageModel);
                Language.getInstance(getBaseContext()).insertNewLanguageToDB(mSelectedLanguageModel);
            } else {
                mAdapter.set(mSelectedLanguageModel);
                Language.getInstance(getBaseContext()).updateLanguageToDB(mSelectedLanguageModel);
            }

        }
    }

    @Override
    public void onDownloadProgress(final float progress) {

    }

    @Override
    public void onDownloadNotAvailableProgress(long downloadedLength) {
    }

    @Override
    public void onDownloadError(final Exception e) {
        // Hides the loading view and shows a fixed English message; mSelectedLanguageModel keeps
        // its value.
        loadingView.setVisibility(View.GONE);
        Toast.makeText(getBaseContext(), "Error in downloading...", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDownloadCanceled(final String url) {

    }

    private void initRequest() {
        // Example: LanguageActivity.startActivityForResult sends no extra, so mRequestCode becomes
        // REQUEST_CODE_FIRST_START_MODE and the action bar is set up with initActionBar(false,
        // false).
        mRequestCode = getIntent().getIntExtra(EXTRA_REQUEST_CODE, REQUEST_CODE_FIRST_START_MODE);
        if (mRequestCode == REQUEST_CODE_FIRST_START_MODE) {
            initActionBar(false, false);
        } else {
            initActionBar();
        }
    }

    private void m_showOtherLanguageDialog() {
        Intent intent = new Intent(this, MoreLanguageActivity.class);
        startActivityForResult(intent, MoreLanguageActivity.REQUEST_LANGUAGE);

    }

    private void m_init_listView() {
        listView = (ListView) findViewById(R.id.recyclerView);
        mAdapter = m_getAdapter();
        listView.setAdapter(mAdapter);
        mAdapter.addAll(mLanguage.getDownloadedLanguage());
    }

    private LanguageAdapter m_getAdapter() {
        // The list is created only once, so every adapter built here wraps the same backing list.
        if (mLanguageModelList == null)
            mLanguageModelList = new ArrayList<>();

        LanguageAdapter adapter = new LanguageAdapter(this, mLanguageModelList);
        adapter.setAdapterLanguageListener(new LanguageAdapter.AdapterLanguageModelListener() {
            @Override
            public void onItemClick(LanguageModel languageModel) {
                // Stores the abbreviation in both Language and Social, stores the text direction
                // in Social, and marks the app installed before the screen is left.
                Language.getInstance(getBaseContext()).setLanguage(languageModel.getAbbreviation());
                Social.getInstance(getBaseContext()).setLanguage(languageModel.getAbbreviation());
                Social.getInstance(getBaseContext()).setDirection(languageModel.getDirection());
                Social.getInstance(getBaseContext()).setInstalledStatus(true);
                m_startNextActivity(languageModel);
            }

        });
        return adapter;
    }


    /**
     * The result code is the mode itself. Setting mode also returns EXTRA_IS_CHANGED_LANGUAGE set
     * to true, while first-start mode returns no data. With any other mode value, neither branch
     * runs and the screen stays open.
     */
    private void m_startNextActivity(LanguageModel languageModel) {

        if (mRequestCode == REQUEST_CODE_FIRST_START_MODE) {
            setResult(mRequestCode);
            finish();
        }
        if (mRequestCode == REQUEST_CODE_SETTING_MODE) {
            Intent intent = new Intent();
            intent.putExtra(EXTRA_IS_CHANGED_LANGUAGE, true);
            setResult(mRequestCode, intent);
            finish();
        }
    }

    private void m_init_btnMoreLanguage() {
        btnMoreLanguage = findViewById(R.id.fbtnMoreLanguage);
        btnMoreLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                m_showOtherLanguageDialog();
            }
        });
    }

    private boolean m_isNewLanguage(LanguageModel languageModel) {
        // Matches by name through the adapter; -1 means no entry has that name.
        return mAdapter.findByName(languageModel) == -1;
    }

    public static void startActivityForResult_firstStartMode(Activity activity) {
        Intent intent = new Intent(activity, LanguageActivity.class);
        intent.putExtra(LanguageActivity.EXTRA_REQUEST_CODE, LanguageActivity.REQUEST_CODE_FIRST_START_MODE);
        // The extra and the request code carry the same value, so the caller's onActivityResult
        // sees REQUEST_CODE_FIRST_START_MODE as both requestCode and resultCode.
        activity.startActivityForResult(intent, REQUEST_CODE_FIRST_START_MODE);
    }

    public static void startActivityForResult_settingMode(Activity activity) {
        Intent intent = new Intent(activity, LanguageActivity.class);
        intent.putExtra(LanguageActivity.EXTRA_REQUEST_CODE, LanguageActivity.REQUEST_CODE_SETTING_MODE);
        activity.startActivityForResult(intent, REQUEST_CODE_SETTING_MODE);
    }

    /**
     * No mode extra is sent, so the screen runs in first-start mode and returns
     * REQUEST_CODE_FIRST_START_MODE as the result code, whatever requestCode the caller passes.
     */
    public static void startActivityForResult(final BaseActivity activity,
                                              final int requestCode) {
        Intent intent = new Intent(activity, LanguageActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }
}
