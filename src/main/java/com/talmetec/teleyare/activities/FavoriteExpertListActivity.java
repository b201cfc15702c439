/*
 * Lists the user's favourite experts: after the action bar and the translated title are set,
 * FavoriteExpertListFragment.attach fills the frameContent container.
 */
package com.talmetec.teleyare.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.FavoriteExpertListFragment;

/**
 * Hosts FavoriteExpertListFragment, the user's favourite experts.
 */
public class FavoriteExpertListActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        initActionBar();
        setTitle(mLanguage.getText("favorite_experts"));
        FavoriteExpertListFragment.attach(getSupportFragmentManager(), R.id.frameContent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes the screen instead of opening a parent activity; other menu items
        // go to BaseActivity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
