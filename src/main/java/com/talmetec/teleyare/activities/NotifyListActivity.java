/*
 * Shows the user's notification inbox: onCreate sets up the action bar and the translated title,
 * then NotifyListFragment.attach puts the list into the frameContent container.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.NotifyListFragment;

/**
 * Hosts NotifyListFragment, the user's notification inbox.
 */
public class NotifyListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        initActionBar();
        setTitle(mLanguage.getText("notifications"));
        NotifyListFragment.attach(getSupportFragmentManager(), R.id.frameContent);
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
     * Plain start without extras; the Up arrow in onOptionsItemSelected finishes it again.
     */
    public static void startActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, NotifyListActivity.class));
    }
}
