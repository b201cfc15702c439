/*
 * Hosts one of two fragments in frameContent, chosen by the TYPE string extra: GIFT shows
 * GiftFragment under the account_gift title, and any other value shows ViewGiftFragment under the
 * free_consultation title. The static starters set TYPE, and the options menu offers a path to
 * LastCouponsActivity.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.GiftFragment;
import com.talmetec.teleyare.fragments.ViewGiftFragment;

public class GiftActivity extends BaseActivity {
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        initActionBar();

        // The comparison matches only the exact string GIFT; VIEW_GIFT and any other value fall to
        // the else branch.
        if (getIntent().getExtras().getString("TYPE").equals("GIFT")) {
            this.setTitle(mLanguage.getText("account_gift"));
            GiftFragment.attach(getSupportFragmentManager(), R.id.frameContent);
        } else {
            this.setTitle(mLanguage.getText("free_consultation"));
            ViewGiftFragment.attach(getSupportFragmentManager(), R.id.frameContent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_gift_fragment, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_last_coupon:
                LastCouponsActivity.startActivity(this);
                break;
            default:
                break;
        }

        // The super call still runs after finish() or after LastCouponsActivity is launched,
        // because each case only breaks.
        return super.onOptionsItemSelected(item);
    }

    public static void startViewGiftFragment(final BaseActivity activity) {
        final Intent intent = new Intent(activity, GiftActivity.class);
        intent.putExtra("TYPE", "VIEW_GIFT");
        activity.startActivity(intent);
    }

    /**
     * Takes a plain Context, so FLAG_ACTIVITY_NEW_TASK is added; Android requires that flag when
     * an activity is started from a context that is not an activity.
     */
    public static void startViewGiftFragment1(final Context activity) {
        final Intent intent = new Intent(activity, GiftActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("TYPE", "VIEW_GIFT");
        activity.startActivity(intent);
    }

    public static void startGiftFragment(final BaseActivity activity) {
        final Intent intent = new Intent(activity, GiftActivity.class);
        intent.putExtra("TYPE", "GIFT");
        activity.startActivity(intent);
    }
}
