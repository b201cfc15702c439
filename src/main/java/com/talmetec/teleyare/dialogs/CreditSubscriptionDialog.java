/*
 * Wraps an Android Dialog inflated from the credit-subscription layout behind a fluent Builder.
 * Its setters fill in the title, the message and two buttons, and each one hides its view when
 * given null or empty text. The Builder also serves as the DialogInterface handed to button
 * callbacks, so callers can cancel or dismiss the dialog through it. The constructor inflates the
 * layout, so every setter relies on the views already existing, and show() should follow
 * configuration. showLoading and hideLoading swap the send button with a loading view while work
 * runs.
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.language.Language;

public class CreditSubscriptionDialog {

	/**
	 * Implements DialogInterface by forwarding cancel and dismiss to the wrapped Dialog, which
	 * lets it be passed as the dialog argument of OnClickListener callbacks.
	 */
	public static class Builder implements DialogInterface {
		private final Dialog mDialog;
		private final BaseActivity mContext;
		private Button btnSend;
		private View loadingView;
		private Button btnCancel;
		private Language mLanguage;
		protected TextView tvMessage;
		
		public Builder(BaseActivity context) {
			mContext = context;
			mDialog = new Dialog(mContext);
			// The title feature must be dropped before setContentView, because Android rejects
			// window feature requests once content has been set.
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.dialog_credit_subscription);
			mDialog.setCanceledOnTouchOutside(true);
			loadingView = mDialog.findViewById(R.id.loadingView);
			btnSend = (Button) mDialog.findViewById(R.id.btnSend);
			mLanguage = Language.getInstance(mContext);
			btnCancel = (Button) mDialog.findViewById(R.id.btnCancel);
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
			TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
			if (title != null && !title.equals("")) {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
			return this;
		}

		public Builder setMessage(String message) {
			TextView tvMessage = (TextView) mDialog.findViewById(R.id.tvMessage);
			if (message != null && !message.equals("")) {
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText(message);
			} else {
				tvMessage.setVisibility(View.GONE);
			}
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			mDialog.setCancelable(cancelable);
			return this;
		}

		/**
		 * Both button handlers pass this Builder and a fixed which value of 0, so a listener
		 * shared by both buttons cannot tell them apart by that argument. Neither handler closes
		 * the dialog, so callers must call dismiss themselves.
		 */
		public Builder setSendButton(String text, final DialogInterface.OnClickListener onClickListener) {
			if (text != null && !text.equals("")) {
				btnSend.setVisibility(View.VISIBLE);
				btnSend.setText(text);
				btnSend.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickListener != null) {
							onClickListener.onClick(Builder.this, 0);
						}
					}
				});

			} else {
				btnSend.setVisibility(View.GONE);
			}
			return this;
		}

		public Builder setCancelButton(String text, final DialogInterface.OnClickListener onClickListener) {
			if (text != null && !text.equals("")) {
				btnCancel.setVisibility(View.VISIBLE);
				btnCancel.setText(text);
				btnCancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickListener != null) {
							onClickListener.onClick(Builder.this, 0);
						}
					}
				});

			} else {
				btnCancel.setVisibility(View.GONE);
			}
			return this;
		}

		public void show() {
			mDialog.show();
		}

		public CreditSubscriptionDialog create() {
			return new CreditSubscriptionDialog();
		}



		/**
		 * showLoading and hideLoading flip exactly the same two views in opposite directions, so
		 * each showLoading should be paired with a later hideLoading to bring the send button
		 * back.
		 */
		public Builder showLoading(){
			btnSend.setVisibility(View.GONE);
			loadingView.setVisibility(View.VISIBLE);
		    return this;
		}


		public Builder hideLoading(){
			btnSend.setVisibility(View.VISIBLE);
			loadingView.setVisibility(View.GONE);
			return this;
		}



	}

}
