/*
 * Opens the new-question screen: startActivity puts the department name into the DEP_NAME extra,
 * and onCreate reads it back and passes it to NewQuestionFragment inside frameContent of the
 * activity_blank layout.
 */
package com.talmetec.teleyare.question.and.answers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.question.and.answers.fragments.NewQuestionFragment;

/**
 * Hosts NewQuestionFragment, the new-question form, preset to the department named by the
 * DEP_NAME extra (may be empty).
 */
public class BlankActivity extends BaseActivity {
    public static final String DEP_NAME = "DEP_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        initActionBar();
        setTitle(mLanguage.getText("new_question"));
        // getStringExtra returns null when the extra is absent, so a launch not made through
        // startActivity passes null as the department.
        NewQuestionFragment.attach(getSupportFragmentManager(), R.id.frameContent, false,
                getIntent().getStringExtra(DEP_NAME));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen, and super is still called afterwards for every item,
        // its result returned.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(BaseActivity activity, String departmentName) {
        Intent intent = new Intent(activity, BlankActivity.class);
        intent.putExtra(DEP_NAME, departmentName);
        activity.startActivity(intent);
    }
}
