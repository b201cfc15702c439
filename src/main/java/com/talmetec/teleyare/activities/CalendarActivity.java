/*
 * Shows one expert's calendar: the expert from the launch intent is handed to a CalendarFragment
 * in the layout's calendar frame, and the title is re-read from the language store on each resume.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.calendar.CalendarFragment;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.user.User;

public class CalendarActivity extends BaseActivity {
    /**
     * Key for the serialized User read back in onCreate; it is private, so launches that carry an
     * expert go through startActivity.
     */
    private final static String EXTRA_EXPERT = "EXTRA_EXPERT";
    public static final String EXTRA_SLIDE_MODE = "EXTRA_SLIDE_MODE";
    private User mExpert;
    private Language mLanguage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the fragment is attached, because m_init_frameLayout passes this value on;
        // it is null if the intent lacks the extra.
        this.mExpert = (User) getIntent().getSerializableExtra(EXTRA_EXPERT);
        setContentView(R.layout.activity_calendar);
        this.mLanguage = Language.getInstance(this);
        initActionBar();
        m_init_frameLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so this activity adds no menu items of its own.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The action-bar home arrow closes the screen, and the call still falls through to
            // super below.
            case android.R.id.home:
                finish();
                break;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not once, so a title text changed while the screen was away shows
        // when it returns.
        m_init_language();
    }

    private void m_init_frameLayout() {
        CalendarFragment.attach(getSupportFragmentManager(), R.id.frameCalendar, mExpert);
    }

    private void m_init_language() {
        ((TextView) findViewById(R.id.tvTitle)).setText(mLanguage.getText("calendar"));
    }

    public static void startActivity(Context context, User expert) {
        Intent intent = new Intent(context, CalendarActivity.class);
        intent.putExtra(EXTRA_EXPERT, expert);
        intent.putExtra(EXTRA_SLIDE_MODE, true);
        context.startActivity(intent);
    }
}
