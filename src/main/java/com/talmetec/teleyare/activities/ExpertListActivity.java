/*
 * Shows the expert list for one category: a caller passes a CatModel through startActivity,
 * m_init_extras reads it back from the intent, and m_onCreate hands it to ExpertListFragment,
 * which is attached into the frameContent container. onCreate only delegates to m_onCreate, and
 * both setup steps are protected, so subclasses can replace either one.
 */
package com.talmetec.teleyare.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.fragments.ExpertListFragment;
import com.talmetec.teleyare.models.user.User;

import java.util.ArrayList;

public class ExpertListActivity extends BaseActivity {

	private FloatingActionButton fabHome;

	protected ExpertListFragment mExpertListFragment;
	protected CatModel mCategory;
	private String mCategoryId;
	public static final String EXTRA_CATEGORY = "EXTRA_CATEGORY";
	public static final String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_onCreate(savedInstanceState);
	}

	protected void m_onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.activity_expert_list);

		initActionBar();
		// Extras are read before the fragment is attached so that mCategory already holds the
		// intent's category when it is passed to ExpertListFragment.attach.
		m_init_extras();

		// If the layout has no frameContent view, no fragment is attached and mExpertListFragment
		// stays null.
		if (findViewById(R.id.frameContent) != null)
			mExpertListFragment = ExpertListFragment.attach(getSupportFragmentManager(), R.id.frameContent,
					mCategory);

	}

	protected void m_init_extras() {
		if (getIntent().getExtras() != null) {
			mCategory = (CatModel) getIntent().getExtras().getSerializable(EXTRA_CATEGORY);
			mCategoryId = getIntent().getExtras().getString(EXTRA_CATEGORY_ID);
		}
	}

	/**
	 * Returns a new list holding the same User references, so adding or removing entries in the
	 * result does not change the caller's list.
	 */
	protected ArrayList<User> m_cloneOf(final ArrayList<User> users) {
		final ArrayList<User> rtValue = new ArrayList<User>();
		rtValue.addAll(users);
		return rtValue;
	}

	/**
	 * Only EXTRA_CATEGORY is set here, so mCategoryId is null when the activity is started this
	 * way.
	 */
	public static void startActivity(final Activity activity, final CatModel category) {
		final Intent intent = new Intent(activity, ExpertListActivity.class);
		intent.putExtra(EXTRA_CATEGORY, category);
		activity.startActivity(intent);
	}

}
