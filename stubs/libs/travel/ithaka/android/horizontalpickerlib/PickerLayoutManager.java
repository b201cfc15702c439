// Stand-in for the unserved library horizontalpickerlib (PickerLayoutManager): a horizontal
// LinearLayoutManager that shrinks (and fades) items away from the centre and reports the centred
// item when scrolling stops.
package travel.ithaka.android.horizontalpickerlib;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PickerLayoutManager extends LinearLayoutManager {

    private boolean mChangeAlpha;
    private float mScaleDownBy;
    private float mScaleDownDistance = 1f;
    private onScrollStopListener mOnScrollStopListener;

    public interface onScrollStopListener {
        void selectedView(View view);
    }

    public PickerLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setChangeAlpha(boolean changeAlpha) {
        mChangeAlpha = changeAlpha;
    }

    public void setScaleDownBy(float scaleDownBy) {
        mScaleDownBy = scaleDownBy;
    }

    /** The distance from the centre, as a share of half the width, over which items shrink. */
    public void setScaleDownDistance(float scaleDownDistance) {
        mScaleDownDistance = scaleDownDistance;
    }

    public void setOnScrollStopListener(onScrollStopListener listener) {
        mOnScrollStopListener = listener;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE && mOnScrollStopListener != null) {
            mOnScrollStopListener.selectedView(centredChild());
        }
    }

    private float distanceFromCentre(View child) {
        return Math.abs(getWidth() / 2f - (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f);
    }

    private View centredChild() {
        View centred = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (centred == null || distanceFromCentre(child) < distanceFromCentre(centred)) {
                centred = child;
            }
        }
        return centred;
    }

    private void scaleChildren() {
        float range = Math.max(1f, mScaleDownDistance * getWidth() / 2f);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float share = Math.min(1f, distanceFromCentre(child) / range);
            float scale = Math.max(0f, 1f - mScaleDownBy * share);
            child.setScaleX(scale);
            child.setScaleY(scale);
            if (mChangeAlpha) {
                child.setAlpha(scale);
            }
        }
    }
}
