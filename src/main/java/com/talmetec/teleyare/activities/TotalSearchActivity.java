/*
 * Full-screen search screen that hosts TotalSearchFragment in its content frame, with fast fade
 * transitions on entry and exit.
 */
package com.talmetec.teleyare.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.TotalSearchFragment;

public class TotalSearchActivity extends BaseActivity {

    protected TotalSearchFragment mExpertListFragment;

    public TotalSearchActivity() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Called in onCreate so the fade replaces the default opening animation.
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);

        setContentView(R.layout.activity_total_search);

        initActionBar();
        // The fragment is attached only when the layout provides frameContent; otherwise
        // mExpertListFragment stays null.
        if (findViewById(R.id.frameContent) != null) {
            mExpertListFragment = TotalSearchFragment.attach(getSupportFragmentManager(), R.id.frameContent);
        }
    }

    @Override
    public void onBackPressed() {
        // super handles back first; the keyboard is then hidden and the fade is set so it applies
        // to the closing transition.
        super.onBackPressed();
        hideSoftKeyboard();
        overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like back, and the event still passes to super afterwards.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, TotalSearchActivity.class);
        activity.startActivity(intent);
    }
}
