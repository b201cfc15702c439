// Stand-in for the holding-button library (not in the tree): asked when the holding view is
// touched; false stops the hold from starting.
package com.talvonex.holdinglibrary;

public interface HoldingButtonTouchListener {
    boolean onHoldingViewTouched();
}
