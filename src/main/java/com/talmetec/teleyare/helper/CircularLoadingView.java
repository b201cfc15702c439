/*
 * Draws a round-capped 270-degree arc in the primary color, centred in the padded area, and turns
 * it by advancing the start angle on each frame. onDraw asks for the next frame only while the
 * view is shown, so the loop stops by itself when the view is hidden.
 */
package com.talmetec.teleyare.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.talmetec.teleyare.R;

/**
 * Indeterminate loading indicator: a three-quarter ring that keeps turning while the view is
 * shown. Callers only show and hide it.
 */
public class CircularLoadingView extends View {

    private static final int DEGREES_PER_FRAME = 8;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBounds = new RectF();
    private int mAngle;

    public CircularLoadingView(Context context) {
        this(context, null);
    }

    public CircularLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the smaller padded side, and the stroke is a tenth of that but at least
        // 2px, e.g. 100px gives 10px.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float stroke = Math.max(2f, size / 10f);
        mPaint.setStrokeWidth(stroke);
        // The inset is half the stroke, because a stroke is drawn centred on its path, so the
        // outer edge stays inside.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f + stroke / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f + stroke / 2f;
        mBounds.set(left, top, left + size - stroke, top + size - stroke);
        canvas.drawArc(mBounds, mAngle, 270, false, mPaint);
        if (isShown()) {
            // Eight degrees per frame, wrapped at 360: one turn takes 45 frames, 0.75 s at 60 fps.
            mAngle = (mAngle + DEGREES_PER_FRAME) % 360;
            postInvalidateOnAnimation();
        }
    }
}
