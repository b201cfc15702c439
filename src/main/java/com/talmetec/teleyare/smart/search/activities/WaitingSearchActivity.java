/*
 * Shows a waiting screen that hosts WaitingSearchFragment and passes it the expert list and
 * reference read from the launching Intent. The three-argument startActivity stores those values
 * under the two EXTRA keys. The one-argument variant adds no extras, so the fragment receives
 * nulls. Back presses do not leave this screen.
 */
package com.talmetec.teleyare.smart.search.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.smart.search.fragment.WaitingSearchFragment;
import com.talmetec.teleyare.smart.search.model.SmartExpertsModel;

import java.util.ArrayList;

public class WaitingSearchActivity extends BaseActivity {
    protected WaitingSearchFragment waitingSearchFragment;
    private String mRefrence;
    private ArrayList<SmartExpertsModel> mExperts;

    /**
     * startActivity writes and init_extra reads this key, so both must use the same value.
     */
    public static String EXTRA_SMART_EXPERT_MODEL = "SMART_EXPERT_MODEL";
    public static String EXTRA_SMART_REFRENCE = "SMART_REFRENCE";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_search);
        setTitle(mLanguage.getText("request_consultation"));

        // Must run before the fragment is attached, or the fragment would get null values.
        init_extra();


        // The fragment is attached only when the layout contains frameContent.
        if (findViewById(R.id.frameContent) != null) {
            waitingSearchFragment = WaitingSearchFragment.attach(getSupportFragmentManager(), R.id.frameContent,mExperts,mRefrence);

        }

    }

    private void init_extra() {
        if (getIntent().getExtras() != null) {
            mExperts = getIntent().getExtras().getParcelableArrayList(EXTRA_SMART_EXPERT_MODEL);
            mRefrence = getIntent().getExtras().getString(EXTRA_SMART_REFRENCE);

        }
    }



    /**
     * super is not called, so the default back action never runs and the activity stays open.
     */
    @Override
    public void onBackPressed() {
        // back press is ignored on this screen
    }

    /**
     * With no extras, mExperts and mRefrence stay null.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, WaitingSearchActivity.class);
        activity.startActivity(intent);
    }

    public static void startActivity(Activity activity, ArrayList<SmartExpertsModel> model,String refrence) {
        Intent intent = new Intent(activity, WaitingSearchActivity.class);
        intent.putParcelableArrayListExtra(EXTRA_SMART_EXPERT_MODEL, model);
        intent.putExtra(EXTRA_SMART_REFRENCE, refrence);
        activity.startActivity(intent);
    }
}
