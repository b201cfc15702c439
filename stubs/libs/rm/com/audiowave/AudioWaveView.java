// Stand-in for the audio-wave library (not in the tree): draws the loudness of raw audio bytes as
// bars (attributes waveColor, chunkWidth, chunkHeight, minChunkHeight, chunkRadius, chunkSpacing,
// progress). Bars left of the progress (0..100) are drawn solid, the rest faint; the progress is set
// in code (e.g. by an animator on "progress") or by dragging across the view.
package rm.com.audiowave;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class AudioWaveView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mChunk = new RectF();
    private final int mWaveColor;
    private final float mChunkWidth;
    private final float mChunkHeight;
    private final float mMinChunkHeight;
    private final float mChunkRadius;
    private final float mChunkSpacing;
    private float mProgress;
    private byte[] mRawData = new byte[0];
    private OnProgressListener mOnProgressListener;

    public AudioWaveView(Context context) {
        this(context, null);
    }

    public AudioWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float dp = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AudioWaveView);
        mWaveColor = a.getColor(R.styleable.AudioWaveView_waveColor, Color.BLACK);
        mChunkWidth = a.getDimension(R.styleable.AudioWaveView_chunkWidth, 2 * dp);
        mChunkHeight = a.getDimension(R.styleable.AudioWaveView_chunkHeight, 0f);
        mMinChunkHeight = a.getDimension(R.styleable.AudioWaveView_minChunkHeight, 2 * dp);
        mChunkRadius = a.getDimension(R.styleable.AudioWaveView_chunkRadius, 0f);
        mChunkSpacing = a.getDimension(R.styleable.AudioWaveView_chunkSpacing, dp);
        mProgress = a.getFloat(R.styleable.AudioWaveView_progress, 0f);
        a.recycle();
    }

    public void setOnProgressListener(OnProgressListener listener) {
        mOnProgressListener = listener;
    }

    public void setRawData(byte[] rawData) {
        mRawData = rawData != null ? rawData : new byte[0];
        invalidate();
    }

    public void setProgress(float progress) {
        setProgress(progress, false);
    }

    private void setProgress(float progress, boolean fromUser) {
        mProgress = Math.max(0f, Math.min(100f, progress));
        invalidate();
        if (mOnProgressListener != null) {
            mOnProgressListener.onProgressChanged(mProgress, fromUser);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dragging always moves the progress in this stub, which has no touchable setting, while
        // the library can turn touch input off with a touchable flag.
        float progress = 100f * event.getX() / Math.max(1, getWidth());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mOnProgressListener != null) {
                    mOnProgressListener.onStartTracking(mProgress);
                }
                setProgress(progress, true);
                return true;
            case MotionEvent.ACTION_MOVE:
                setProgress(progress, true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mOnProgressListener != null) {
                    mOnProgressListener.onStopTracking(mProgress);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = mChunkWidth + mChunkSpacing;
        int chunks = (int) (getWidth() / step);
        if (chunks == 0 || mRawData.length == 0) {
            return;
        }
        float maxHeight = mChunkHeight > 0 ? Math.min(mChunkHeight, getHeight()) : getHeight();
        float centerY = getHeight() / 2f;
        int perChunk = Math.max(1, mRawData.length / chunks);
        for (int i = 0; i < chunks && i * perChunk < mRawData.length; i++) {
            long sum = 0;
            int end = Math.min(mRawData.length, (i + 1) * perChunk);
            for (int j = i * perChunk; j < end; j++) {
                sum += Math.abs(mRawData[j]);
            }
            float loudness = sum / (float) (end - i * perChunk) / 128f;
            float height = Math.max(mMinChunkHeight, loudness * maxHeight);
            float left = i * step;
            mChunk.set(left, centerY - height / 2, left + mChunkWidth, centerY + height / 2);
            mPaint.setColor(mWaveColor);
            mPaint.setAlpha(left < getWidth() * mProgress / 100f ? 255 : 90);
            canvas.drawRoundRect(mChunk, mChunkRadius, mChunkRadius, mPaint);
        }
    }
}
