package com.talmetec.teleyare;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.talmetec.teleyare.activities.CodeVerificationActivity;
import com.talmetec.teleyare.activities.Global;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.helper.DBHelper;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.AnalyticsTrackers;
import com.talmetec.teleyare.logic.Social;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.State;

/**
 * Runs the app under Robolectric against the replacement backend, which the JVM's proxy settings point at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    // Retrofit posts its answers to the main thread only where the VM names itself Dalvik, as on a device.
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected static Backend backend;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = Backend.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
    }

    /**
     * Each test starts the app afresh: the app's singletons and FileProvider's cache outlive Robolectric's application between tests, so they
     * are dropped and the application set up again; the backend's log of sent codes starts empty.
     */
    @Before
    public void resetApp() throws Exception {
        for (Class<?> c : new Class<?>[]{Social.class, Language.class, DBHelper.class, AnalyticsTrackers.class})
            for (Field f : c.getDeclaredFields())
                if (f.getType() == c && Modifier.isStatic(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
        // FileProvider keeps the roots of the last test's files folder
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ((Global) RuntimeEnvironment.getApplication()).onCreate();
        backend.state().sent.clear();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds: the app's server calls answer on it. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** Starts the activity that the given one started last, as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
            throw new AssertionError("expected " + type.getSimpleName() + " but was " + intent);
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * Signs in as a user of the backend, as a person does: the phone number on LoginActivity, then the SMS code
     * (read from the backend's log of sent messages) on CodeVerificationActivity.
     */
    public static CodeVerificationActivity signIn(String mobile) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etPhoneNumber)).setText(mobile);
        login.findViewById(R.id.btnSend).performClick();
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        CodeVerificationActivity verify = next(login, CodeVerificationActivity.class);
        List<State.Sent> sent = backend.state().sent;
        String code = sent.get(sent.size() - 1).text.replaceAll("\\D", "");
        ((EditText) verify.findViewById(R.id.main_edt_code)).setText(code.substring(code.length() - 4));
        verify.findViewById(R.id.btnSend).performClick();
        waitFor(verify::isFinishing);
        return verify;
    }

    /** The texts of the visible TextViews below the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
