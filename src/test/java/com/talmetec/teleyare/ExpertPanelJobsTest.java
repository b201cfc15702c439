package com.talmetec.teleyare;

import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.MainSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class ExpertPanelJobsTest extends AppTestBase {
    /** Signs in as the seeded expert, starts the app and opens the expert panel tab; returns its pager. */
    static MainActivity main;

    static ViewPager openPanel() throws Exception {
        signIn("09121111111");
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isVisited_LanguagePage", true).putBoolean("isVisited_FirstStartPage", true)
                .putBoolean("isVisited_TermPage", true).putBoolean("isVisited_LoginPage", true).commit();
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        waitFor(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        main = next(splash, MainActivity.class);
        ViewGroup nav = main.findViewById(R.id.bottomNavigation);
        for (int i = 0; i < nav.getChildCount(); i++)
            if (((MenuItem) nav.getChildAt(i).getTag()).getItemId() == R.id.tab_expert_panel) nav.getChildAt(i).performClick();
        ViewPager pager = main.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        return pager;
    }

    @Test
    public void panel() throws Exception {
        ViewPager pager = openPanel();
        System.out.println("panel texts: " + texts(main.getWindow().getDecorView()));
    }
}
