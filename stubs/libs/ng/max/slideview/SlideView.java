// Stand-in for the unserved library ng.max.slideview (SlideView): a bar with a text and a thumb; when
// the enabled thumb is dragged to the far end the listener is told, and the thumb slides back.
package ng.max.slideview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SlideView extends RelativeLayout {

    private final TextView mText;
    private final View mThumb;
    private float mDownX;
    private boolean mDragging;
    private OnSlideCompleteListener mListener;

    public interface OnSlideCompleteListener {
        void onSlideComplete(SlideView slideView);
    }

    public SlideView(Context context) {
        this(context, null);
    }

    public SlideView(Context context, AttributeSet attrs) {
        // The attribute set reaches only the base layout here, so XML slide attributes are
        // ignored, unlike the library, which reads its slide text and colours from its own XML
        // attributes.
        super(context, attrs);
        if (getBackground() == null) {
            setBackground(round(Color.LTGRAY));
        }
        mText = new TextView(context);
        mText.setTextColor(Color.BLACK);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        addView(mText, textParams);
        mThumb = new View(context);
        mThumb.setBackground(round(Color.DKGRAY));
        int size = (int) (48 * getResources().getDisplayMetrics().density);
        addView(mThumb, new LayoutParams(size, size));
        setMinimumHeight(size);
    }

    private static GradientDrawable round(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(1000);
        return drawable;
    }

    public void setText(String text) {
        mText.setText(text);
    }

    public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        float end = getWidth() - mThumb.getWidth();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDragging = mDownX <= mThumb.getRight();
                return mDragging;
            case MotionEvent.ACTION_MOVE:
                mThumb.setTranslationX(Math.max(0f, Math.min(end, event.getX() - mDownX)));
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging && mThumb.getTranslationX() >= end * 0.9f && mListener != null) {
                    mListener.onSlideComplete(this);
                }
                // falls through: the thumb goes back to the start
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                mThumb.animate().translationX(0f);
                return true;
            default:
                return true;
        }
    }
}
