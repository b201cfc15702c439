package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.FullNameFragment;
import com.talmetec.teleyare.fragments.SignUpFragment;

/**
 * Hosts FullNameFragment, where the user edits name, family, email and gender. Once the server
 * has them, the new full name goes back to the caller in AccountActivity.EXTRA_FULL_NAME.
 */
public class FullNameActivity extends BaseActivity implements SignUpFragment.SignUpListener {

    private static final String EXTRA_REQUEST_CODE = "EXTRA_REQUEST_CODE";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gift);
        initActionBar();
        setTitle(mLanguage.getText("account_settings"));
        FullNameFragment.attach(getSupportFragmentManager(), R.id.frameContent);
    }

    /**
     * The result code is the caller's request code, which is what AccountActivity matches.
     */
    @Override
    public void onChangeUserProfile(String name, String family, String email, int genderType) {
        Intent data = new Intent();
        data.putExtra(AccountActivity.EXTRA_FULL_NAME, (name + " " + family).trim());
        setResult(getIntent().getIntExtra(EXTRA_REQUEST_CODE, RESULT_OK), data);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static void startActivity_forResult(int requestCode, AccountActivity activity) {
        Intent intent = new Intent(activity, FullNameActivity.class);
        intent.putExtra(EXTRA_REQUEST_CODE, requestCode);
        activity.startActivityForResult(intent, requestCode);
    }
}
