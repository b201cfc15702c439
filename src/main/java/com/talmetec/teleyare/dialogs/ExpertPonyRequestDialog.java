/*
 * Builds and drives a dialog in which an expert picks one of their card numbers and submits a
 * request for it. The constructor inflates the layout, sets the localized texts and starts
 * fetching card numbers at once. A successful fetch fills the spinner with a blank first entry
 * followed by each card, and picking an entry stores it in the shared selectedCardModel field. The
 * send button configured by setSendButton reads that field: with no card it shows a toast,
 * otherwise onSendRequest swaps the button for a loading view until the server replies. Callers
 * chain the setters and then call show on the builder.
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.expert.GetExpertCardNumbers;
import com.talmetec.teleyare.classes.expert.SendExpertPonyRequest;
import com.talmetec.teleyare.language.Language;

import java.util.ArrayList;

public class ExpertPonyRequestDialog {

	/**
	 * Implementing DialogInterface lets the builder itself be passed as the dialog argument to the
	 * caller's OnClickListener; cancel and dismiss simply forward to the wrapped Dialog.
	 */
	public static class Builder implements DialogInterface{
        private final BaseActivity mContext;
        private final Dialog mDialog;
        private View loadingView;
        private Button btnSend;
        private Spinner sprCardNumber;
        private Language mLanguage;
        private Button btnCancel;
        protected TextView tvSelectCard;
        protected TextView tvCardEmpty;
        protected TextView tvMessage;
        /**
         * Null until the card fetch succeeds; element i here sits at spinner position i + 1
         * because of the blank first entry.
         */
        private ArrayList<GetExpertCardNumbers.CardModel> cardNumbers;
        protected String cards;
        /**
         * Null means no card is chosen; the send button refuses to send while it is null.
         */
        protected GetExpertCardNumbers.CardModel selectedCardModel;

        @Override
        public void cancel() {
            this.mDialog.cancel();
        }

        @Override
        public void dismiss() {
            this.mDialog.dismiss();
        }

        public Builder(BaseActivity context) {
            this.mContext = context;
            this.mDialog = new Dialog(this.mContext);
            // The platform requires window features to be requested before setContentView, and
            // every findViewById below needs the content view set first.
            this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.mDialog.setContentView(R.layout.dialog_pony_request);
            this.mDialog.setCanceledOnTouchOutside(true);
            loadingView = this.mDialog.findViewById(R.id.loadingView);
            btnSend = (Button) this.mDialog.findViewById(R.id.btnSend);
            sprCardNumber = (Spinner) this.mDialog.findViewById(R.id.sprCardNumber);
            mLanguage = Language.getInstance(mContext);
            btnCancel = (Button) this.mDialog.findViewById(R.id.btnCancel);
            tvSelectCard = (TextView) this.mDialog.findViewById(R.id.tvSelectCard);
            tvCardEmpty = (TextView) this.mDialog.findViewById(R.id.tvCardEmpty);
            tvMessage = (TextView) this.mDialog.findViewById(R.id.tvMessage);

            tvSelectCard.setText(mLanguage.getText("select_card_number"));
            tvMessage.setText(mLanguage.getText("pony_description"));
            // Starts last so that every view the callbacks touch is already bound; the fetch may
            // finish before or after show is called.
            GetCardNumbersFromServer();
        }

        /**
         * A null or empty title hides the title view instead of showing a blank line.
         */
        public Builder setTitle(String title) {
            TextView tvTitle = (TextView) this.mDialog.findViewById(R.id.tvTitle);
            if (title != null && !title.equals("")) {
                tvTitle.setVisibility(TextView.VISIBLE);
                tvTitle.setText(title);
            } else
                tvTitle.setVisibility(TextView.GONE);
            return this;
        }

        public void show() {
            mDialog.show();
        }

        /**
         * The returned object holds no reference to this builder, so the dialog is displayed
         * through show on the builder.
         */
        public ExpertPonyRequestDialog create() {
            return new ExpertPonyRequestDialog();
        }

        public Builder setCancelable(boolean cancelable){
            this.mDialog.setCancelable(cancelable);
            return this;
        }

        /**
         * A null or empty text hides the button and leaves no click handler.
         */
        public Builder setSendButton(String text,DialogInterface.OnClickListener onClickListener){
            if (text != null && !text.equals("")) {
                btnSend.setVisibility(TextView.VISIBLE);
                btnSend.setText(text);
                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The caller's listener runs first, with which set to 0, whether or not a
                        // card has been chosen.
                        if (onClickListener != null)
                            onClickListener.onClick(Builder.this, 0);
                        // The send only goes ahead once a card is chosen; otherwise the same
                        // prompt text used for the label is toasted.
                        if (selectedCardModel == null)
                            Toast.makeText(mContext, mLanguage.getText("select_card_number"), Toast.LENGTH_SHORT).show();
                        else
                            onSendRequest(selectedCardModel.getId());
                    }
                });
            } else
            btnSend.setVisibility(TextView.GONE);
            return this;
        }

        public Builder setCancelButton(String text,DialogInterface.OnClickListener onClickListener){
            if (text != null && !text.equals("")) {
                btnCancel.setVisibility(TextView.VISIBLE);
                btnCancel.setText(text);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null)
                            onClickListener.onClick(Builder.this, 0);
                    }
                });
            } else
                btnCancel.setVisibility(TextView.GONE);
            return this;
        }

        /**
         * Hiding the send button while the request is pending stops it from being pressed again
         * until hideLoading brings it back.
         */
        private void showLoading(){
            btnSend.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }

        private void hideLoading(){
            btnSend.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

        private void onSendRequest(int id){
            showLoading();
            // Every outcome calls hideLoading; only success also dismisses the dialog. A failure
            // leaves the dialog open with no message.
            new SendExpertPonyRequest(mContext).sendRequest(id, new SendExpertPonyRequest.Listener() {
                @Override
                public void onSuccess() {
                    hideLoading();
                    mDialog.dismiss();
                    Toast.makeText(mContext, mLanguage.getText("success_message"), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(Throwable t) {
                    hideLoading();
                }

                @Override
                public void onError(String error) {
                    // The server error string is used as a language key here, while the card fetch
                    // toasts its raw error text.
                    Toast.makeText(mContext, mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                    hideLoading();
                }
            });
        }

        private void GetCardNumbersFromServer() {
            new GetExpertCardNumbers(mContext).sendRequest(new GetExpertCardNumbers.Listener() {
                @Override
                public void onSuccess(ArrayList<GetExpertCardNumbers.CardModel> model) {
                    cardNumbers = model;
                    // The listener is attached before the adapter, so the selection reported for
                    // the initial position 0 already passes through it.
                    sprCardNumber.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> parent, View view, int position,long id) {
                            // position 0 is the empty placeholder entry
                            if (position > 0) {
                                // Position 2, for example, selects cardNumbers.get(1), the second
                                // card returned by the server.
                                selectedCardModel = cardNumbers.get(position - 1);
                                tvSelectCard.setVisibility(View.GONE);
                            } else {
                                selectedCardModel = null;
                                tvSelectCard.setVisibility(View.VISIBLE);
                            }

                        }
                        public void onNothingSelected(AdapterView<?> adapterView) {
                            tvSelectCard.setVisibility(View.VISIBLE);
                        }});

                    ArrayList<String> models = new ArrayList<>();
                    // The blank first entry makes position 0 mean no card chosen.
                    models.add("");
                    for (int i = 0; i < cardNumbers.size(); i++) {
                        models.add(cardNumbers.get(i).getCardNumber());
                    }
                    // An empty server list leaves models as just the blank entry, size 1, so the
                    // spinner is hidden and the empty-cards message shown.
                    if (models.size() < 2) {
                        sprCardNumber.setVisibility(View.GONE);
                        tvCardEmpty.setVisibility(View.VISIBLE);
                    } else {
                        sprCardNumber.setVisibility(View.VISIBLE);
                        tvCardEmpty.setVisibility(View.GONE);
                        ArrayAdapter<String> dataAdapter=new ArrayAdapter<String>(mContext,android.R.layout.simple_spinner_item,models);
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        sprCardNumber.setAdapter(dataAdapter);
                    }

                }

                @Override
                public void onFail(Throwable t) {
                    // A transport failure is only logged; the spinner keeps whatever state it had.
                    t.printStackTrace();
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
