/*
 * Shows the first-start screen and reports back to whoever launched it: when the hosted
 * FirstStartFragment reports a start click, the activity returns RESULT_CODE_START and closes.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.firststart.FirstStartFragment;

public class FirstStartActivity extends BaseActivity implements
		FirstStartFragment.FirstStartFragmentListener {

	public static final int RESULT_CODE_START = 51621;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_start);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, not only on creation, so the update check repeats each time the
		// user returns to this screen.
		checkForUpdate();
	}

	@Override
	public void onStartClick() {
		// Callers must compare the resultCode they receive, not their requestCode, against
		// RESULT_CODE_START.
		setResult(RESULT_CODE_START);
		finish();
	}

	public static void startActivityForResult(final BaseActivity activity,
											  final int requestCode) {
		Intent intent = new Intent(activity, FirstStartActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
}
