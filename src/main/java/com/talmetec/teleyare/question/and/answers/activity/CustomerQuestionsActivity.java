/*
 * Shows the user's own questions: the static starter launches this activity with no extras, and
 * onCreate sets the translated title and puts CustomerQuestionsFragment into frameContent of the
 * activity_blank layout.
 */
package com.talmetec.teleyare.question.and.answers.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.fragments.CustomerQuestionsFragment;

/**
 * Hosts CustomerQuestionsFragment, the list of the user's own questions.
 */
public class CustomerQuestionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);
        initActionBar();
        setTitle(mLanguage.getText("my_questions"));
        CustomerQuestionsFragment.attach(getSupportFragmentManager(), R.id.frameContent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity; the call to super still follows and gives the
        // result.
        if (item.getItemId() == android.R.id.home) finish();
        return super.onOptionsItemSelected(item);
    }

    public static void startCustomerQuestionsActivity(BaseActivity activity) {
        activity.startActivity(new Intent(activity, CustomerQuestionsActivity.class));
    }
}
