// Stand-in for the holding-button library (not in the tree): a FrameLayout whose holding view
// (attribute hbl_holding_view, else the whole layout) starts a hold when pressed. While held it
// draws a circle over that view that follows the finger toward the start (or the end, by
// hbl_direction); sliding past hbl_cancel_offset of the width marks the hold as cancelled.
// Listeners hear every stage.
package com.talvonex.holdinglibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public class HoldingButtonLayout extends FrameLayout {

    private final ArrayList<HoldingButtonLayoutListener> mListeners = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mHoldingRect = new Rect();
    private HoldingButtonTouchListener mTouchListener;
    private final boolean mEnabled;
    private final int mHoldingViewId;
    private final float mRadius;
    private final int mColor;
    private final int mCancelColor;
    private final float mCancelOffset;
    private final boolean mToEnd;
    private boolean mHolding;
    private boolean mCancel;
    private float mDownX;
    private float mOffset;

    public HoldingButtonLayout(Context context) {
        this(context, null);
    }

    public HoldingButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HoldingButtonLayout);
        mEnabled = a.getBoolean(R.styleable.HoldingButtonLayout_hbl_enabled, true);
        mHoldingViewId = a.getResourceId(R.styleable.HoldingButtonLayout_hbl_holding_view, View.NO_ID);
        mRadius = a.getDimension(R.styleable.HoldingButtonLayout_hbl_radius, 40 * getResources().getDisplayMetrics().density);
        mColor = a.getColor(R.styleable.HoldingButtonLayout_hbl_color, Color.rgb(0, 150, 136));
        mCancelColor = a.getColor(R.styleable.HoldingButtonLayout_hbl_cancel_color, Color.RED);
        mCancelOffset = a.getFloat(R.styleable.HoldingButtonLayout_hbl_cancel_offset, 0.3f);
        mToEnd = a.getInt(R.styleable.HoldingButtonLayout_hbl_direction, 0) == 1;
        a.recycle();
    }

    public void addListener(HoldingButtonLayoutListener listener) {
        mListeners.add(listener);
    }

    public void setTouchListener(HoldingButtonTouchListener touchListener) {
        mTouchListener = touchListener;
    }

    /** The slide goes toward the start (hbl_direction "start") or the end ("end") of the layout. */
    private boolean towardRight() {
        return mToEnd != (getLayoutDirection() == LAYOUT_DIRECTION_RTL);
    }

    private View holdingView() {
        View view = mHoldingViewId == View.NO_ID ? null : findViewById(mHoldingViewId);
        return view != null ? view : this;
    }

    private void holdingRect() {
        View view = holdingView();
        mHoldingRect.set(0, 0, view.getWidth(), view.getHeight());
        if (view != this) {
            offsetDescendantRectToMyCoords(view, mHoldingRect);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnabled || event.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return mHolding;
        }
        holdingRect();
        if (!mHoldingRect.contains((int) event.getX(), (int) event.getY())
                || (mTouchListener != null && !mTouchListener.onHoldingViewTouched())) {
            return false;
        }
        mHolding = true;
        mCancel = false;
        mOffset = 0f;
        mDownX = event.getX();
        for (HoldingButtonLayoutListener listener : new ArrayList<>(mListeners)) {
            listener.onBeforeExpand();
        }
        for (HoldingButtonLayoutListener listener : new ArrayList<>(mListeners)) {
            listener.onExpand();
        }
        invalidate();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mHolding;
            case MotionEvent.ACTION_MOVE:
                if (mHolding) {
                    float slid = towardRight() ? event.getX() - mDownX : mDownX - event.getX();
                    mOffset = Math.max(0f, Math.min(1f, slid / Math.max(1, getWidth())));
                    mCancel = mOffset >= mCancelOffset;
                    for (HoldingButtonLayoutListener listener : new ArrayList<>(mListeners)) {
                        listener.onOffsetChanged(mOffset, mCancel);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mHolding) {
                    mHolding = false;
                    boolean cancel = mCancel || event.getActionMasked() == MotionEvent.ACTION_CANCEL;
                    for (HoldingButtonLayoutListener listener : new ArrayList<>(mListeners)) {
                        listener.onBeforeCollapse();
                    }
                    for (HoldingButtonLayoutListener listener : new ArrayList<>(mListeners)) {
                        listener.onCollapse(cancel);
                    }
                    invalidate();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHolding) {
            holdingRect();
            float shift = (towardRight() ? 1 : -1) * mOffset * getWidth();
            mPaint.setColor(mCancel ? mCancelColor : mColor);
            canvas.drawCircle(mHoldingRect.exactCenterX() + shift, mHoldingRect.exactCenterY(), mRadius, mPaint);
        }
    }
}
