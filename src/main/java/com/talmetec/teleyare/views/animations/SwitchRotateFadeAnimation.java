/*
 * Supplies the ex_rotate_fade_out and ex_rotate_fade_in view animation resources, which the base
 * class plays as out phase, switch callback, then in phase.
 */
package com.talmetec.teleyare.views.animations;

import android.view.View;

import com.talmetec.teleyare.R;

public class SwitchRotateFadeAnimation extends BaseSwitchAnimation {

  public SwitchRotateFadeAnimation(View target, long duration, OnSwitchAnimationListener listener) {
    super(target, duration, listener);
  }

  @Override
  public int getOutAnimationResId() {
    return R.anim.ex_rotate_fade_out;
  }

  @Override
  public int getInAnimationResId() {
    return R.anim.ex_rotate_fade_in;
  }
}
