/*
 * Replaces the base view-animation sequence with property animators. A first half-rotation is
 * loaded from an animator resource, then the listener is called, then a second half-rotation
 * plays. The resource id getters return -1 because this start never reads them.
 */
package com.talmetec.teleyare.views.animations;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.view.View;

import com.talmetec.teleyare.R;

public class Switch3DRotateAnimation extends BaseSwitchAnimation {
  public Switch3DRotateAnimation(View target, long duration, OnSwitchAnimationListener listener) {
    super(target, duration, listener);
  }

  public void start() {
    // The inflated animator is cast to ObjectAnimator, so the resource's root must be a single
    // objectAnimator.
    ObjectAnimator animator = (ObjectAnimator) AnimatorInflater.loadAnimator(mTarget.getContext(), R.animator.rotate_x_half_start_3d);
    animator.setTarget(mTarget);
    animator.setDuration(mDuration);
    animator.setStartDelay(mStartDelay);
    animator.start();
    animator.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // Unlike the base class, this start accepts a null listener.
        if (mListener != null) {
          mListener.onSwitch(mTarget);
        }

        ObjectAnimator endAnimator = (ObjectAnimator) AnimatorInflater.loadAnimator(mTarget.getContext(), R.animator.rotate_x_half_end_3d);
        endAnimator.setTarget(mTarget);
        endAnimator.setDuration(mDuration);
        // The second half uses the same duration but no start delay.
        endAnimator.start();
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });

  }

  @Override
  public int getOutAnimationResId() {
    return -1;
  }

  @Override
  public int getInAnimationResId() {
    return -1;
  }
}
