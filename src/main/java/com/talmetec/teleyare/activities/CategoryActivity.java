/*
 * Lists a category's contents in one frame using CategoryListFragment with the "SMART_CALL_STYLE"
 * style, fed either a whole CatModel or just a category id from the launch extras. The launch
 * helpers set no extra, the id or the model. Back presses are broadcast on the default EventBus.
 */
package com.talmetec.teleyare.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.fragments.CategoryListFragment;

import org.greenrobot.eventbus.EventBus;

public class CategoryActivity extends BaseActivity {

    public static String EXTRA_CAT_ID = "EXTRA_CAT_ID";
    public static String EXTRA_CAT_MODEL = "EXTRA_CAT_MODEL";
    boolean backPressed;
    private long categoryId = 0;
    private CatModel catModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initActionBar();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getLong yields 0 when the key is absent, matching the field's default, so a launch
            // without an id or model lists category "0".
            categoryId = bundle.getLong(EXTRA_CAT_ID);
            catModel = (CatModel) bundle.get(EXTRA_CAT_MODEL);
        }
        // A model takes precedence over an id; the id path turns the long into a string, so 42
        // becomes "42".
        if (catModel != null) {
            CategoryListFragment.attach(getSupportFragmentManager(), R.id.frameContent, catModel, "SMART_CALL_STYLE");
        } else {
            CategoryListFragment.attach(getSupportFragmentManager(), R.id.frameContent, categoryId+"", "SMART_CALL_STYLE");
        }
    }

    public static void startActivity(Activity context) {
        Intent intent = new Intent(context, CategoryActivity.class);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context,long catId) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(EXTRA_CAT_ID, catId);
        context.startActivity(intent);
    }

    /**
     * Posted as the back-press event, and subscribers receive it by this type.
     */
    public class TestModel {
        private String string;
    }

    public static void startActivity(Activity context, CatModel catModel) {
        Intent intent = new Intent(context, CategoryActivity.class);
        intent.putExtra(EXTRA_CAT_MODEL,catModel);
        context.startActivity(intent);
    }

    // Back press is posted as an event for subscribers instead of closing the activity directly
    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new TestModel());
    }
}
