/*
 * Opens the smart-call screen: the static starter launches it from any Activity without extras,
 * and onCreate sets the translated title and attaches SmartSearchFragment into frameContent of the
 * activity_blank layout.
 */
package com.talmetec.teleyare.smart.search.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.smart.search.fragment.SmartSearchFragment;

/**
 * Hosts SmartSearchFragment, the form that asks for any available expert of a department.
 */
public class SmartSearchActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        initActionBar();
        setTitle(mLanguage.getText("smart_call"));
        SmartSearchFragment.attach(getSupportFragmentManager(), R.id.frameContent, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; super still handles every item and supplies the
        // result.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(Activity activity) {
        activity.startActivity(new Intent(activity, SmartSearchActivity.class));
    }
}
