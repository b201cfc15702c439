// Stand-in for the unserved library circularprogressbar (CircleProgressbar): a ring whose coloured
// arc shows a progress of 0..100.
package com.jackandphantom.circularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressbar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mForegroundColor = Color.BLUE;
    private float mProgress;

    public CircleProgressbar(Context context) {
        this(context, null);
    }

    /**
     * This stub reads no XML attributes. The stroke is fixed at 3 dp and the track is always light
     * grey, while the library takes its stroke widths and colours from attributes.
     */
    public CircleProgressbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setForegroundProgressColor(int color) {
        mForegroundColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = mPaint.getStrokeWidth() / 2;
        float size = Math.min(getWidth(), getHeight());
        mOval.set(inset, inset, size - inset, size - inset);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(mForegroundColor);
        canvas.drawArc(mOval, -90, 360 * mProgress / 100, false, mPaint);
    }
}
