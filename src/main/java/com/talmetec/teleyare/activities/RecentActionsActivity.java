/*
 * A home screen that hosts the recent-actions fragment inside the navigation layout. It hides the
 * toolbar title and search bar, and checks for an update each time it resumes. Back uses a
 * two-press exit: the first press shows a toast and arms a flag, and a Timer thread clears the
 * flag after about five seconds. A second press while the flag is armed finishes the activity.
 */
package com.talmetec.teleyare.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.fragments.RecentActionsFragment;

import java.util.Timer;
import java.util.TimerTask;

public class RecentActionsActivity extends NavigationActivity {

    /**
     * Set to 1 by the first back press and cleared by the timer thread, so it is volatile to share
     * it across threads.
     */
    protected volatile int onBackPressed = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // disable toolbar title and search layout
        View view = findViewById(R.id.tvTitle);
        // The views may be missing from the layout, so each one is null-checked before it is
        // hidden.
        if (view != null) {
            view.setVisibility(View.GONE);
        }

        view = findViewById(R.id.lySearch);
        if (view != null) {
            view.setVisibility(View.GONE);
        }


    }

    @Override
    protected int getContentView() {
        return R.layout.activity_recent_actions;
    }

    @Override
    protected void m_init_contentFragment(int frameContentResId) {
        // Called by the navigation base class with the frame id it wants the fragment placed in.
        RecentActionsFragment.attach(getSupportFragmentManager(), frameContentResId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        checkForUpdate();
    }

    /**
     * Ticks counted by the timer thread since the last first press; reset to 0 on every arming
     * press.
     */
    private volatile int count;

    @Override
    public void onBackPressed() {
        // Armed state: the user pressed back within the window, so the flag is reset and the
        // screen closes.
        if (onBackPressed == 1) {
            onBackPressed = 0;

            finish();
            super.onBackPressed();

        } else {
            // a second press within 5 seconds exits
            count = 0;
            final Timer tm_user = new Timer();
            // The first tick comes after 1 ms and then every 1000 ms. The count reaches 5 about
            // four seconds after the press, which disarms the flag and stops this timer.
            tm_user.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    count++;
                    if (count == 5) {
                        onBackPressed = 0;

                        tm_user.cancel();
                    }
                }
            }, 1, 1000);
            Toast.makeText(getApplicationContext(), mLanguage.getText("exit_alert"), Toast.LENGTH_SHORT).show();
            // The flag is armed after the timer starts. The second press compares it to 1, so it
            // must not be raised twice within one window.
            onBackPressed += 1;
        }
    }


    public static void startActivity(Context context) {
        Intent intent = new Intent(context, RecentActionsActivity.class);
        context.startActivity(intent);
    }


}
