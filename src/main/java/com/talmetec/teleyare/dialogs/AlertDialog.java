/*
 * Builds a custom alert around an android.app.Dialog that uses the dialog_alert_custom layout.
 * Each Builder setter looks up one section of that layout, hides it when given null or empty text
 * and otherwise fills and shows it, then returns the Builder so calls chain before a final show.
 * Button handlers receive the Builder itself as the DialogInterface argument, with which set to 0.
 * An optional spinner section is filled with categories fetched through GetQuestionSubjects, and
 * the chosen one is kept in selectedCategoryModel.
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.categories.GetQuestionSubjects;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.smart.search.adapter.SpinnerAdapter;

import java.util.ArrayList;

public class AlertDialog {

    /**
     * Receives the current text of the edtMessage field when a positive button set through the
     * ClickListener overload is clicked.
     */
    public interface ClickListener {
        void onClick(String text);
    }

    /**
     * Implements DialogInterface so it can be passed to DialogInterface.OnClickListener callbacks;
     * for the same reason the unqualified OnClickListener parameters below mean
     * DialogInterface.OnClickListener, a member type inherited from that interface.
     */
    public static class Builder implements DialogInterface {

        public Builder(Context context) {
            mContext = context;
            mLanguage = Language.getInstance(mContext);

            // requestWindowFeature has to come before setContentView, because Android rejects
            // window feature requests once content is set.
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_alert_custom);
            mDialog.setCanceledOnTouchOutside(true);
            // Kept so the ClickListener overload can read what was typed; it is the same view that
            // setInputMessage configures.
            edMessage = (EditText) mDialog.findViewById(R.id.edtMessage);

        }

        /**
         * Category picked in the spinner, or null while the leading entry at position 0 is
         * selected.
         */
        protected CatModel selectedCategoryModel;
        public Context mContext;
        public Language mLanguage;
        public Dialog mDialog;
        private Spinner sprDepartment;
        private TextView sprSubject;
        /**
         * Title key of selectedCategoryModel, cleared together with it.
         */
        private String depNameSelected;
        private ArrayList<CatModel> categoryList;
        private EditText edMessage;


        /**
         * Binds the spinner views and requests the category list asynchronously; the spinner is
         * only filled once onSuccess runs.
         */
        private void GetCategoriesFromServer() {
            sprSubject = (TextView) mDialog.findViewById(R.id.sprSubject);
            sprDepartment = (Spinner) mDialog.findViewById(R.id.sprDepartment);
            new GetQuestionSubjects(mContext).sendRequest(0, new GetQuestionSubjects.Listener() {
                @Override
                public void onSuccess(ArrayList<CatModel> categoryModel, boolean fromCache, boolean firstRequest) {
                    // Each success rebuilds the list with one leading entry ahead of the received
                    // categories, so positions shift by one: with three categories, positions 1 to
                    // 3 map to them and position 0 maps to the leading entry.
                    categoryList = new ArrayList<CatModel>();
                    categoryList.add(new CatModel("", "", 11));
                    categoryList.addAll(categoryModel);
                    sprDepartment.setAdapter(new SpinnerAdapter(mContext, R.layout.cat_spinner_item, categoryList));
                    sprDepartment.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            // Position 0 clears the selection and shows sprSubject again; any
                            // other position stores that category and its title key and hides
                            // sprSubject.
                            if (position > 0) {
                                selectedCategoryModel = categoryList.get(position);
                                if (selectedCategoryModel != null) {
                                    depNameSelected = selectedCategoryModel.getTitleKey();
                                    if (sprSubject != null) {
                                        sprSubject.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                selectedCategoryModel = null;
                                depNameSelected = null;
                                if (sprSubject != null) {
                                    sprSubject.setVisibility(View.VISIBLE);
                                }
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }

                @Override
                public void onError(String error) {
                    // The error string goes through mLanguage.getText before it is shown, and
                    // nothing is shown when the context is null.
                    if (mContext != null)
                        Toast.makeText(mContext, mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFail(Exception e) {

                }

            });
        }


        /**
         * A null or empty title hides the title view instead of leaving a blank line; the message,
         * input and button setters below follow the same null-or-empty rule.
         */
        public Builder setTitle(String title) {
            TextView tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
            if (title == null || title.equals("")) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            return Builder.this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return Builder.this;
        }

        public Builder setMessage(String message) {
            TextView tvMessage = (TextView) mDialog.findViewById(R.id.tvMessage);
            if (message == null || message.equals("")) {
                tvMessage.setVisibility(View.GONE);
            } else {
                tvMessage.setVisibility(View.VISIBLE);
                // The message is parsed as HTML, so tags such as <b> are rendered and entities are
                // decoded instead of being shown literally.
                tvMessage.setText(Html.fromHtml(message));
            }
            return Builder.this;
        }

        /**
         * The change is posted through G.HANDLER, so it takes effect after this method returns.
         * true swaps the positive button for the loading view; false restores the button and
         * dismisses the dialog.
         */
        public Builder enableLoading(final boolean state) {
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    View viewLoading = mDialog.findViewById(R.id.viewLoading);
                    if (state) {
                        viewLoading.setVisibility(View.VISIBLE);
                        mDialog.findViewById(R.id.btnPositive).setVisibility(View.GONE);
                    } else {
                        viewLoading.setVisibility(View.GONE);
                        mDialog.findViewById(R.id.btnPositive).setVisibility(View.VISIBLE);
                        mDialog.dismiss();
                    }
                }
            });
            return Builder.this;
        }

        /**
         * The title decides whether the whole input card is visible; the hint is applied only when
         * the card is shown.
         */
        public Builder setInputMessage(String title, String inputHint) {
            TextView tvEdtMessage = (TextView) mDialog.findViewById(R.id.tvEdtMessage);
            View cardView = mDialog.findViewById(R.id.cvMessage);
            EditText edtMessage = (EditText) mDialog.findViewById(R.id.edtMessage);
            if (title == null || title.equals("")) {
                cardView.setVisibility(View.GONE);
            } else {
                cardView.setVisibility(View.VISIBLE);
                tvEdtMessage.setText(title);
                edtMessage.setHint(inputHint);
            }
            return Builder.this;
        }

        /**
         * Starts the category request on every call, whether the card is then shown or hidden.
         */
        public Builder setSpinner(boolean isSpinner) {
            View cardView = mDialog.findViewById(R.id.cvSpinner);
            GetCategoriesFromServer();
            if (!isSpinner) {
                cardView.setVisibility(View.GONE);
            } else {
                cardView.setVisibility(View.VISIBLE);
            }
            return Builder.this;
        }

        /**
         * Runs the listener with which set to 0 but leaves the dialog open, so the caller has to
         * dismiss it. A later call replaces this click handler on the same view.
         */
        public Builder setPositiveButton(String positiveText, final OnClickListener onClickListener) {
            TextView btnPositive = (TextView) mDialog.findViewById(R.id.btnPositive);
            if (positiveText == null || positiveText.equals("")) {
                btnPositive.setVisibility(View.GONE);
            } else {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(positiveText);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            onClickListener.onClick(Builder.this, 0);
                        }
                    }
                });
            }
            return Builder.this;
        }

        /**
         * Unlike the positive variants, the negative button always dismisses the dialog after its
         * listener runs, even when the listener is null.
         */
        public Builder setNegativeButton(String negativeText, final OnClickListener onClickListener) {
            TextView btnNegative = (TextView) mDialog.findViewById(R.id.btnNegative);
            if (negativeText == null || negativeText.equals("")) {
                btnNegative.setVisibility(View.GONE);
            } else {
                btnNegative.setVisibility(View.VISIBLE);
                btnNegative.setText(negativeText);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            onClickListener.onClick(Builder.this, 0);
                        }
                        mDialog.dismiss();
                    }
                });
            }
            return Builder.this;
        }

        /**
         * Dismisses after the listener only when forceDismiss is true, so a null listener with
         * forceDismiss true gives a button that just closes the dialog.
         */
        public Builder setPositiveButton(String positiveText, final OnClickListener onClickListener, final boolean forceDismiss) {
            TextView btnPositive = (TextView) mDialog.findViewById(R.id.btnPositive);
            if (positiveText == null || positiveText.equals("")) {
                btnPositive.setVisibility(View.GONE);
            } else {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(positiveText);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickListener != null) {
                            onClickListener.onClick(Builder.this, 0);
                        }
                        if (forceDismiss) {
                            dismiss();
                        }
                    }
                });
            }
            return Builder.this;
        }

        /**
         * Hands the listener the text currently typed in edMessage instead of a DialogInterface;
         * the dialog stays open.
         */
        public Builder setPositiveButton(String negativeText, final ClickListener clickListener) {
            TextView btnPositive = (TextView) mDialog.findViewById(R.id.btnPositive);
            if (negativeText == null || negativeText.equals("")) {
                btnPositive.setVisibility(View.GONE);
            } else {
                btnPositive.setVisibility(View.VISIBLE);
                btnPositive.setText(negativeText);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (clickListener != null) {
                            clickListener.onClick(edMessage.getText().toString());
                        }
                    }
                });
            }
            return Builder.this;
        }

        public void show() {
            if (mDialog != null) {
                mDialog.show();
            }
        }

        @Override
        public void cancel() {
            // cancel also notifies any cancel listener before dismissing, whereas dismiss only
            // closes the dialog.
            mDialog.cancel();
        }

        @Override
        public void dismiss() {
            mDialog.dismiss();
        }

        public AlertDialog create() {
            return new AlertDialog();
        }

    }
}
