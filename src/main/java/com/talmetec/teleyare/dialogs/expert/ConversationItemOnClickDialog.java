/*
 * Builds a title-less dialog for a clicked conversation item, with an optional title and up to
 * three actions: resend, delete and edit. The Builder creates and lays out the Dialog in its
 * constructor. Each setter configures one view and returns the builder, so calls can be chained
 * before show(). For each action, a non-empty title shows the button and wires a click that first
 * calls the caller's listener and then dismisses the dialog; a null or empty title hides the
 * button. create() returns a new outer object that holds no reference to the dialog, so the dialog
 * appears only through the builder's show().
 */
package com.talmetec.teleyare.dialogs.expert;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.teleyare.R;

public class ConversationItemOnClickDialog {
    /**
     * Builder for the dialog shown when a conversation item is clicked.
     */
    public static class Builder implements DialogInterface {
        private final Context mContext;
        /**
         * Single dialog that every setter, show(), cancel() and dismiss() act on.
         */
        private final Dialog mDialog;

        public Builder(final Context context) {
            mContext = context;

            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The content view is set here so the setters can find their views right away.
            mDialog.setContentView(R.layout.dialog_converstaion_item_on_click);
            // A touch outside the window cancels the dialog unless setCancelable(false) is called.
            mDialog.setCanceledOnTouchOutside(true);
        }


        /**
         * cancel and dismiss forward to the dialog, so listeners that get this builder as their
         * DialogInterface can close it.
         */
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
            // Null or empty hides the title with GONE, so it takes no space.
            if (title != null && !title.equals("")) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            return this;
        }


        /**
         * Set the Resend button listener
         */
        public Builder setBtnResendListener(String title, final DialogInterface.OnClickListener listener) {
            Button btnResend = mDialog.findViewById(R.id.btnResend);
            if (title != null && !title.equals("")) {
                btnResend.setVisibility(View.VISIBLE);
                btnResend.setText(title);
                btnResend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            // which is always 0 for every button here, so one listener shared
                            // between buttons cannot tell them apart by that argument.
                            listener.onClick(Builder.this, 0);
                        }
                        // The dialog closes after the listener returns, whether or not a listener
                        // was given.
                        mDialog.dismiss();
                    }
                });
            } else {
                btnResend.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Set delete & back button listener
         */
        public Builder setBtnDeleteBackListener(String title, final DialogInterface.OnClickListener listener) {
            Button btnDelete = mDialog.findViewById(R.id.btnDelete);

            // Same show-or-hide rule as the resend button: no title means no delete action.
            if (title != null && !title.equals("")) {
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setText(title);
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(Builder.this, 0);
                        }
                        mDialog.dismiss();
                    }
                });
            } else {
                // Hidden with GONE, so the remaining buttons close up the gap.
                btnDelete.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Set the Edit button listener
         */
        public Builder setBtnEditListener(String title, final DialogInterface.OnClickListener listener) {
            Button btnEdit = mDialog.findViewById(R.id.btnEdit);
            // A missing title hides the edit action entirely.
            if (title != null && !title.equals("")) {
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setText(title);
                btnEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClick(Builder.this, 0);
                        }
                        // Every action button closes the dialog once its listener has run.
                        mDialog.dismiss();
                    }
                });
            } else {
                btnEdit.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Sets whether the dialog is cancelable or not. Default is true.
         */
        public Builder setCancelable(boolean cancelable) {
            // false blocks the back key and outside touches; the buttons still dismiss the dialog
            // directly.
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
         * Returns a new {@link ConversationItemOnClickDialog} instance.
         */
        public ConversationItemOnClickDialog create() {
            // The returned object is unrelated to mDialog; show() must still be called on the
            // builder.
            return new ConversationItemOnClickDialog();
        }
    }
}
