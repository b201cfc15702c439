/*
 * Supplies the ex_zoom_fade_out and ex_zoom_fade_in resources to the base out, callback, in
 * sequence; SwitchZoomFadeAnimation returns the same pair.
 */
package com.talmetec.teleyare.views.animations;

import android.view.View;

import com.talmetec.teleyare.R;

public class SwitchFadeAnimation extends BaseSwitchAnimation {

  public SwitchFadeAnimation(View target, long duration, OnSwitchAnimationListener listener) {
    super(target, duration, listener);
  }

  @Override
  public int getOutAnimationResId() {
    return R.anim.ex_zoom_fade_out;
  }

  @Override
  public int getInAnimationResId() {
    return R.anim.ex_zoom_fade_in;
  }
}
