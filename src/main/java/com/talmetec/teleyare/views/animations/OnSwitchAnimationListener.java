/*
 * Called when a switch's out phase ends, with the animated view.
 */
package com.talmetec.teleyare.views.animations;

import android.view.View;

public interface OnSwitchAnimationListener {
  void onSwitch(final View view);
}
