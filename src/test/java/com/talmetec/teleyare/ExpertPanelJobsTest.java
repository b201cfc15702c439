package com.talmetec.teleyare;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;
import com.talmetec.teleyare.activities.ChangeWorkingTimeActivity;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.activities.ExpertPageActivity;
import com.talmetec.teleyare.activities.MainSplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

public class ExpertPanelJobsTest extends AppTestBase {
    /** Signs in as the seeded expert, starts the app and opens the expert panel tab; returns its pager. */

    /** Signs in as the seeded expert and opens the expert panel (ExpertPageFragment); returns its pager. */
    static ViewPager openPanel() throws Exception {
        signIn("09121111111");
        panel = Robolectric.buildActivity(ExpertPageActivity.class).setup().get();
        ViewPager pager = panel.findViewById(R.id.viewPager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 5);
        return pager;
    }

    static ExpertPageActivity panel;

    static View page(ViewPager pager, int index) {
        pager.setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        return ((FragmentPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    /** Confirms the time picker dialog that the button opened at the given hour. */
    static void pick(Activity on, int id, int hour) {
        on.findViewById(id).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((NumberPicker) d.findViewById(R.id.hourTimeNumberPicker)).setValue(hour);
        d.findViewById(R.id.btnOK).performClick();
    }

    @Test
    public void workingTimes() throws Exception {
        ViewPager pager = openPanel();
        ListView list = page(pager, 1).findViewById(R.id.listView);
        list.getChildAt(0).findViewById(R.id.btnEdit).performClick();
        ChangeWorkingTimeActivity change = next(panel, ChangeWorkingTimeActivity.class);
        pick(change, R.id.btnFromTime, 8);
        pick(change, R.id.btnToTime, 12);
        change.findViewById(R.id.btnOK).performClick();
        waitFor(change::isFinishing);
        assertEquals("008001200;100002359;200002359;300002359;400002359;500002359;600002359",
                backend.state().users.get("ex1aaaaaaaaaaaaaaaaa").calender);
        shadowOf(panel).receiveResult(change.getIntent(), shadowOf(change).getResultCode(), shadowOf(change).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("cal texts: " + texts(list));
    }

    @Test
    public void panel() throws Exception {
        ViewPager pager = openPanel();
        System.out.println("panel texts: " + texts(pager.getRootView()));
    }
}
