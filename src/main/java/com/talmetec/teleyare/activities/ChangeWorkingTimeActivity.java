/*
 * Hosts the screen for editing an expert's working time and returns the updated expert to the
 * fragment that opened it. The two start helpers both pass the expert, and add either an existing
 * ExpertWorkingTimeModel or a day of the week. onCreate reads all three extras and m_init_fragment
 * hands them to ChangeWorkingTimeFragmentOnePage. When that fragment reports success, the activity
 * sets RESULT_WORKING_TIME with the expert under EXTRA_EXPERT and finishes.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.BaseFragment;
import com.talmetec.teleyare.fragments.expert.working.time.ChangeWorkingTimeFragmentOnePage;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.user.User;

public class ChangeWorkingTimeActivity extends BaseActivity {

    public static final String EXTRA_EXPERT_WORKING_TIME_MODEL = "EXTRA_EXPERT_WORKING_TIME_MODEL";
    public static final String EXTRA_EXPERT = "EXTRA_EXPERT";
    /**
     * Private, so only the day-of-week start helper in this class ever sets it.
     */
    private static final String EXTRA_DAY_OF_WEEK = "EXTRA_DAY_OF_WEEK";

    /**
     * Sent through setResult in place of RESULT_OK, so callers must compare resultCode against
     * this value, 1414.
     */
    public static final int RESULT_WORKING_TIME = 1414;

    private ExpertWorkingTimeModel mExpertWorkingTimeModel;
    private User mExpert;
    private int mDayOfWeek;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_working_time);

        // Exactly one of the model and day values comes from the Intent. The day variant leaves
        // the model null, and the model variant leaves mDayOfWeek at the default 0.
        mExpertWorkingTimeModel = getIntent().getParcelableExtra(EXTRA_EXPERT_WORKING_TIME_MODEL);
        mExpert = (User) getIntent().getSerializableExtra(EXTRA_EXPERT);
        mDayOfWeek = getIntent().getIntExtra(EXTRA_DAY_OF_WEEK,0);

        m_init_fragment();
    }

    public static void startActivityForResult(BaseFragment fragment, int requestCode, User expert, ExpertWorkingTimeModel expertWorkingTimeModel) {
        Intent intent = new Intent(fragment.getBaseActivity(), ChangeWorkingTimeActivity.class);
        intent.putExtra(EXTRA_EXPERT_WORKING_TIME_MODEL, expertWorkingTimeModel);
        intent.putExtra(EXTRA_EXPERT, expert);


        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startActivityForResult(BaseFragment fragment
            , int requestCode
            , User expert
            , int dayOfWeek
    ) {

        Intent intent = new Intent(fragment.getBaseActivity(), ChangeWorkingTimeActivity.class);
        intent.putExtra(EXTRA_DAY_OF_WEEK, dayOfWeek);
        intent.putExtra(EXTRA_EXPERT, expert);


        fragment.startActivityForResult(intent, requestCode);
    }

    private void m_init_fragment() {
        FragmentTransaction ft = null;
        String FRAGMENT_TAG = ChangeWorkingTimeFragmentOnePage.class.getSimpleName();
        // Looking the fragment up by tag reuses an instance the FragmentManager restored after
        // recreation, instead of stacking a second copy into frameContent.
        ChangeWorkingTimeFragmentOnePage fragment = (ChangeWorkingTimeFragmentOnePage) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            ft = getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_NONE);
            fragment = ChangeWorkingTimeFragmentOnePage.newInstance(mExpert, mExpertWorkingTimeModel,mDayOfWeek);

            ft.replace(R.id.frameContent, fragment, FRAGMENT_TAG);
            ft.commit();
        }
        // Set outside the null check, so a fragment found by tag also gets a listener bound to
        // this activity instance.
        fragment.setOnChangeWorkingTimeFragmentListener(new ChangeWorkingTimeFragmentOnePage.ChangeWorkingTimeFragmentListener() {
            @Override
            public void onSuccessChangingWorkingTime(User expertThatChangedWorkingTimes) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_EXPERT, expertThatChangedWorkingTimes);
                // The caller's onActivityResult receives resultCode 1414 and reads the updated
                // User from EXTRA_EXPERT.
                setResult(RESULT_WORKING_TIME, intent);
                finish();

            }
        });
    }
}
