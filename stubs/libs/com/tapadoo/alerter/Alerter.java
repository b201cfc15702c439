// Stand-in for the unserved library Alerter: a coloured banner with a title and a text, laid over
// the top of the activity for the given time; a click goes to the listener, a sideways swipe can
// close it.
package com.tapadoo.alerter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class Alerter {

    private static final String TAG = "Alerter";
    private static final long VIBRATION_MS = 100;

    private final Activity mActivity;
    private final LinearLayout mView;
    private final TextView mTitle;
    private final TextView mText;
    private final ImageView mIcon;
    private final ProgressBar mProgress;
    private long mDuration = 3000;

    private Alerter(Activity activity) {
        mActivity = activity;
        int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
        mView = new LinearLayout(activity);
        mView.setOrientation(LinearLayout.VERTICAL);
        mView.setPadding(pad, pad * 2, pad, pad);
        mView.setTag(TAG);
        mView.setClickable(true);
        mTitle = new TextView(activity);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(16);
        mText = new TextView(activity);
        mText.setTextColor(Color.WHITE);
        mIcon = new ImageView(activity);
        mIcon.setVisibility(View.GONE);
        mProgress = new ProgressBar(activity);
        mProgress.setVisibility(View.GONE);
        mView.addView(mIcon);
        mView.addView(mTitle);
        mView.addView(mText);
        mView.addView(mProgress);
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /**
     * This setter returns nothing, as does every other method here. Alerter's setters return the
     * Alerter, so calls can be chained there but not on this stub.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setBackgroundColorInt(int color) {
        mView.setBackgroundColor(color);
    }

    public void setBackgroundColorRes(int colorRes) {
        mView.setBackgroundColor(mActivity.getResources().getColor(colorRes));
    }

    public void setBackgroundDrawable(Drawable drawable) {
        mView.setBackground(drawable);
    }

    public void setBackgroundResource(int resource) {
        mView.setBackgroundResource(resource);
    }

    public void setIcon(int resource) {
        mIcon.setImageResource(resource);
    }

    public void setIcon(Bitmap bitmap) {
        mIcon.setImageBitmap(bitmap);
    }

    public void setIcon(Drawable drawable) {
        mIcon.setImageDrawable(drawable);
    }

    /** Shows the icon set by setIcon, if any. */
    public void showIcon(boolean show) {
        mIcon.setVisibility(show && mIcon.getDrawable() != null ? View.VISIBLE : View.GONE);
    }

    public void enableProgress(boolean enable) {
        mProgress.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setContentGravity(int gravity) {
        mView.setGravity(gravity);
        mTitle.setGravity(gravity);
        mText.setGravity(gravity);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mView.setOnClickListener(listener);
    }

    /**
     * The banner is added and, after the duration, removed with no animation. Alerter slides it in
     * and out from the top.
     */
    public void show() {
        ViewGroup decor = (ViewGroup) mActivity.getWindow().getDecorView();
        View old = decor.findViewWithTag(TAG);
        if (old != null) {
            decor.removeView(old);
        }
        decor.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                hide();
            }
        }, mDuration);
    }

    private void hide() {
        if (mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
    }

    /** Vibrates once now when the alert is on screen. */
    public void enableVibration(boolean enable) {
        // Alerter keeps this as a setting and vibrates when the alert appears. Here only a call
        // made after show() vibrates, so a call made before it does nothing.
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (enable && mView.getParent() != null && vibrator != null) {
            vibrator.vibrate(VIBRATION_MS);
        }
    }

    public void enableSwipeToDismiss() {
        mView.setOnTouchListener(new View.OnTouchListener() {
            private float mDownX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mDownX = event.getRawX();
                } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    view.setTranslationX(event.getRawX() - mDownX);
                    if (Math.abs(event.getRawX() - mDownX) > view.getWidth() / 3f) {
                        hide();
                        return true;
                    }
                } else {
                    view.setTranslationX(0);
                }
                return false;
            }
        });
    }
}
