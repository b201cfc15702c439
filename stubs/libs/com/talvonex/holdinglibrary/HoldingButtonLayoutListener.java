// Stand-in for the holding-button library (not in the tree): the stages of one hold on a
// HoldingButtonLayout.
package com.talvonex.holdinglibrary;

public interface HoldingButtonLayoutListener {
    void onBeforeExpand();

    void onExpand();

    void onBeforeCollapse();

    void onCollapse(boolean isCancel);

    /** offset: how far the finger slid toward the start, as a share of the layout width (0..1). */
    void onOffsetChanged(float offset, boolean isCancel);
}
