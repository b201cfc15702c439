/*
 * Lists languages fetched from LanguageWebService and returns the one the user taps to the calling
 * activity. onCreate shows the loading view, then builds the list and its adapter, then sends the
 * request, because the response callback uses both mAdapter and loadingView. A tap puts the chosen
 * LanguageModel under EXTRA_LANGUAGE, sets RESULT_CODE_LANGUAGE and finishes. An empty response
 * shows a toast and finishes without setting a result.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.LanguageAdapter;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.webservice.LanguageWebService;
import com.talmetec.teleyare.models.LanguageModel;

import java.util.ArrayList;
import java.util.List;

public class MoreLanguageActivity extends BaseActivity
{
    private LanguageAdapter mAdapter;
    private ListView mListView;
    private ArrayList<LanguageModel> mLanguages;
    private View loadingView;

    public static final int REQUEST_LANGUAGE = 8998;

    public static final String EXTRA_LANGUAGE = "EXTRA_LANGUAGE";

    public static final int RESULT_CODE_LANGUAGE = 1365;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_more_language);

        m_init_loadingView();

        m_init_ListView();

        m_makeRequestForMoreLanguage();
    }

    private void m_init_ListView()
    {
        mListView = (ListView) findViewById(R.id.recyclerView);

        mAdapter = m_getAdapter();
        mListView.setAdapter(mAdapter);

    }

    private void m_init_loadingView()
    {
        loadingView = findViewById(R.id.loadingView);

        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the adapter over a fresh mLanguages list and also stores it in mAdapter itself. Its
     * click listener sets the result and then ends the screen.
     */
    private LanguageAdapter m_getAdapter()
    {
        mLanguages = new ArrayList<>();

        mAdapter = new LanguageAdapter(this, mLanguages);
        mAdapter.setAdapterLanguageListener(new LanguageAdapter.AdapterLanguageModelListener()
        {
            @Override
            public void onItemClick(LanguageModel languageModel)
            {
                Intent retData = new Intent();
                retData.putExtra(EXTRA_LANGUAGE, languageModel);

                setResult(RESULT_CODE_LANGUAGE, retData);

                finish();
            }
        });
        return mAdapter;
    }

    private void m_makeRequestForMoreLanguage()
    {
        new LanguageWebService(this).setJustActivatedLanguage(true)
                .makeRequestForUpdateAvailableLanguages(new LanguageWebService.LanguageWebServiceListener()
                {
                    @Override
                    public void onReceiveLanguages(List<LanguageModel> languageModelList)
                    {
                        // Only a non-empty response replaces the list contents and hides the
                        // loading view. With zero languages the toast is shown and finish() runs
                        // without setResult, so the caller receives Android's default
                        // RESULT_CANCELED with no data.
                        if (languageModelList.size() > 0)
                        {
                            mAdapter.clear();
                            mAdapter.addAll(languageModelList);

                            loadingView.setVisibility(View.GONE);
                        }
                        else
                        {
                            Toast.makeText(loadingView.getContext(), Language.getInstance(loadingView.getContext()).getText("language_no_longer_available"), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    }
                });
    }

    /**
     * Overridden with no body, so this screen does no action bar setup.
     */
    @Override
    public void initActionBar()
    {

    }
}
