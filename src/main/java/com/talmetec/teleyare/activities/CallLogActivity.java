/*
 * Opens either the call-log list or the comments view in one frame, choosing the fragment and
 * title from an int extra in the launch intent. Plain starts send no extra and get the list, while
 * the comment-mode builders set the comment code.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.CallLogCommentFragment;
import com.talmetec.teleyare.fragments.CallLogPageFragment;

import java.util.List;

public class CallLogActivity extends BaseActivity {
    private static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";
    /**
     * Only equality with REQUEST_NORMAL_MODE is tested, so any other value, this one included,
     * selects comment mode.
     */
    private static final int REQUEST_NORMAL_MODE = 874;
    private static final int REQUEST_COMMENT_MODE = 657;
    private List<Fragment> mFragments;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_log);
        initActionBar();
        // mLanguage is not declared here, so it comes from BaseActivity; in comment mode this
        // title is replaced a few lines below.
        setTitle(mLanguage.getText("call_logs"));
        // A missing extra defaults to REQUEST_NORMAL_MODE, which is what startActivity relies on
        // since it sets no mode.
        if (getIntent().getIntExtra(EXTRA_REQUEST_CODE, REQUEST_NORMAL_MODE) == REQUEST_NORMAL_MODE) {
            CallLogPageFragment.attach(getSupportFragmentManager(), R.id.frameContent);
        } else {
            setTitle(mLanguage.getText("comments"));
            CallLogCommentFragment.attach(getSupportFragmentManager(), R.id.frameContent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the intent instead of starting it, so callers can launch it themselves;
     * startActivity_asCommentMode is built on it.
     */
    public static Intent newIntentCommentMode(Context context) {
        Intent intent = new Intent(context, CallLogActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, REQUEST_COMMENT_MODE);
        return intent;
    }

    public static void startActivity(BaseActivity context) {
        Intent intent = new Intent(context, CallLogActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity_asCommentMode(BaseActivity context) {
        Intent intent = newIntentCommentMode(context);
        context.startActivity(intent);
    }
}
