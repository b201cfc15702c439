/*
 * Offers a customer three ways to add credit: an online or USSD payment screen, a
 * sixteen-character charge card typed into four boxes, or a money-back request form. show() binds
 * the three buttons of the charge layout, and each one closes this dialog before opening its path;
 * any message set through setMessage must be in place before show() runs. The card and money-back
 * paths first show a progress dialog stored in progressDialog and dismiss it after a one-second
 * delay, so that field is written before either inner dialog reads it. The card dialog keeps its
 * views and the charge code in fields of this outer class.
 */
package com.talmetec.teleyare.dialogs;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.OnlineAndUssdPayActivity;
import com.talmetec.teleyare.classes.charge.UseChargeCard;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.views.ViewManager;

public class ChargeCreditDialog extends BaseDialog {

    private Button btnSend, btnCancel;
    /**
     * mMessage is optional text for the message view; chargeCode holds the last joined value of
     * the four card boxes, built on submit.
     */
    private String mMessage, chargeCode;
    private EditText edtCode, edtCode1, edtCode2, edtCode3;
    /**
     * Shared by the outer class and the card dialog; each path assigns a new progress dialog to it
     * before the code that dismisses it runs.
     */
    private ProgressDialog progressDialog;

    public ChargeCreditDialog(BaseActivity activity) {
        super(activity);
    }


    @Override
    public int getContentLayoutResId() {
        return R.layout.dialog_charge;
    }

    /**
     * Skips this dialog entirely and opens the payment screen with a preset amount.
     */
    public void show(int amount) {
        showDialogForInternetPayOrUSSD(amount);
    }

    public void showDialogForInternetPayOrUSSD(int amount) {
        OnlineAndUssdPayActivity.startActivity(mActivity, amount);

    }

    @Override
    public void show() {
        Button btnCharge = mDialog.findViewById(R.id.btnCharge);
        Button btnCard = mDialog.findViewById(R.id.btnCard);
        Button btnBackMoney = mDialog.findViewById(R.id.btnBackMoney);

        btnCharge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // Calls the no-argument overload, which opens the payment screen without an
                // amount.
                showDialogForInternetPayOrUSSD();

            }
        });
        btnCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showDialogForCardCharge();
            }
        });
        btnBackMoney.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                showDialogBackMoney();
            }
        });
        m_init_tvMessages();
        mDialog.show();
    }

    public ChargeCreditDialog setMessage(String message) {

        mMessage = message;

        return this;
    }

    private void showDialogForInternetPayOrUSSD() {
        OnlineAndUssdPayActivity.startActivity(mActivity);
        mDialog.dismiss();
    }

    private void showDialogForCardCharge() {
        // The progress dialog is shown before the card dialog is built; the card dialog's show()
        // dismisses it one second later, just before the form appears.
        progressDialog = ProgressDialog.show(mActivity, "", Language.getInstance(mActivity).getText("please_wait"));
        CardChargePayDialog chargePayDialog = new CardChargePayDialog(mActivity);
        chargePayDialog.show();
    }

    private void showDialogBackMoney() {
        progressDialog = ProgressDialog.show(mActivity, "", Language.getInstance(mActivity).getText("please_wait"));
        CustomerMoneyBackDialog.Builder customerMoneyBackDialog = new CustomerMoneyBackDialog.Builder(mActivity);
        customerMoneyBackDialog.setTitle(Language.getInstance(mActivity).getText("back_money_request"));
        customerMoneyBackDialog.setMessage(Language.getInstance(mActivity).getText("request_money_back_message"));
        customerMoneyBackDialog.setMessageTitle(Language.getInstance(mActivity).getText("card_description"));
        customerMoneyBackDialog.setCardTitle(Language.getInstance(mActivity).getText("card_number"));
        customerMoneyBackDialog.setCardOptional(Language.getInstance(mActivity).getText("optional_card"));
        customerMoneyBackDialog.setOwnerOptional(Language.getInstance(mActivity).getText("optional_owner"));
        customerMoneyBackDialog.setDescOptional(Language.getInstance(mActivity).getText("optional_desc"));
        customerMoneyBackDialog.setMessageHint(Language.getInstance(mActivity).getText("card_description_hint"), 12);
        customerMoneyBackDialog.setOwnerTitle(Language.getInstance(mActivity).getText("card_owner"));
        customerMoneyBackDialog.setOwnerHint(Language.getInstance(mActivity).getText("card_owner_hint"), 12);
        customerMoneyBackDialog.setCancelable(true);
        // Both buttons dismiss the progress dialog, which the delayed runnable below also
        // dismisses after one second, so whichever runs first closes it.
        customerMoneyBackDialog.setSendButton(Language.getInstance(mActivity).getText("send_request"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();
                    }
                });
        customerMoneyBackDialog.setCancelButton(mLanguage.getText("cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        progressDialog.dismiss();

                    }
                });
        // The form is shown at once on the line after this, while this runnable removes the
        // progress dialog a second later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();

            }
        }, 1000);
        customerMoneyBackDialog.show();
    }


    private void m_init_tvMessages() {
        // A null or empty message leaves the layout's own text in place.
        if (mMessage == null || mMessage.equals("")) {
            return;
        }
        TextView tvMessage = mDialog.findViewById(R.id.tvMessage);
        tvMessage.setText(mMessage);
    }


    /**
     * Card-charge entry form. It stores its views, the charge code and the progress dialog in the
     * outer class's fields rather than its own.
     */
    private class CardChargePayDialog extends BaseDialog {


        public CardChargePayDialog(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void show() {

            // The four boxes each hold one part of the card code, and the watchers below move
            // focus forward once a box reaches four characters.
            btnSend = mDialog.findViewById(R.id.btnSubmit);
            btnCancel = mDialog.findViewById(R.id.btnCancel);


            // Code Components
            edtCode = mDialog.findViewById(R.id.edtCode);
            edtCode1 = mDialog.findViewById(R.id.edtCode1);
            edtCode2 = mDialog.findViewById(R.id.edtCode2);
            edtCode3 = mDialog.findViewById(R.id.edtCode3);

            edtCode.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    Log.i("LOG", "beforeTextChanged");
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    Log.i("LOG", "onTextChanged");
                    if (charSequence.length() == 4) {

                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Log.i("LOG", "afterTextChanged");
                    // Typing the fourth character in the first box, for example, moves the cursor
                    // to edtCode1.
                    if (editable.length() == 4) {
                        edtCode1.requestFocus();
                    }
                }
            });

            edtCode1.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (editable.length() == 4) {
                        edtCode2.requestFocus();
                    }
                }
            });
            edtCode2.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    // The last box has no watcher, so focus stays there after it is filled.
                    if (editable.length() == 4) {
                        edtCode3.requestFocus();
                    }
                }
            });

            btnSend.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // If m_funn returns true, the dialog closes without sending any
                            // request; otherwise the four boxes are joined and validated.
                            boolean result = m_funn();
                            if (result) {
                                mDialog.dismiss();
                            } else {
                                // Joining "1234", "5678", "9012" and "3456" gives 16 characters
                                // and sends a request. If any box is short, say 3 characters, the
                                // total is 15 and only the invalid-code snackbar appears.
                                chargeCode = edtCode.getText().toString() + edtCode1.getText().toString() + edtCode2.getText().toString() + edtCode3.getText().toString();
                                if (chargeCode.length() == 16) {
                                    progressDialog = ProgressDialog.show(mActivity, "", mLanguage.getText("please_wait"));
                                    // The request carries the code and the current user's uuid,
                                    // and each outcome dismisses the progress dialog shown just
                                    // above.
                                    new UseChargeCard(mActivity).sendRequest(chargeCode, Social.getInstance(mActivity).getUserUuid(), new UseChargeCard.Listener() {
                                        @Override
                                        public void onFail(Throwable t) {
                                            t.printStackTrace();
                                            progressDialog.dismiss();
                                        }

                                        @Override
                                        public void onError(String error) {
                                            progressDialog.dismiss();
                                            // The error is used as a language key for a snackbar
                                            // on the first box, and the card dialog stays open for
                                            // another attempt.
                                            ViewManager.getInstance().showSnack(edtCode, Language.getInstance(mActivity).getText(error));
                                        }

                                        @Override
                                        public void onSuccess(UseChargeCard.ChargeCardModel chargeCardModels) {
                                            mDialog.dismiss();
                                            progressDialog.dismiss();
                                            // On success, the credited price from the response is
                                            // shown in a message anchored to the first box.
                                            ViewManager.getInstance().showMessage_addCreditToYourAccount(edtCode, chargeCardModels.getPrice());

                                        }
                                    });
                                } else {
                                    ViewManager.getInstance().showSnack(edtCode, Language.getInstance(mActivity).getText("charge_code_is_invalid"));
                                }
                            }
                        }
                    });
            btnCancel.setText(Language.getInstance(mActivity).getText("cancel"));
            btnCancel.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mDialog.dismiss();
                        }
                    });
            // Reads the progressDialog that the outer class set before creating this dialog, then
            // reveals the card form after one second.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    mDialog.show();

                }
            }, 1000);
        }


        @Override
        public int getContentLayoutResId() {

            return R.layout.dialog_charge_card;
        }

        /**
         * Returns true only when the first two boxes both contain the same fixed four-digit value,
         * and shows a toast in that case. Any other input returns false, so the send path goes on
         * to validate and send the code.
         */
        private boolean m_funn() {
            boolean result = true;

            if (edtCode.getText().toString().equals("7549") && edtCode1.getText().toString().equals("7549")) {

                Toast.makeText(mActivity, ":)", Toast.LENGTH_LONG).show();
            } else {
                result = false;
            }
            return result;
        }

    }
}
