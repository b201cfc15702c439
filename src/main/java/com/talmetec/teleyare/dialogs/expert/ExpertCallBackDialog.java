/*
 * Builds a dialog where the user asks an expert to call back: they type a message, pick a time
 * from a spinner and press send. The Builder creates the dialog, finds its views once and exposes
 * chained setters for texts, the spinner adapter, the category id and the expert UUID, which the
 * request later reads. A send click runs the caller's listener, then onSendRequest checks the
 * message, swaps the send button for a loading view and calls SendRequestCallback. Each outcome
 * restores the button: success closes the dialog with a toast, a failure shows a snackbar, a
 * server error shows an alert, and low credit shows an alert that can open ChargeCreditDialog.
 */
package com.talmetec.teleyare.dialogs.expert;

import android.app.Dialog;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.expert.callback.SendRequestCallback;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.ChargeCreditDialog;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;

public class ExpertCallBackDialog {
    /**
     * ExpertCallBackDialog.Builder we can use this builder class to build a new
     * instance of our {@link ExpertCallBackDialog}
     */
    public static class Builder implements DialogInterface {
        /**
         * Kept as a BaseActivity because SendRequestCallback, ChargeCreditDialog and the alert
         * builders are built from it.
         */
        private final BaseActivity mContext;
        private final Dialog mDialog;
        private final Language mLanguage;
        private EditText edtMessage;
        private Spinner spinner;
        private String language, model, expertUUID, clientPayModel, expireAt, client;
        /**
         * catID stays 0 unless setCatID is called, and that value is sent with the request.
         */
        private int expertNum, catID = 0;
        private View loadingView;
        private Button btnCancel, btnSend;

        public Builder(BaseActivity context) {
            mContext = context;

            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_call_back_expert);
            mDialog.setCanceledOnTouchOutside(true);

            // Views are looked up once here and reused by the setters, the loading toggle and the
            // request.
            edtMessage = mDialog.findViewById(R.id.edtMessage);
            spinner = mDialog.findViewById(R.id.spinnerReservation);
            loadingView = mDialog.findViewById(R.id.loadingView);

            btnSend = mDialog.findViewById(R.id.btnSend);
            mLanguage = Language.getInstance(mContext);
            btnCancel = mDialog.findViewById(R.id.btnCancel);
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
            if (title != null && !title.equals("")) {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setSpinner(String title, ArrayAdapter<String> spinArr) {
            // title must not be null; an empty title leaves the spinner label as the layout
            // defines it.
            if (!title.equals("")) {
                TextView txtSpin = mDialog.findViewById(R.id.txtSpinnerReservation);
                txtSpin.setText(title);
            }

            // A null adapter keeps whatever adapter the spinner already has.
            if (spinArr != null) {
                spinner.setAdapter(spinArr);
            }

            return this;
        }


        public Builder setMessage(String message) {
            TextView tvMessage = mDialog.findViewById(R.id.tvMessage);
            if (message != null && !message.equals("")) {
                tvMessage.setVisibility(View.VISIBLE);
                // The message is parsed as HTML, so markup such as bold tags is rendered, not
                // shown literally.
                tvMessage.setText(Html.fromHtml(message));
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setCatID(int catID) {
            this.catID = catID;
            return this;
        }

        public Builder setInputTitle(String message) {
            TextView tvMessage = mDialog.findViewById(R.id.txtMessage);
            if (message != null && !message.equals("")) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(Html.fromHtml(message));
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setInputHint(String message, int textSize) {
            if (message != null && !message.equals("")) {
                edtMessage.setVisibility(View.VISIBLE);
                // textSize goes to TextView.setTextSize(float), which reads it as scaled pixels.
                edtMessage.setTextSize(textSize);
                edtMessage.setHint(message);
            } else {
                edtMessage.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setExpertNum(int expertNum) {
            this.expertNum = expertNum;
            return this;
        }

        public Builder setExpertUUID(String expertUUID) {
            this.expertUUID = expertUUID;
            return this;
        }

        public Builder setSendButton(String label, final DialogInterface.OnClickListener listener) {

            if (label != null && !label.equals("")) {
                btnSend.setVisibility(View.VISIBLE);
                btnSend.setText(label);
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs before the request and does not close the
                        // dialog; the dialog closes only on success.
                        if (listener != null)
                            listener.onClick(Builder.this, 0);
                        // The request reads the message and spinner as they are at the moment of
                        // the click.
                        onSendRequest();
                    }
                });
            } else
                btnSend.setVisibility(View.GONE);

            return this;
        }


        public Builder setCancelButton(String label, final DialogInterface.OnClickListener listener) {

            if (label != null && !label.equals("")) {
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText(label);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null)
                            listener.onClick(Builder.this, 0);
                        // Cancel closes the dialog even while a request is still loading.
                        mDialog.dismiss();
                    }
                });
            } else
                btnCancel.setVisibility(View.GONE);

            return this;
        }


        public void show() {
            mDialog.show();
        }

        public ExpertCallBackDialog create() {
            // The returned object does not wrap mDialog; show() is what displays the dialog.
            return new ExpertCallBackDialog();
        }


        // hide btn send and show loading
        private void showLoading() {
            // Hiding send while loading keeps the user from starting a second request.
            btnSend.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        // show btn send and hide loading
        private void hideLoading() {
            btnSend.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        private void onSendRequest() {
            // Only an exactly empty message is refused; the snackbar's OK action does nothing, and
            // the snackbar itself is the notice.
            if (edtMessage.getText().toString().equals("")) {
                snackBar(mLanguage.getText("reserve_message_is_empty"), mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
            } else {
                showLoading();
                String userUuid = Social.getInstance(mContext).getUserUuid();
                String message = edtMessage.getText().toString();
                // A non-null selected item is needed here, so setSpinner must have supplied an
                // adapter with at least one entry.
                String time = spinner.getSelectedItem().toString();

                // catID and expertUUID come from the setters; expertUUID is null if setExpertUUID
                // was never called.
                new SendRequestCallback(mContext).sendRequest(userUuid, expertUUID, catID, message, time, new SendRequestCallback.Listener() {
                    @Override
                    public void onSuccess() {
                        hideLoading();
                        // dismiss() is the builder's own method, which closes mDialog.
                        dismiss();

                        Toast.makeText(mContext, mLanguage.getText("submit_success"), Toast.LENGTH_LONG).show();


                    }


                    @Override
                    public void onFail(Throwable throwable) {
                        hideLoading();
                        // The dialog stays open with its text kept, so the user can retry after
                        // the snackbar.
                        snackBar(mLanguage.getText("login_txt_try_later"), mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                    }


                    @Override
                    public void onError(String errorCode) {
                        hideLoading();
                        // The server's error code is used as a language key, so each code shows
                        // its own translated text.
                        showMessage(mLanguage.getText("callback"), mLanguage.getText(errorCode));

                    }

                    @Override
                    public void onNotEnoughCredit(String message, final String amount) {
                        hideLoading();
                        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle(mLanguage.getText("callback"));
                        // amount must be a decimal integer string; for example "5000" is parsed to
                        // 5000 and formatted into the translated description.
                        builder.setMessage(String.format(mLanguage.getText("not_enough_money_description"), Integer.parseInt(amount)));
                        builder.setNegativeButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                builder.dismiss();

                            }
                        });

                        builder.setPositiveButton(mLanguage.getText("Increase_credit"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The credit dialog opens over the call-back dialog, which stays
                                // open, and receives the same parsed amount as the top-up
                                // suggestion.
                                ChargeCreditDialog chargeCreditDialog = new ChargeCreditDialog(mContext);
                                chargeCreditDialog.show(Integer.parseInt(amount));
                            }
                        });
                        builder.show();
                    }
                });

            }
        }


        private void snackBar(String message, String title, final DialogInterface.OnClickListener listener) {
            // The snackbar is anchored on the message field and, being indefinite, stays until its
            // action is tapped or another snackbar replaces it.
            Snackbar.make(edtMessage, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(title, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The action passes this builder as the DialogInterface, with which 0,
                            // as the button listeners do.
                            if (listener != null)
                                listener.onClick(Builder.this, 0);
                        }
                    })
                    .setActionTextColor(android.graphics.Color.GREEN) // change Action text color
                    .show();
        }


        private void showMessage(String title, String message) {
            // Shows a single-button alert; OK closes the alert only, not the call-back dialog.
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(title);
            builder.setMessage(message);

            builder.setNegativeButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.dismiss();
                }
            });
            builder.show();
        }
    }
}
