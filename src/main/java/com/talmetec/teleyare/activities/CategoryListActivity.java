/*
 * Hosts a category-browsing screen whose content fragment depends on how it was launched. The
 * static start helpers put either a serialized CatModel or a category id into the Intent, and the
 * question variant also adds a start-fragment marker. onCreate reads these extras into fields
 * before calling the superclass onCreate. m_init_contentFragment attaches BaseCategoryFragment
 * with the model when one was passed and with the id otherwise. The home item hides the keyboard
 * and closes the screen.
 */
package com.talmetec.teleyare.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.fragments.BaseCategoryFragment;

public class CategoryListActivity extends NavigationActivity {

    public static final String START_QUESTION_FRAGMENT="START_QUESTION_FRAGMENT";
    public static final String START_CATEGORY_FRAGMENT="START_CATEGORY_FRAGMENT";
    public static final String EXTRA_START_FRAGMENT="EXTRA_START_FRAGMENT";
    public final static String EXTRA_CATEGORY = "EXTRA_CATEGORY";
    public final static String EXTRA_CATEGORY_ID = "EXTRA_CATEGORY_ID";
    private CatModel mCategory;
    private String mCategoryId;
    /**
     * Holds the EXTRA_START_FRAGMENT value, such as START_QUESTION_FRAGMENT, and is handed
     * unchanged to BaseCategoryFragment.attach; it stays null when the extra is absent.
     */
    private String startDefaultActivity=null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getIntent().getExtras()!=null)
        {
            // Either value may be null: startActivity(activity, CatModel) sets only the model, and
            // the String helpers set only the id.
            mCategory = (CatModel) getIntent().getExtras().getSerializable(EXTRA_CATEGORY);
            mCategoryId = getIntent().getExtras().getString(EXTRA_CATEGORY_ID);

            if(getIntent().getExtras().getString(EXTRA_START_FRAGMENT)!=null){
                startDefaultActivity=getIntent().getExtras().getString(EXTRA_START_FRAGMENT);
            }
            super.onCreate(savedInstanceState);

            //hide search icon
            findViewById(R.id.lySearch).setVisibility(View.GONE);


        }

    }

    @Override
    protected void m_init_contentFragment(int frameContentResId) {
        // A model takes precedence over an id. The id path runs only when no CatModel extra was
        // passed, as after startQuestionActivity, which sends EXTRA_CATEGORY_ID plus
        // START_QUESTION_FRAGMENT.
        if (mCategory == null)
           BaseCategoryFragment.attach(getSupportFragmentManager(), frameContentResId,
              mCategoryId,startDefaultActivity);
        else
            BaseCategoryFragment.attach(getSupportFragmentManager(), frameContentResId, mCategory,startDefaultActivity);
    }

    @Override
    public void initActionBar() {
        if (m_isRootOfCategories())
            super.initDrawerLayout(false);
        else
            super.initDrawerLayout(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings is consumed with no action, and home finishes this activity after hiding
        // the keyboard; every other id goes to the superclass.
        switch (id) {
            case R.id.action_settings:
                return true;
            case android.R.id.home:
                hideSoftKeyboard();
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static void startActivity(BaseActivity activity, CatModel catModel) {
        Intent intent = new Intent(activity, CategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY, catModel);
        // The two-argument BaseActivity.startActivity overload is called with a null
        // shared-element array.
        Pair<View, String>[] sharedElements = null;
        activity.startActivity(intent, sharedElements);
    }

    public static void startActivity(BaseActivity activity, String categoryId) {
        Intent intent = new Intent(activity, CategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);

        activity.startActivity(intent);
    }

    /**
     * Same as the id variant, but it also sets EXTRA_START_FRAGMENT so that startDefaultActivity
     * carries START_QUESTION_FRAGMENT into BaseCategoryFragment.attach.
     */
    public static void startQuestionActivity(BaseActivity activity, String categoryId) {
        Intent intent = new Intent(activity, CategoryListActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_START_FRAGMENT,START_QUESTION_FRAGMENT);
        activity.startActivity(intent);
    }

    /**
     * True when no CatModel extra was passed, meaning the screen was opened by category id.
     */
    private boolean m_isRootOfCategories() {
        return mCategory == null;
    }


}
