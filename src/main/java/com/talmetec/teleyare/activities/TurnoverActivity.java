/*
 * Shows the signed-in user's credit and recent transactions: after the action bar and title are
 * set, TurnoverFragment.attach fills the frameContent container.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.TurnoverFragment;

/**
 * Hosts TurnoverFragment, the signed-in user's credit and recent transactions.
 */
public class TurnoverActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        initActionBar();
        setTitle(mLanguage.getText("account_turnover"));
        // The fragment gets the same translated title as the activity, and null for its last
        // argument.
        TurnoverFragment.attach(getSupportFragmentManager(), R.id.frameContent, mLanguage.getText("account_turnover"), null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plain start without extras; the Up arrow finishes the screen again.
     */
    public static void startActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, TurnoverActivity.class));
    }
}
