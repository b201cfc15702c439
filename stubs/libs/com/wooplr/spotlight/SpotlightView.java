// Stand-in for the unserved library Spotlight: a mask over the activity with a ring around the target
// view and a heading and sub-heading. Each usage id is shown once (kept in shared preferences); a
// touch or the back key closes it and tells the listener.
package com.wooplr.spotlight;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.utils.SpotlightListener;

public class SpotlightView extends FrameLayout {

    private static final String PREFS = "spotlight_usage";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] mTargetPlace = new int[2];
    private final int[] mOwnPlace = new int[2];
    private Builder mBuilder;
    private LinearLayout mTexts;

    private SpotlightView(Context context) {
        super(context);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        setFocusableInTouchMode(true);
    }

    private float ringRadius() {
        return Math.max(mBuilder.mTarget.getWidth(), mBuilder.mTarget.getHeight()) / 2f + 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the mask, the cut-out with its ring, and the texts are drawn here. The library also
        // draws an animated line that joins the target to the texts.
        canvas.drawColor(mBuilder.mMaskColor);
        mBuilder.mTarget.getLocationInWindow(mTargetPlace);
        getLocationInWindow(mOwnPlace);
        float cx = mTargetPlace[0] - mOwnPlace[0] + mBuilder.mTarget.getWidth() / 2f;
        float cy = mTargetPlace[1] - mOwnPlace[1] + mBuilder.mTarget.getHeight() / 2f;
        float radius = ringRadius();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setXfermode(null);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(mBuilder.mLineAndArcColor);
        canvas.drawCircle(cx, cy, radius, mPaint);
        // the texts sit below the target, or above it when the target is in the lower half
        float textTop = cy < getHeight() / 2f ? cy + radius * 1.5f : cy - radius * 1.5f - mTexts.getHeight();
        if (mTexts.getTranslationY() != textTop) {
            mTexts.setTranslationY(textTop);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && mBuilder.mDismissOnTouch) {
            if (mBuilder.mPerformClick) {
                mBuilder.mTarget.performClick();
            }
            dismiss();
        }
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mBuilder.mDismissOnBackPress) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void dismiss() {
        if (getParent() == null) {
            return;
        }
        ((ViewGroup) getParent()).removeView(this);
        if (mBuilder.mListener != null) {
            mBuilder.mListener.onUserClicked(mBuilder.mUsageId);
        }
    }

    public static class Builder {
        private final Activity mActivity;
        private View mTarget;
        private String mUsageId;
        private SpotlightListener mListener;
        private String mHeading;
        private String mSubHeading;
        private int mHeadingColor;
        private int mHeadingSize;
        private int mSubHeadingColor;
        private int mSubHeadingSize;
        private int mMaskColor;
        private int mLineAndArcColor;
        private int mIntroDuration;
        private int mFadeinTextDuration;
        private boolean mRevealAnimation = true;
        private boolean mPerformClick;
        private boolean mDismissOnTouch = true;
        private boolean mDismissOnBackPress = true;

        public Builder(Activity activity) {
            mActivity = activity;
        }

        public Builder introAnimationDuration(int duration) {
            mIntroDuration = duration;
            return this;
        }

        public Builder enableRevalAnimation(boolean enable) {
            mRevealAnimation = enable;
            return this;
        }

        /** Whether closing the spotlight also clicks the target. */
        public Builder performClick(boolean performClick) {
            mPerformClick = performClick;
            return this;
        }

        public Builder fadeinTextDuration(int duration) {
            mFadeinTextDuration = duration;
            return this;
        }

        public Builder headingTvColor(int color) {
            mHeadingColor = color;
            return this;
        }

        public Builder headingTvSize(int sp) {
            mHeadingSize = sp;
            return this;
        }

        public Builder headingTvText(String text) {
            mHeading = text;
            return this;
        }

        public Builder subHeadingTvColor(int color) {
            mSubHeadingColor = color;
            return this;
        }

        public Builder subHeadingTvSize(int sp) {
            mSubHeadingSize = sp;
            return this;
        }

        public Builder subHeadingTvText(String text) {
            mSubHeading = text;
            return this;
        }

        public Builder maskColor(int color) {
            mMaskColor = color;
            return this;
        }

        public Builder target(View target) {
            mTarget = target;
            return this;
        }

        /** The line is drawn at once in this stand-in. */
        public Builder lineAnimDuration(int duration) {
            return this;
        }

        public Builder lineAndArcColor(int color) {
            mLineAndArcColor = color;
            return this;
        }

        public Builder dismissOnTouch(boolean dismiss) {
            mDismissOnTouch = dismiss;
            return this;
        }

        public Builder dismissOnBackPress(boolean dismiss) {
            mDismissOnBackPress = dismiss;
            return this;
        }

        /** Touch closes the spotlight as soon as it shows, so this changes nothing here. */
        public Builder enableDismissAfterShown(boolean enable) {
            return this;
        }

        public Builder usageId(String usageId) {
            mUsageId = usageId;
            return this;
        }

        public Builder setListener(SpotlightListener listener) {
            mListener = listener;
            return this;
        }

        public void show() {
            SharedPreferences prefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (mTarget == null || (mUsageId != null && prefs.getBoolean(mUsageId, false))) {
                return;
            }
            if (mUsageId != null) {
                prefs.edit().putBoolean(mUsageId, true).apply();
            }
            SpotlightView view = new SpotlightView(mActivity);
            view.mBuilder = this;
            int pad = (int) (24 * mActivity.getResources().getDisplayMetrics().density);
            view.mTexts = new LinearLayout(mActivity);
            view.mTexts.setOrientation(LinearLayout.VERTICAL);
            view.mTexts.setPadding(pad, 0, pad, 0);
            view.mTexts.addView(text(mHeading, mHeadingColor, mHeadingSize));
            view.mTexts.addView(text(mSubHeading, mSubHeadingColor, mSubHeadingSize));
            view.addView(view.mTexts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            ((ViewGroup) mActivity.getWindow().getDecorView()).addView(view,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            view.requestFocus();
            // The whole view fades in here, where the library reveals it with a circular animation
            // spreading from the target.
            if (mRevealAnimation) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(mIntroDuration);
                view.mTexts.setAlpha(0f);
                view.mTexts.animate().alpha(1f).setStartDelay(mIntroDuration).setDuration(mFadeinTextDuration);
            }
        }

        private TextView text(String text, int color, int sp) {
            TextView view = new TextView(mActivity);
            view.setText(text);
            view.setTextColor(color);
            view.setTextSize(sp);
            return view;
        }
    }
}
