/*
 * Builds a dialog where the user picks a subscription type and buys it. The Builder creates the
 * Dialog in its constructor and asks for the type list for modeTitle straight away. The loaded
 * types fill a spinner behind a placeholder at position 0. Once set, the send button calls the
 * caller's listener and then createSubscription, provided a real type is selected. On success,
 * server error or too little credit, this dialog closes and a CreditSubscriptionDialog opens with
 * follow-up actions. create() returns a new SubscriptionDialog that is not linked to the builder,
 * so Builder.show() is what displays the dialog.
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.OnlineAndUssdPayActivity;
import com.talmetec.teleyare.classes.subscription.CreateSubscription;
import com.talmetec.teleyare.classes.subscription.GetSubscriptionTypes;
import com.talmetec.teleyare.classes.subscription.SubscriptionAdapter;
import com.talmetec.teleyare.classes.subscription.SubscriptionTypeModel;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.question.and.answers.activity.BlankActivity;

import java.util.ArrayList;
import java.util.Locale;

public class SubscriptionDialog {

    /**
     * Implements DialogInterface so that it can pass itself as the dialog argument of the callers'
     * OnClickListener.
     */
    public static class Builder implements DialogInterface {
        private final BaseActivity mContext;
        private final Dialog mDialog;
        private Button btnSend;
        private Button btnCancel;
        protected Spinner sprTypeSelect;
        protected RelativeLayout lySpr;
        protected TextView tvTypeSelect;
        protected TextView tvMessage;
        /**
         * Used both for the type list request and the purchase request; setSubscriptionTitle can
         * replace it.
         */
        protected String modeTitle = "QuestionAnswer";
        protected String departmentTitle;
        /**
         * Stays null until the spinner moves past the placeholder; the send button checks this
         * before buying.
         */
        protected SubscriptionTypeModel selectedType;
        private View loadingView;
        private View typeLoading;
        private Language mLanguage;

        public Builder(BaseActivity context) {
            this.mContext = context;
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_subscription);
            // Touching outside the dialog closes it.
            mDialog.setCanceledOnTouchOutside(true);
            loadingView = mDialog.findViewById(R.id.loadingView);
            typeLoading = mDialog.findViewById(R.id.typeLoading);
            sprTypeSelect = mDialog.findViewById(R.id.sprTypeSelect);
            tvTypeSelect = mDialog.findViewById(R.id.tvTypeSelect);
            btnSend = mDialog.findViewById(R.id.btnSend);
            lySpr = mDialog.findViewById(R.id.lySpr);
            mLanguage = Language.getInstance(mContext);
            btnCancel = mDialog.findViewById(R.id.btnCancel);
            // The hint stays visible until a real type is picked.
            tvTypeSelect.setText(mLanguage.getText("select_type_subscription"));
            // Runs before any setter can be called, so the list is always fetched for the default
            // "QuestionAnswer" mode.
            getSubscriptionTypes();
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
         * Called only from the send button after a check that selectedType is not null.
         */
        private void createSubscription() {
            showLoading();
            new CreateSubscription(mContext).sendRequest(modeTitle, selectedType.getId(), new CreateSubscription.Listener() {
                @Override
                public void onSuccess(int questionNumber) {
                    hideLoading();
                    mDialog.dismiss();
                    // The language text is used as a format string with questionNumber; for
                    // example, a text with %d and questionNumber 5 shows 5.
                    onSuccessCreateSubscription(mLanguage.getText("SUBSCRIPTION_SUCCESS_MESSAGE_FROM_CREDIT"), questionNumber);
                }

                @Override
                public void onFail(Throwable t) {
                    hideLoading();
                    // The dialog stays open on failure, so the user can press send again.
                    if (mContext != null) {
                        Toast.makeText(mContext, mLanguage.getText("load_list_failed"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String errorIndex) {
                    hideLoading();
                    mDialog.dismiss();
                    // errorIndex is a language key; it is translated in onErrorCreateSubscription.
                    onErrorCreateSubscription(errorIndex);
                }

                @Override
                public void onNotEnoughCredit(String errorIndex, int price) {
                    hideLoading();
                    mDialog.dismiss();
                    // price goes both into the message and to the payment screen.
                    onNotEnoughCreditError(errorIndex,price);
                }
            });
        }

        /**
         * Its send button opens BlankActivity with an empty string; its cancel button only closes
         * the follow-up dialog.
         */
        private void onSuccessCreateSubscription(String message, int questionNumber) {
            final CreditSubscriptionDialog.Builder builder = new CreditSubscriptionDialog.Builder(mContext);

            builder.setTitle(mLanguage.getText("hasnt_subscription"));
            builder.setMessage(String.format(Locale.getDefault(), message, questionNumber));


            builder.setSendButton(mLanguage.getText("create_question"), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    BlankActivity.startActivity(mContext, "");
                    builder.dismiss();
                }
            });
            builder.setCancelButton(mLanguage.getText("ok"), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    builder.dismiss();
                }
            });
            builder.show();
        }

        private void onErrorCreateSubscription(String message) {
            final CreditSubscriptionDialog.Builder builder = new CreditSubscriptionDialog.Builder(mContext);

            builder.setTitle(mLanguage.getText("hasnt_subscription"));
            builder.setMessage(mLanguage.getText(message));

            builder.setCancelButton(mLanguage.getText("ok"), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    builder.dismiss();
                }
            });
            builder.show();

        }

        private void onNotEnoughCreditError(String errorIndex, final int price) {
            final CreditSubscriptionDialog.Builder builder = new CreditSubscriptionDialog.Builder(mContext);

            builder.setTitle(mLanguage.getText("hasnt_subscription"));
            // The translated errorIndex text is formatted with price; for example, a text with %d
            // and a price of 5000 shows 5000.
            builder.setMessage(String.format(Locale.getDefault(), mLanguage.getText(errorIndex), price));


            builder.setSendButton(mLanguage.getText("card_charge_title"), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    // Opens the payment screen for the same amount shown in the message.
                    OnlineAndUssdPayActivity.startActivity(mContext ,price);
                    builder.dismiss();
                }
            });
            builder.setCancelButton(mLanguage.getText("cancel"), new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialogInterface, int i) {
                    builder.dismiss();
                }
            });
            builder.show();

        }

        private void getSubscriptionTypes() {
            new GetSubscriptionTypes(mContext).sendRequest(modeTitle, new GetSubscriptionTypes.Listener() {
                @Override
                public void onSuccess(final ArrayList<SubscriptionTypeModel> types) {
                    typeLoading.setVisibility(View.GONE);
                    lySpr.setVisibility(View.VISIBLE);
                    // Set before the adapter so that the first selection is handled.
                    sprTypeSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            // Position 0 is the placeholder, so moving back to it clears
                            // selectedType.
                            if (i > 0) {
                                // types already holds the placeholder at 0, so spinner position i
                                // maps straight to the list. Position 1 is the first type the
                                // server returned.
                                selectedType = types.get(i);
                                tvTypeSelect.setVisibility(View.GONE);

                            } else {
                                selectedType = null;
                                tvTypeSelect.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            // Only shows the hint again; selectedType keeps its last value.
                            tvTypeSelect.setVisibility(View.VISIBLE);
                        }
                    });

                    // placeholder entry shown at position 0 of the spinner
                    SubscriptionTypeModel empty = new SubscriptionTypeModel();
                    empty.setId(0);
                    // Moves every server type up by one to leave room for the placeholder.
                    types.add(0, empty);
                    // A size below 2 means the server returned no types, so the spinner is hidden
                    // and only the hint shows. Three types from the server give a size of 4 and a
                    // visible spinner.
                    if (types.size() < 2) {
                        sprTypeSelect.setVisibility(View.GONE);
                        tvTypeSelect.setVisibility(View.VISIBLE);
                    } else {
                        sprTypeSelect.setVisibility(View.VISIBLE);
                        tvTypeSelect.setVisibility(View.VISIBLE);
                        sprTypeSelect.setAdapter(new SubscriptionAdapter(mContext, R.layout.subscription_spinner_item, types));
                    }

                }

                @Override
                public void onFail(Throwable t) {
                    typeLoading.setVisibility(View.GONE);
                    if (mContext != null) {
                        Toast.makeText(mContext, mLanguage.getText("load_list_failed"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String errorIndex) {
                    typeLoading.setVisibility(View.GONE);
                    // errorIndex is a language key, shown translated.
                    Toast.makeText(mContext, mLanguage.getText(errorIndex), Toast.LENGTH_SHORT).show();

                }
            });
        }


        /**
         * A null or empty title hides the title view instead of showing blank text.
         */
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
         * Ignores null or empty input and keeps the current mode. The type list has already been
         * requested, so a change here affects only the purchase request.
         */
        public Builder setSubscriptionTitle(String title) {
            if (title != null && !title.equals("")) {
                modeTitle = title;
            }
            return this;
        }

        public Builder setDepartmentTitle(String department) {
            if (department != null && !department.equals("")) {
                departmentTitle = department;
            }

            return this;
        }

        /**
         * A null or empty message hides the message view.
         */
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
         * Without text the button is hidden and no purchase can start. On click the caller's
         * listener runs first with this builder and which 0, and then the purchase starts or a
         * "type not selected" toast is shown.
         */
        public Builder setSendButton(String text, final android.content.DialogInterface.OnClickListener onClickListener) {
            if (text!=null && !text.equals("")) {
                btnSend.setVisibility(View.VISIBLE);
                btnSend.setText(text);
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            onClickListener.onClick(Builder.this, 0);
                        }
                        if (selectedType != null) {
                            createSubscription();
                        } else {
                            Toast.makeText(mContext, mLanguage.getText("SUBSCRIPTION_TYPE_NOT_SELECTED"), Toast.LENGTH_SHORT).show();
                        }

                    }
                });
            }
            else
                btnSend.setVisibility(View.GONE);
            return this;
        }

        /**
         * Only calls the caller's listener; the button does not close the dialog by itself, so the
         * listener must call dismiss.
         */
        public Builder setCancelButton(String text, final android.content.DialogInterface.OnClickListener onClickListener) {
            if (text!=null && !text.equals("")) {
                btnCancel.setVisibility(View.VISIBLE);
                btnCancel.setText(text);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            onClickListener.onClick(Builder.this, 0);
                        }

                    }
                });
            }
            else
                btnCancel.setVisibility(View.GONE);
            return this;
        }

        public void show() {
            mDialog.show();
        }

        public SubscriptionDialog create() {
            return new SubscriptionDialog();
        }

        /**
         * Hides the send button while a purchase request runs, so a second request cannot start.
         */
        public Builder showLoading() {
            btnSend.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            return this;
        }

        /**
         * Always makes the send button visible again, whatever setSendButton set earlier.
         */
        public Builder hideLoading() {
            btnSend.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            return this;
        }

    }
}
