/*
 * Shows a money-back request form built on an Android Dialog. It has a description field, a
 * card-owner field and a card number split across four code fields, plus labels and hints set
 * through a fluent Builder. Typing four characters into one code field moves focus to the next, so
 * the number can be typed in one go. Pressing send runs the caller's listener, joins the four code
 * fields and passes them with the description and owner name to GetMoneyBack, showing a loading
 * view until a callback arrives. Success and server errors close the form and report through an
 * alert, while a failure keeps the form open and shows a snackbar.
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.design.widget.Snackbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.charge.GetMoneyBack;
import com.talmetec.teleyare.language.Language;

public class CustomerMoneyBackDialog {

    /**
     * Doubles as the DialogInterface given to button and snackbar callbacks, forwarding cancel and
     * dismiss to the wrapped Dialog.
     */
    public static class Builder implements DialogInterface {
        private final BaseActivity mContext;
        private final Dialog mDialog;
        private Button btnSend;
        private View loadingView;
        private Button btnCancel;
        private Language mLanguage;
        /**
         * The four code fields hold consecutive parts of the card number. onSendRequest joins them
         * in the order edtCode, edtCode1, edtCode2, edtCode3.
         */
        private EditText edtMessage, edtCode, edtCode1, edtCode2, edtCode3, edCardOwner;

        /**
         * Written only when send is pressed, from the joined code fields.
         */
        private String chargeCode;
        /**
         * Starts at 0 and is not changed anywhere in this class.
         */
        private int catID = 0;

        public Builder(BaseActivity context) {
            mContext = context;
            mDialog = new Dialog(mContext);
            // The title feature has to be removed before setContentView, since window feature
            // requests after content is set are rejected.
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_money_back);
            mDialog.setCanceledOnTouchOutside(true);
            edtMessage = (EditText) mDialog.findViewById(R.id.edtMessage);
            loadingView = mDialog.findViewById(R.id.loadingView);
            btnSend = (Button) mDialog.findViewById(R.id.btnSend);
            mLanguage = Language.getInstance(mContext);
            btnCancel = (Button) mDialog.findViewById(R.id.btnCancel);
            edCardOwner = (EditText) mDialog.findViewById(R.id.edtCardOwner);
            edtCode = (EditText) mDialog.findViewById(R.id.edtCode);
            edtCode1 = (EditText) mDialog.findViewById(R.id.edtCode1);
            edtCode2 = (EditText) mDialog.findViewById(R.id.edtCode2);
            edtCode3 = (EditText) mDialog.findViewById(R.id.edtCode3);


            // Move focus to the next code field once four digits are entered
            edtCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Log.i("LOG", "beforeTextChanged");

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Log.i("LOG", "onTextChanged");
                    if (s.length() == 4) {
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    Log.i("LOG", "afterTextChanged");
                    // afterTextChanged sees the text after the edit, so the length checked is the
                    // new one. A paste that goes straight from three to five characters never
                    // equals 4 and leaves focus where it is.
                    if (s.length() == 4) {
                        edtCode1.requestFocus();
                    }
                }
            });



            edtCode1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The same rule chains edtCode1 to edtCode2. edtCode3 has no watcher, so focus
                    // stays there after the last part is filled.
                    if (s.length() == 4) {

                        edtCode2.requestFocus();
                    }

                }
            });

            edtCode2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Reaching exactly four characters in the third part hands focus to the last
                    // code field.
                    if (s.length() == 4) {

                        edtCode3.requestFocus();

                    }

                }
            });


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

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        /**
         * This and the other label setters below parse their text as HTML. Null or empty text
         * hides the label instead.
         */
        public Builder setMessageTitle(String title) {
            TextView txtMessage = (TextView) mDialog.findViewById(R.id.txtMessage);
            if (title != null && !title.equals("")) {
                txtMessage.setVisibility(View.VISIBLE);
                txtMessage.setText(Html.fromHtml(title));
            } else {
                txtMessage.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * textSize goes to EditText.setTextSize, which reads it as scaled pixels. A null or empty
         * hint hides the whole input, and a hidden field is still read on send, giving an empty
         * description unless text was typed earlier.
         */
        public Builder setMessageHint(String text, int textSize) {
            if (text != null && !text.equals("")) {
                edtMessage.setVisibility(View.VISIBLE);
                edtMessage.setTextSize(textSize);
                edtMessage.setHint(text);

            } else {
                edtMessage.setVisibility(View.GONE);
            }
            return this;
        }


        /**
         * Works like setMessageHint but for the card-owner input. A hidden owner field is still
         * read on send and contributes whatever text it holds.
         */
        public Builder setOwnerHint(String text, int textSize) {
            if (text != null && !text.equals("")) {
                edCardOwner.setVisibility(View.VISIBLE);
                edCardOwner.setTextSize(textSize);
                edCardOwner.setHint(text);

            } else {
                edCardOwner.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setOwnerTitle(String title) {
            TextView txtOwner = (TextView) mDialog.findViewById(R.id.txtOwner);
            if (title != null && !title.equals("")) {
                txtOwner.setVisibility(View.VISIBLE);
                txtOwner.setText(Html.fromHtml(title));
            } else {
                txtOwner.setVisibility(View.GONE);
            }
            return this;
        }


        public Builder setCardTitle(String message) {
            TextView tvMessage = (TextView) mDialog.findViewById(R.id.txtCardNumber);
            if (message != null && !message.equals("")) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(Html.fromHtml(message));
            } else {
                tvMessage.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setCardOptional(String optional) {
            TextView tvCardOptional = (TextView) mDialog.findViewById(R.id.txtCardOptional);
            if (optional != null && !optional.equals("")) {
                tvCardOptional.setVisibility(View.VISIBLE);
                tvCardOptional.setText(Html.fromHtml(optional));
            } else {
                tvCardOptional.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setOwnerOptional(String optional) {
            TextView tvOwnerOptional = (TextView) mDialog.findViewById(R.id.txtOwnerOptional);
            if (optional != null && !optional.equals("")) {
                tvOwnerOptional.setVisibility(View.VISIBLE);
                tvOwnerOptional.setText(Html.fromHtml(optional));
            } else {
                tvOwnerOptional.setVisibility(View.GONE);
            }
            return this;
        }

        public Builder setDescOptional(String optional) {
            TextView tvDescOptional = (TextView) mDialog.findViewById(R.id.txtDescOptional);
            if (optional != null && !optional.equals("")) {
                tvDescOptional.setVisibility(View.VISIBLE);
                tvDescOptional.setText(Html.fromHtml(optional));
            } else {
                tvDescOptional.setVisibility(View.GONE);
            }
            return this;
        }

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
         * The caller's listener fires before the request starts, and the dialog stays open.
         * onSendRequest hides the send button behind the loading view, so it cannot be pressed
         * again until a callback calls hideLoading.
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
                        onSendRequest();
                    }
                });

            } else {
                btnSend.setVisibility(View.GONE);
            }
            return this;
        }

        /**
         * Cancel runs the optional listener and then dismisses the form, so any text typed into
         * the fields is dropped with it.
         */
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
                        dismiss();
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

        public CustomerMoneyBackDialog create() {
            return new CustomerMoneyBackDialog();
        }

        /**
         * Called just before the request starts. Every GetMoneyBack callback calls hideLoading,
         * which restores the send button.
         */
        private void showLoading() {
            btnSend.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        private void hideLoading() {
            btnSend.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        private void onSendRequest() {
            showLoading();
            // Parts are concatenated without separators or length checks. For example, "1234",
            // "5678", "9012" and "3456" give "1234567890123456", and shorter parts simply give a
            // shorter string.
            chargeCode = edtCode.getText().toString() + edtCode1.getText().toString() + edtCode2.getText().toString() + edtCode3.getText().toString();
            GetMoneyBack getMoneyBack = new GetMoneyBack(mContext);
            // The arguments are passed in the order description text, card-owner name, then joined
            // card code.
            getMoneyBack.sendRequest(edtMessage.getText().toString(), edCardOwner.getText().toString(), chargeCode, new GetMoneyBack.Listener() {
                @Override
                public void onSuccess() {

                    // On success the form closes, an alert explains the submitted request, and a
                    // long toast confirms it.
                    hideLoading();
                    dismiss();
                    showMessage(mLanguage.getText("back_money_request"), mLanguage.getText("submit_money_back_message"));
                    Toast.makeText(mContext, mLanguage.getText("submit_success"), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFail(Throwable t) {
                    // A failure leaves the form open with the typed values intact, so the user can
                    // press send again. The snackbar action only dismisses the snackbar.
                    hideLoading();
                    snackBar(mLanguage.getText("login_txt_try_later"), mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                }

                @Override
                public void onError(String error) {
                    hideLoading();
                    dismiss();
                    // The error string received is used as a key into Language, so it is
                    // translated through the same table as the rest of the interface text.
                    showMessage(mLanguage.getText("back_money_request"), mLanguage.getText(error));

                }
            });
        }

        /**
         * Anchored to edtMessage so that Snackbar can find a parent view inside the dialog.
         * LENGTH_INDEFINITE keeps it visible until its action is pressed or another snackbar
         * replaces it. The action forwards to the listener with this Builder and which 0.
         */
        private void snackBar(String message, String actionText, final DialogInterface.OnClickListener onClickListener) {
            Snackbar.make(edtMessage, message, Snackbar.LENGTH_INDEFINITE).setAction(actionText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onClickListener != null) {
                        onClickListener.onClick(Builder.this, 0);
                    }
                }
            }).setActionTextColor(Color.GREEN).show();
        }

        private void showMessage(String title, String message) {
            // AlertDialog is not imported, so it resolves to the class of that name in this same
            // package. Its Builder offers setTitle, setMessage, setNegativeButton, show and
            // dismiss.
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setNegativeButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The OK button closes the alert through the same builder that showed it,
                    // which is why the builder is declared final.
                    builder.dismiss();
                }
            });
            builder.show();
        }
    }

}
