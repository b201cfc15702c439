/*
 * Wraps a Dialog inflated from the progress layout behind a fluent Builder that sets a title, an
 * HTML message, a percentage bar and two optional buttons. Progress and max are stored in fields
 * as well as pushed to the ProgressBar, so getProgress and getMax return the last values set
 * rather than reading the widget. Each button runs the caller's listener, if one is given, and
 * then dismisses the dialog. Views are looked up from the dialog on each call, so the setters work
 * either before or after show().
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmetec.teleyare.R;

public class CustomProgressDialog {

	public static class Builder implements DialogInterface {
		private final Dialog mDialog;
		private final Context mContext;
		private int progress;
		private int max;
		private ProgressBar progressBar;

		public Builder(Context context) {
			mContext = context;
			mDialog = new Dialog(mContext);
			mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			mDialog.setContentView(R.layout.custom_progress_dialog);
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

		/**
		 * Looks the bar up on first use and caches it. setProgress also writes this field, so both
		 * paths end up holding the same view.
		 */
		public ProgressBar getProgressBar() {
			if (progressBar == null) {
				progressBar = (ProgressBar) mDialog.findViewById(R.id.progressBar);
			}
			return progressBar;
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

		/**
		 * The label shows the raw value followed by a percent sign whatever max is: for example 45
		 * becomes "45%". The label only matches the bar's fill when max is 100.
		 */
		public Builder setProgress(int progress) {
			this.progress = progress;
			progressBar = (ProgressBar) mDialog.findViewById(R.id.progressBar);
			TextView tvPercent = (TextView) mDialog.findViewById(R.id.tvPercent);
			tvPercent.setText(progress + "%");
			progressBar.setProgress(progress);
			return this;
		}

		/**
		 * Only the bar and the max field are updated here. The percent label keeps the text from
		 * the last setProgress call.
		 */
		public Builder setMax(int max) {
			this.max = max;
			ProgressBar progressBar = (ProgressBar) mDialog.findViewById(R.id.progressBar);
			progressBar.setMax(max);
			return this;
		}

		public int getProgress() {
			return progress;
		}

		public int getMax() {
			return max;
		}

		public Builder setCancelable(boolean cancelable) {
			mDialog.setCancelable(cancelable);
			return this;
		}

		/**
		 * The message is parsed with Html.fromHtml, so markup such as bold tags renders, and
		 * literal angle brackets in plain text would be read as tags.
		 */
		public Builder setMessage(String message) {
			TextView tvMessage = (TextView) mDialog.findViewById(R.id.tvMessage);
			if (message != null && !message.equals("")) {
				tvMessage.setVisibility(View.VISIBLE);
				tvMessage.setText(Html.fromHtml(message));
			} else {
				tvMessage.setVisibility(View.GONE);
			}
			return this;
		}

		/**
		 * On click, the listener receives this Builder and which 0, and then the dialog closes.
		 * With a null listener the button still closes the dialog.
		 */
		public Builder setPositiveButton(String positiveText, final DialogInterface.OnClickListener onClickListener) {
			TextView btnPositive = (TextView) mDialog.findViewById(R.id.btnPositive);
			if (positiveText != null && !positiveText.equals("")) {
				btnPositive.setVisibility(View.VISIBLE);
				btnPositive.setText(positiveText);
				btnPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickListener != null) {
							onClickListener.onClick(Builder.this, 0);
						}
						mDialog.dismiss();
					}
				});

			} else {
				btnPositive.setVisibility(View.GONE);
			}
			return this;
		}

		/**
		 * Behaves like the positive button: the optional listener runs first, then the dialog is
		 * dismissed.
		 */
		public Builder setNegativeButton(String negativeText, final DialogInterface.OnClickListener onClickListener) {
			TextView btnNegative = (TextView) mDialog.findViewById(R.id.btnNegative);
			if (negativeText != null && !negativeText.equals("")) {
				btnNegative.setVisibility(View.VISIBLE);
				btnNegative.setText(negativeText);
				btnNegative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onClickListener != null) {
							onClickListener.onClick(Builder.this, 0);
						}
						mDialog.dismiss();
					}
				});

			} else {
				btnNegative.setVisibility(View.GONE);
			}
			return this;
		}

		public void show() {
			mDialog.show();
		}

		public CustomProgressDialog create() {
			return new CustomProgressDialog();
		}



	}

}
