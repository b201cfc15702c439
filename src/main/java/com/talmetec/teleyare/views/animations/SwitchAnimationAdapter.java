/*
 * Adds nothing to SwitchRotateFadeAnimation, so it plays the same rotate-fade out and in
 * resources.
 */
package com.talmetec.teleyare.views.animations;

import android.view.View;

public class SwitchAnimationAdapter extends SwitchRotateFadeAnimation {

  public SwitchAnimationAdapter(View target, long duration, OnSwitchAnimationListener listener) {
    super(target, duration, listener);
  }
}
