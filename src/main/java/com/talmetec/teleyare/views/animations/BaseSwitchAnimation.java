/*
 * Runs a two-phase switch on one view: an out animation, then a callback at its end so the caller
 * can change the view, then an in animation. Subclasses supply only the two view-animation
 * resource ids. The duration, start delay and listener are shared state that start reads.
 */
package com.talmetec.teleyare.views.animations;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public abstract class BaseSwitchAnimation {
  protected final OnSwitchAnimationListener mListener;
  protected final View mTarget;
  protected Context mContext;
  protected final long mDuration;
  protected long mStartDelay;

  public BaseSwitchAnimation(View v, long duration, OnSwitchAnimationListener listener) {
    this.mListener = listener;
    this.mTarget = v;
    this.mDuration = duration;
    mContext = mTarget.getContext();
  }

  /**
   * Only the out phase gets the start delay, and both phases use mDuration. The listener is called
   * without a null check, so it must be non-null here.
   */
  public void start() {
    final Animation animationOut = AnimationUtils.loadAnimation(mContext, getOutAnimationResId());
    final Animation animationIn = AnimationUtils.loadAnimation(mContext, getInAnimationResId());

    animationOut.setDuration(mDuration);
    animationOut.setStartOffset(mStartDelay);
    animationOut.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {}

      @Override
      public void onAnimationEnd(Animation animation) {
        mListener.onSwitch(mTarget);
        animationIn.setDuration(mDuration);
        mTarget.startAnimation(animationIn);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {}
    });
    mTarget.startAnimation(animationOut);
  }

  /**
   * Must be called before start to take effect; returns this for chaining.
   */
  public BaseSwitchAnimation setStartTime(long delayInMillisecond) {
    this.mStartDelay = delayInMillisecond;
    return this;
  }

  public abstract int getOutAnimationResId();
  public abstract int getInAnimationResId();
}
