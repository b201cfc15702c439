/*
 * Image view that spins a loading icon. It starts an endless rotation when attached to a window
 * and whenever it is set visible, and clears the rotation for any other visibility.
 */
package com.talmetec.teleyare.components.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.talmetec.teleyare.R;

public class TeleyareLoading extends ImageView {

    public TeleyareLoading(Context context) {
        super(context);
    }

    public TeleyareLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TeleyareLoading(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }



    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        m_startRotateAnimation();
    }

    private void m_startRotateAnimation(){
        setImageResource(R.mipmap.ic_loading);
        // One full turn about the view's centre every 4000 ms, repeated without end.
        RotateAnimation mrotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mrotate.setDuration(4000);
        mrotate.setRepeatCount(Animation.INFINITE);
        setAnimation(mrotate);
    }
    @Override
    public void setVisibility(int visibility) {

        // INVISIBLE and GONE both clear the rotation, and the superclass update runs after the
        // animation change.
        if (visibility == VISIBLE){
            m_startRotateAnimation();
        }else{
            clearAnimation();
        }
        super.setVisibility(visibility);
    }
}
