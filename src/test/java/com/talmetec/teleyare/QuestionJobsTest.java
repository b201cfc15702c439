package com.talmetec.teleyare;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.MenuItem;

import com.talmetec.teleyare.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class QuestionJobsTest extends AppTestBase {

    /** Signs in, opens the main screen and taps the bottom tab with that id. */
    static MainActivity tab(String mobile, int tabId) throws Exception {
        signIn(mobile);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> true);
        ViewGroup bar = main.findViewById(R.id.bottomNavigation);
        for (int i = 0; i < bar.getChildCount(); i++)
            if (((MenuItem) bar.getChildAt(i).getTag()).getItemId() == tabId)
                bar.getChildAt(i).performClick();
        return main;
    }

    @Test
    public void browseSearchAndFilter() throws Exception {
        MainActivity main = tab("09120000001", R.id.tab_questions_and_answers);
        waitFor(() -> main.findViewById(R.id.lstQuestions) != null && ((ViewGroup) main.findViewById(R.id.lstQuestions)).getChildCount() > 0);
        System.out.println("QTEXTS " + texts(main.findViewById(R.id.lstQuestions)));
    }
}
