package com.talmetec.teleyare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.activities.MainSplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The README's start command: launches the launcher activity with the replacement backend running, lets the app
 * move on by itself, and for each screen reached prints its texts and saves a screenshot under target/start/.
 * Not a test of its own: run it with -Dtest=StartApp.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity screen = Robolectric.buildActivity(MainSplashActivity.class, launch).setup().get();
        show(screen);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(MainSplashActivity.WAITING_TIME));
        Intent opened = Shadows.shadowOf(screen).getNextStartedActivity();
        if (opened != null) {
            Class<? extends Activity> type = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(type, opened).setup().get());
        }
    }

    private static void show(Activity activity) throws Exception {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("start.dir", "target/start"), activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + activity.getClass().getSimpleName() + "  texts: " + shown(root) + "  screenshot: " + file);
    }

    /** The texts of the TextViews on the screen: a pager lays its other pages out beside it, off the screen. */
    private static List<String> shown(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
