// Stand-in for the unserved library com.aloj.progress (DownloadProgressView): a round button that
// shows a download arrow, or the download progress (0..1) while downloading. A click turns
// downloading on or off and tells the listener the new state; setDownloading only sets it.
package com.aloj.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class DownloadProgressView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private final Path mArrow = new Path();
    private boolean mDownloading;
    private float mProgress;
    private Function1<Boolean, Unit> mProgressListener;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setDownloading(!mDownloading);
                if (mProgressListener != null) {
                    mProgressListener.invoke(mDownloading);
                }
            }
        });
    }

    public void setProgressListener(Function1<Boolean, Unit> listener) {
        mProgressListener = listener;
    }

    public void setDownloading(boolean downloading) {
        mDownloading = downloading;
        if (!downloading) {
            mProgress = 0f;
        }
        invalidate();
    }

    public void setProgress(float progress) {
        mProgress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float inset = mPaint.getStrokeWidth();
        mOval.set(inset, inset, size - inset, size - inset);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x88000000);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(Color.WHITE);
        if (mDownloading) {
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(mOval, -90, 360 * mProgress, false, mPaint);
        } else {
            float c = size / 2, a = size / 5;
            mArrow.reset();
            mArrow.moveTo(c - a, c - a / 2);
            mArrow.lineTo(c + a, c - a / 2);
            mArrow.lineTo(c, c + a);
            mArrow.close();
            canvas.drawPath(mArrow, mPaint);
        }
    }
}
