package com.talmetec.teleyare.logic.caching;

/**
 * Plays the animation that swaps an image in; calls onSwitch.onSwitch() at the moment the new
 * image is to be set.
 */
public interface AnimationSwitcherListener {
    void start(OnSwitch onSwitch);
}
