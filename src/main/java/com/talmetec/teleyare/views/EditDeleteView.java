/*
 * Shows a text on a front face and, when tapped, flips with a 3D rotation to a back face showing a
 * smaller copy of the text plus edit and delete buttons; another tap flips it back. Every
 * constructor calls init, which inflates the layout into this view and builds the ViewHolder, so
 * setText works right after construction. Which face is showing is stored as the root layout's
 * tag: null for the front, 1 for the back. The edit and delete buttons forward their clicks to
 * mListener.
 */
package com.talmetec.teleyare.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.views.animations.OnSwitchAnimationListener;
import com.talmetec.teleyare.views.animations.Switch3DRotateAnimation;

public class EditDeleteView extends RelativeLayout {

    /**
     * Starts as the no-op NONE listener because the button handlers call it without a null check;
     * it must stay non-null.
     */
    private EditDeleteViewListener mListener = EditDeleteViewListener.NONE;
    private ViewHolder mViewHolder;
    private String mText = "";

    public EditDeleteView(Context context) {
        super(context);
        init();
    }

    public EditDeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditDeleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        View rootView = inflate(getContext(), R.layout.inflate_edit_delete_view, this);
        mViewHolder = new ViewHolder(rootView);
        // Only the front face is visible at first, matching the null tag that marks the front.
        mViewHolder.lyBottom.setVisibility(INVISIBLE);
    }

    public void setOnEditDeleteViewListener(EditDeleteViewListener listener) {
        this.mListener = listener;
    }

    /**
     * Writes the same text into both faces so it is shown whichever face is up after a flip.
     */
    public void setText(String text) {
        this.mText = text;
        mViewHolder.tvSmallWorkingTime.setText(mText);
        mViewHolder.tvWorkingTime.setText(mText);
    }

    public String getText() {
        return mText;
    }

    public interface EditDeleteViewListener {
        /**
         * Default that ignores both clicks, used until a real listener is set.
         */
        public EditDeleteViewListener NONE = new EditDeleteViewListener() {
            @Override
            public void onEditClick() {
            }

            @Override
            public void onDeleteClick() {

            }
        };

        void onEditClick();

        void onDeleteClick();

    }

    /**
     * Looks up the child views once and wires the click handlers; as an inner class it reads the
     * outer mListener at click time, so a listener set later still receives clicks.
     */
    private class ViewHolder {
        private View lyRoot;
        private View lyTop;
        private View lyBottom;
        private View lyActions;
        private View btnEdit;
        private View btnDelete;
        public TextView tvWorkingTime;
        private TextView tvSmallWorkingTime;


        public ViewHolder(View rootView) {
            lyRoot = rootView.findViewById(R.id.lyRoot);
            lyTop  = rootView.findViewById(R.id.lyTop);
            lyBottom = rootView.findViewById(R.id.lyBottom);
            tvWorkingTime = (TextView) rootView.findViewById(R.id.tvWorkingTime);
            tvSmallWorkingTime = (TextView) rootView.findViewById(R.id.tvSmallWorkingDay);
            lyActions = rootView.findViewById(R.id.lyActions);

            lyRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The face swap runs in the onSwitch callback handed to
                    // Switch3DRotateAnimation, not directly in the click handler.
                    new Switch3DRotateAnimation(view, 200, new OnSwitchAnimationListener() {
                        @Override
                        public void onSwitch(View view) {

                            // A null tag means the front is showing; setting 1 makes the next tap
                            // take the else branch and flip back.
                            if(lyRoot.getTag() == null) {
                                lyRoot.setTag(1);


                                lyTop.setVisibility(INVISIBLE);

                                lyBottom.setVisibility(VISIBLE);
                                lyActions.setVisibility(VISIBLE);

                                tvSmallWorkingTime.setVisibility(VISIBLE);
                                // The small text starts 30 px down and slides to -10, a 40 px
                                // upward move.
                                tvSmallWorkingTime.setTranslationY(30f);
                                tvSmallWorkingTime.animate().translationY(-10);

                                // The actions start transparent and fade in over 200 ms after a
                                // 100 ms delay, so they appear just after the flip.
                                lyActions.setAlpha(0f);
                                lyActions.animate().alpha(1f).setDuration(200).setStartDelay(100);
                            } else {
                                lyRoot.setTag(null);

                                lyTop.setVisibility(VISIBLE);

                                lyBottom.setVisibility(INVISIBLE);
                                lyActions.setVisibility(INVISIBLE);

                                // Slides the small text back down to its 30 px start offset, so
                                // the next flip replays the same upward move.
                                tvSmallWorkingTime.animate().translationY(30);
                            }

                        }
                    }).start();
                }
            });
            m_init_btnAdd(rootView);
            m_init_btnEdit(rootView);
            m_init_btnDelete(rootView);
        }

        private void m_init_btnAdd(View rootView) {
        }

        private void m_init_btnEdit(View rootView) {
            btnEdit = rootView.findViewById(R.id.btnEdit);
            btnEdit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onEditClick();
                }
            });
        }
        private void m_init_btnDelete(View rootView) {
            btnDelete = rootView.findViewById(R.id.btnDelete);
            btnDelete.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onDeleteClick();
                }
            });
        }
    }

}
