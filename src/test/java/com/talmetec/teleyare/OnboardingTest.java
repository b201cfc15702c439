/*
 * Walks the first-launch flow that the splash screen drives: intro, terms, login and main. Each
 * page finishes and hands its result back to the splash, which then starts the next page. splash()
 * and back() supply the passing time and the result delivery that Robolectric does not perform on
 * its own. Further cases back out of the splash early and refuse the terms.
 */
package com.talmetec.teleyare;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;

import com.talmetec.teleyare.activities.FirstStartActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.MainSplashActivity;
import com.talmetec.teleyare.activities.TermActivity;
import com.talmetec.teleyare.language.Language;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class OnboardingTest extends AppTestBase {
    static MainSplashActivity splash() {
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        // Idles the paused main looper for WAITING_TIME so the splash's delayed step runs before
        // the test looks for the next activity.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainSplashActivity.WAITING_TIME));
        return splash;
    }

    /** Hands the finished page's result back to the splash that started it, as the system does. */
    static void back(Activity splash, Activity page) {
        assertTrue(page.isFinishing());
        // receiveResult finds the splash's request by matching the page's intent, then delivers
        // the page's result code with no data.
        Shadows.shadowOf(splash).receiveResult(page.getIntent(), Shadows.shadowOf(page).getResultCode(), null);
    }

    @Test
    public void introTermsLoginThenMainOnce() throws Exception {
        MainSplashActivity splash = splash();
        FirstStartActivity intro = next(splash, FirstStartActivity.class);
        assertTrue(texts(intro.getWindow().getDecorView()).contains(Language.getInstance(intro).getText("first_start_title_4")));
        Button start = intro.findViewById(R.id.btnStart);
        // Keeps pressing start until the intro finishes, idling after each click so its effects
        // run; the cap of 10 ends the loop if it never finishes, and back then fails on
        // isFinishing.
        for (int i = 0; i < 10 && !intro.isFinishing(); i++) {
            start.performClick();
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        back(splash, intro);
        TermActivity term = next(splash, TermActivity.class);
        term.findViewById(R.id.btnAgree).performClick();
        back(splash, term);
        LoginActivity login = next(splash, LoginActivity.class);
        login.findViewById(R.id.btnSkip).performClick();
        back(splash, login);
        next(splash, MainActivity.class);

        // A second launch goes straight to main, since the intro, terms and login were already
        // completed once.
        MainSplashActivity again = splash();
        next(again, MainActivity.class);
    }

    @Test
    public void backingOutOfTheSplashOpensNothing() throws Exception {
        ActivityController<MainSplashActivity> splash = Robolectric.buildActivity(MainSplashActivity.class).setup();
        // Back is pressed and the splash destroyed before the waiting time passes; idling the full
        // time afterwards shows that no start is left pending.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainSplashActivity.WAITING_TIME));
        assertNull(Shadows.shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void disagreeingWithTheTermsClosesTheApp() throws Exception {
        MainSplashActivity splash = splash();
        FirstStartActivity intro = next(splash, FirstStartActivity.class);
        // Calls the start handler directly instead of clicking, which here finishes the intro in
        // one step, as back then asserts.
        intro.onStartClick();
        back(splash, intro);
        TermActivity term = next(splash, TermActivity.class);
        term.findViewById(R.id.btndDisagree).performClick();
        back(splash, term);
        // Refusing the terms finishes the splash itself and starts no further page.
        assertTrue(splash.isFinishing());
        assertNull(Shadows.shadowOf(splash).getNextStartedActivity());
    }
}
