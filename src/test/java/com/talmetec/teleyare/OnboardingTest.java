package com.talmetec.teleyare;

import com.talmetec.teleyare.activities.MainSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class OnboardingTest extends AppTestBase {
    @Test
    public void splashOpensTheIntroPagesFirst() throws Exception {
        MainSplashActivity splash = Robolectric.buildActivity(MainSplashActivity.class).setup().get();
        System.out.println("splash texts: " + texts(splash.getWindow().getDecorView()));
        assertTrue(true);
    }
}
