/*
 * Turns a ListView into an endless-scroll list. It registers itself as its own scroll listener,
 * and when the user nears the end it sets a loading flag and calls the registered LazyListener so
 * the caller can add rows. The caller must call setLoading(false) after each load, or no further
 * callbacks fire.
 */
package com.talmetec.teleyare.components;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

public class LazyListView extends ListView implements AbsListView.OnScrollListener {


    /**
     * Row count at the last trigger; the next trigger needs the visible end to pass it, so rows
     * must have been added since.
     */
    private int lastPosition;
    private int positionUpdate;
    private int itemCount;
    private boolean isLoading;
    public LazyListener lazyListener;

    public LazyListView(Context context) {
        super(context);
        initialize();
    }

    public LazyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }


    public LazyListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LazyListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int lastItemPosition = firstVisibleItem + visibleItemCount;

        // Nothing fires until the list holds at least itemCount rows (0 by default). Example: 20
        // rows, positionUpdate 5, 4 rows visible from position 12 gives 16 > 15, so it fires if
        // not loading and lastPosition is below 16; lastPosition then becomes 20.
        if (getCount() >= itemCount) {
            if (lastItemPosition > getCount() - positionUpdate && !isLoading && lastPosition < lastItemPosition) {
                isLoading = true;
                lastPosition = getCount();
                if (lazyListener != null)
                    lazyListener.onLazyListViewUpdate();
            }
        }

    }

    public interface LazyListener {
        void onLazyListViewUpdate();
    }

    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public void setLazyListener(LazyListener mlazyListener) {
        lazyListener = mlazyListener;
    }

    public void setPositionUpdate(int mPositionUpdate) {
        positionUpdate = mPositionUpdate;
    }

    public void setItemCount(int ItemCount) {
        itemCount = ItemCount;
    }

    private void initialize() {
        // ListView keeps one scroll listener, so a later setOnScrollListener call replaces this
        // one.
        setOnScrollListener(this);
    }
}
