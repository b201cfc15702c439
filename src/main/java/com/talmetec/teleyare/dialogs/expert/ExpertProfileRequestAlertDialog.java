/*
 * Builds a title-less dialog offering up to three contact actions for an expert profile: call,
 * call back and message, each a floating action button with its own caption view. The Builder
 * creates and lays out the Dialog in its constructor, and the setters return the builder for
 * chaining before show(). A non-empty title shows that button, puts the title in its caption and
 * wires a click that calls the listener with this builder and then dismisses the dialog. A null or
 * empty title hides the button but leaves its caption view as the layout has it. getFabCall
 * exposes the call button so callers can change it directly.
 */
package com.talmetec.teleyare.dialogs.expert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talmetec.teleyare.R;

public class ExpertProfileRequestAlertDialog {
    /**
     * ExpertProfileRequestAlertDialog.Builder we can use this builder class to build a new
     * instance of our {@link ExpertProfileRequestAlertDialog}
     */
    public static class Builder implements DialogInterface {
        private final Context mContext;
        /**
         * All setters, show(), cancel() and dismiss() work on this one dialog.
         */
        private final Dialog mDialog;

        public Builder(final Context context) {
            mContext = context;

            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Layout is attached here so each setter can look up its button and caption
            // immediately.
            mDialog.setContentView(R.layout.dialog_expert_profile_request);
            mDialog.setCanceledOnTouchOutside(true);
        }


        @Override
        public void cancel() {
            mDialog.cancel();
        }

        @Override
        public void dismiss() {
            mDialog.dismiss();
        }

        public Builder setTitle(String title) {
            TextView tvTitle = mDialog.findViewById(R.id.tvTitle);
            // Null or empty hides the title with GONE, freeing its space.
            if (title != null && !title.equals("")) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            return this;
        }


        /**
         * Set the Call button listener
         */
        public Builder setFabCallListener(String title, final DialogInterface.OnClickListener listener) {
            FloatingActionButton fab = mDialog.findViewById(R.id.fabCall);
            if (title != null && !title.equals("")) {
                fab.setVisibility(View.VISIBLE);
                // The title goes into the separate caption view, not onto the button itself.
                TextView txtCall = mDialog.findViewById(R.id.txtCall);
                txtCall.setText(title);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // which is always 0, so a listener shared across these buttons cannot
                            // tell which one was pressed by that argument.
                            listener.onClick(Builder.this, 0);
                        }
                        mDialog.dismiss();
                    }
                });
            } else {
                fab.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Get the Call button
         */
        public FloatingActionButton getFabCall(){
            // Looks up the same button each time; changes made to it persist because the dialog's
            // view is returned, not a copy.
            FloatingActionButton fab = mDialog.findViewById(R.id.fabCall);
            return  fab;
        }


        /**
         * Set the CallBack button listener
         */
        public Builder setBtnCallBackListener(String title, final DialogInterface.OnClickListener listener) {
            FloatingActionButton fab = mDialog.findViewById(R.id.fabCallBack);
            // A missing title hides the call-back button with GONE.
            if (title != null && !title.equals("")) {
                fab.setVisibility(View.VISIBLE);
                TextView txtCallBack = mDialog.findViewById(R.id.txtCallBack);
                txtCallBack.setText(title);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(Builder.this, 0);
                        }
                        // Like the other actions, the dialog closes after the listener has run.
                        mDialog.dismiss();
                    }
                });
            } else {
                fab.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Set the Message button listener
         */
        public Builder setFabMessageListener(String title, final DialogInterface.OnClickListener listener) {
            FloatingActionButton fab = mDialog.findViewById(R.id.fabMessage);
            // Same show-or-hide rule applies to the message action.
            if (title != null && !title.equals("")) {
                fab.setVisibility(View.VISIBLE);
                TextView txtMessage = mDialog.findViewById(R.id.txtMessage);
                txtMessage.setText(title);
                fab.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(Builder.this, 0);
                        }
                        mDialog.dismiss();
                    }
                });
            } else {
                fab.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not. Default is true.
         */
        public Builder setCancelable(boolean cancelable) {
            // false stops the back key and outside touches from closing the dialog; the buttons
            // still close it.
            mDialog.setCancelable(cancelable);
            return this;
        }

        /**
         * Shows the dialog.
         */
        public void show() {
            mDialog.show();
        }

        /**
         * Returns a new {@link ExpertProfileRequestAlertDialog} instance.
         */
        public ExpertProfileRequestAlertDialog create() {
            // The new object has no link to mDialog; the dialog is shown only through the
            // builder's show().
            return new ExpertProfileRequestAlertDialog();
        }
    }
}
