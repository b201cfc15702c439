package com.talmetec.teleyare.logic.caching;

/**
 * Called by an AnimationSwitcherListener when the image is to be swapped.
 */
public interface OnSwitch {
    void onSwitch();
}
