/*
 * Builds a dialog with two exclusive modes picked by two circle checkboxes: a free-text search, or
 * a filter by department and sort order. The constructor binds the views, wires the checkboxes,
 * asks the server for top-level categories to fill the department spinner, and fills the sort
 * spinner with three fixed labels. The spinners write their choices into the shared fields
 * depNameSelected and sortSelected, which the filter action passes to
 * FilterListener.onClickFilter; the search action passes the EditText text to onClickSearch.
 * violationType and isSearch record which mode is active, and the ClickListener overloads that
 * configure btnPositive only show it while isSearch is true.
 */
package com.talmetec.teleyare.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.categories.GetSubCategories;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.question.and.answers.adapter.FilterSpinnerAdapter;
import com.talmetec.teleyare.smart.search.adapter.SpinnerAdapter;
import com.uniquestudio.library.CircleCheckBox;

import java.util.ArrayList;

public class FilterQuestionsDialog {
    /**
     * Implementing DialogInterface lets the builder be passed as the dialog argument to
     * DialogInterface.OnClickListener callbacks; cancel and dismiss forward to mDialog.
     */
    public static class Builder implements DialogInterface{


        public Dialog mDialog;
        private TextView btnPositive;
        /**
         * Holds the chosen category's title key, or "" while the placeholder entry is selected.
         */
        private String depNameSelected = "";
        private FilterListener filterListener;
        /**
         * Holds one of MOST_ANSWER, MOST_VIEWED or NEWEST, or "" when no sort is chosen; sent as
         * sortName on filter.
         */
        private String sortSelected = "";
        private CircleCheckBox checkbox1;
        private CircleCheckBox checkbox2;
        private ViewGroup lyFilter;
        private ViewGroup lySearch;
        private String MOST_ANSWER = "THE_MOST_ANSWER";
        private String MOST_VIEWED = "THE_MOST_VIEWED";
        private String NEWEST = "THE_NEWEST";
        private Spinner sprSort;
        private Spinner sprDepartment;
        private ArrayList<CatModel> categoryList;
        private View inputCard;
        private ClickListener clickListener;
        private EditText etMessage;
        protected CatModel selectedCategoryModel;
        /**
         * Keeps the visible label text of the chosen sort entry, not the constant that
         * sortSelected maps it to.
         */
        protected String selectedSortModel;
        private Social mSocial;
        private CardView sprCardView;
        private ArrayList<String> categories;
        /**
         * True only while the search checkbox is checked; it gates the ClickListener overloads
         * that configure btnPositive.
         */
        private boolean isSearch;
        private String positiveText;
        private TextView sprSubject;
        private TextView sprSortSubject;
        private CardView cvSort;
        private TextView btnNegative;
        /**
         * Bound to the same edtMessage view that setInputMessage fills, so both buttons read the
         * text the user typed there.
         */
        private EditText edMessage;


        /**
         * Records the active mode: search, filter or neither; code() returns 1, 2 or 0
         * respectively.
         */
        public static enum ViolationType {
            search("search", 1),
            filter("filter", 2),
            empty("", 0);

            private String stringValue;
            private int   intValue;
            private ViolationType(String toString, int value) {
                stringValue = toString;
                intValue    = value;
            }
            public int code(){
                return intValue;
            }
        }
        /**
         * Starts as empty, meaning neither checkbox is checked.
         */
        private ViolationType violationType = ViolationType.empty;
        public Context mContext;
        public Language mLanguage;


        private void getSortCategory() {
            sprSortSubject = (TextView) mDialog.findViewById(R.id.sprSortSubject);

            final ArrayList<String> categories = new ArrayList<>();
            // The blank entry at index 0 stands for no sort, so a real label is always at index 1
            // or later.
            categories.add(" ");
            categories.add("پربازدیدترین");
            categories.add("جدیدترین");
            categories.add("بیشترین پاسخ");

            sprSort.setAdapter(new FilterSpinnerAdapter(mContext, R.layout.filter_spinner_item, categories));
            sprSort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    if (i > 0) {
                        // The label is mapped to its constant by exact text comparison, so
                        // renaming a label in the list above without changing these comparisons
                        // makes sortSelected fall back to "".
                        selectedSortModel = categories.get(i);
                        if (selectedSortModel != null) {
                            if (sprSortSubject != null && i > 0) {
                                sprSortSubject.setVisibility(View.GONE);
                                if (selectedSortModel.equals("بیشترین پاسخ"))
                                    sortSelected = MOST_ANSWER;
                                else if (selectedSortModel.equals("پربازدیدترین"))
                                    sortSelected = MOST_VIEWED;
                                else if (selectedSortModel.equals("جدیدترین"))
                                    sortSelected = NEWEST;
                                else
                                    sortSelected = "";
                            } else
                                sprSortSubject.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Returning to the blank entry clears the sort and shows the prompt again.
                        sortSelected = "";
                        sprSortSubject.setVisibility(View.VISIBLE);
                    }
                }
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }

        /**
         * Makes the checkboxes act as a pair: each listener first unchecks the other box, then
         * switches the layout to its own mode or back to the neutral layout.
         */
        private void m_init_ViolationType(){
            checkbox1 = (CircleCheckBox) mDialog.findViewById(R.id.checkbox1);
            checkbox2 = (CircleCheckBox) mDialog.findViewById(R.id.checkbox2);

            checkbox1.setListener(new CircleCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (checkbox2.isChecked()) {
                        checkbox2.setChecked(false);
                    }
                    if (isChecked) {
                        violationType = ViolationType.search;
                            // isSearch must be true before the setPositiveButton call below,
                            // because that overload hides the button otherwise.
                            isSearch = true;
                            // Besides showing the input card, this assigns inputCard through
                            // setInputMessage; the unchecked branch below hides that same view.
                            initSearchLayout();
                            setPositiveButton(mLanguage.getText("search"), new ClickListener() {
                                @Override
                                public void onClick(String text) {
                                    if (filterListener != null) {
                                        // The search text is read when the button is clicked, not
                                        // when the mode is entered.
                                        filterListener.onClickSearch(edMessage.getText().toString());
                                    }
                                }
                            });
                        hideFilter();

                    } else {
                        // Leaving search mode hides the input card and the search button and shows
                        // the filter layout again.
                        isSearch=false;
                        inputCard.setVisibility(View.GONE);
                        btnPositive.setVisibility(View.GONE);
                        lyFilter.setVisibility(View.VISIBLE);
                        violationType = ViolationType.empty;
                    }
                }
            });

            checkbox2.setListener(new CircleCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(boolean isChecked) {
                    if (checkbox1.isChecked()) {
                        checkbox1.setChecked(false);
                    }
                    if (isChecked) {
                        // Entering filter mode reveals both spinner cards and hides the search
                        // layout.
                        sprCardView.setVisibility(View.VISIBLE);
                        cvSort.setVisibility(View.VISIBLE);
                        hideSearch();
                        // The filter action is placed on btnNegative; setNegativeButton's handler
                        // also dismisses the dialog after calling the listener.
                        setNegativeButton(mLanguage.getText("filter"), new ClickListener() {
                            @Override
                            public void onClick(String text) {
                                if (filterListener != null) {
                                    // Sends the current selections, which are "" for any spinner
                                    // still on its blank entry.
                                    filterListener.onClickFilter(depNameSelected, sortSelected);
                                }
                            }
                        });
                        violationType = ViolationType.filter;
                    }
                    else {
                        // Leaving filter mode shows both layouts again and hides the filter button
                        // and spinner cards.
                        lySearch.setVisibility(View.VISIBLE);
                        lyFilter.setVisibility(View.VISIBLE);
                        btnNegative.setVisibility(View.GONE);
                        sprCardView.setVisibility(View.GONE);
                        cvSort.setVisibility(View.GONE);
                        violationType = ViolationType.empty;
                    }
                }
            });
        }

        private void hideFilter(){
           lyFilter.setVisibility(View.GONE);
        }

        private void hideSearch(){
            lySearch.setVisibility(View.GONE);
        }

        private void initSearchLayout(){
            setInputMessage(mLanguage.getText("search"),mLanguage.getText("search"));
            btnPositive.setVisibility(View.VISIBLE);
        }
        @Override
        public void cancel() {
            this.mDialog.cancel();
        }

        @Override
        public void dismiss() {
            this.mDialog.dismiss();
        }

        /**
         * Steps run in a required order: mLanguage before any getText call, setContentView before
         * the lookups, and the views bound before m_init_ViolationType and getSortCategory use
         * lyFilter, btnPositive, sprSort and the others.
         */
        public Builder(Context context) {
            this.mContext = context;
            this.mLanguage=Language.getInstance(mContext);
            this.mDialog = new Dialog(this.mContext);
            this.mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.mDialog.setContentView(R.layout.dialog_alert_filter_question);
            this.mDialog.setCanceledOnTouchOutside(true);

            lySearch=(ViewGroup) mDialog.findViewById(R.id.lySearch);
            edMessage=(EditText) mDialog.findViewById(R.id.edtMessage);

            lyFilter=(ViewGroup) mDialog.findViewById(R.id.lyFilter);
            sprCardView = (CardView) this.mDialog.findViewById(R.id.cvSpinner);
            cvSort = (CardView) this.mDialog.findViewById(R.id.cvSort);
            btnPositive = (TextView) this.mDialog.findViewById(R.id.btnPositive);
            btnNegative = (TextView) this.mDialog.findViewById(R.id.btnNegative);
            sprSort=(Spinner)mDialog.findViewById(R.id.sprSort);

            m_init_ViolationType();

            // GetCategoriesFromServer binds sprSubject and sprDepartment itself before sending the
            // request.
            GetCategoriesFromServer();
            getSortCategory();

        }

        public void setFilterListener(FilterQuestionsDialog.FilterListener filterListener) {
            this.filterListener = filterListener;
        }

        /**
         * Requests categories under parent id 0. A failure shows a connection error and leaves the
         * department spinner empty.
         */
        private void GetCategoriesFromServer() {
            sprSubject = (TextView) mDialog.findViewById(R.id.sprSubject);
            sprDepartment = (Spinner) mDialog.findViewById(R.id.sprDepartment);
            new GetSubCategories(mContext).sendRequest(0L, new GetSubCategories.Listener() {
                @Override
                public void onFail(Exception ex) {
                    if (mContext != null) {
                        Toast.makeText(mContext, mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String error) {
                    // The server error string is used as a language key for the toast text.
                    if (mContext != null) {
                        Toast.makeText(mContext, mLanguage.getText(error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onSuccess(ArrayList<CatModel> categoryModel, boolean fromCache, boolean firstRequest) {
                    // Built fresh on each success call, so a repeated callback replaces the
                    // spinner entries rather than appending to them.
                    categoryList = new ArrayList<>();
                    // The placeholder at index 0 makes list index equal spinner position, with no
                    // offset: position 3 selects categoryList.get(3), the third server category.
                    categoryList.add(new CatModel("", "", 11));
                    categoryList.addAll(categoryModel);
                    sprDepartment.setAdapter(new SpinnerAdapter(mContext, R.layout.cat_spinner_item, categoryList));
                    sprDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                            if (i > 0) {
                                selectedCategoryModel = categoryList.get(i);
                                if (selectedCategoryModel != null) {
                                    if (sprSubject != null && i > 0) {
                                        sprSubject.setVisibility(View.GONE);
                                        // The filter sends the category's title key, not its
                                        // displayed text.
                                        depNameSelected = selectedCategoryModel.getTitleKey();
                                    } else
                                        sprSubject.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The placeholder position clears both the model and the name sent
                                // with the filter.
                                selectedCategoryModel = null;
                                depNameSelected = "";
                                sprSubject.setVisibility(View.VISIBLE);
                            }
                        }

                        public void onNothingSelected(AdapterView<?> adapterView) {
                        }
                    });
                }
            });
        }

        public Builder setTitle(String title) {
            TextView tvTitle = (TextView) this.mDialog.findViewById(R.id.tvTitle);
            if (title != null && !title.equals("")) {
                tvTitle.setVisibility(TextView.VISIBLE);
                tvTitle.setText(title);
            } else
                tvTitle.setVisibility(TextView.GONE);
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.mDialog.setCancelable(cancelable);
            return this;
        }

        public Builder setMessage(String message) {
            TextView tvMessage = (TextView) this.mDialog.findViewById(R.id.tvMessage);
            if (message != null && !message.equals("")) {
                tvMessage.setVisibility(TextView.VISIBLE);
                // The message is parsed as HTML, so markup in it is rendered rather than shown as
                // text.
                tvMessage.setText(Html.fromHtml(message));
            } else
                tvMessage.setVisibility(TextView.GONE);
            return this;
        }

        /**
         * The change is posted to G.HANDLER and runs later, so this returns before the views
         * change. True shows the loading view and hides the positive button; false restores the
         * button and dismisses the dialog.
         */
        public Builder enableLoading(final boolean state){
            G.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    View viewLoading = mDialog.findViewById(R.id.viewLoading);
                    if (state){
                        viewLoading.setVisibility(View.VISIBLE);
                        mDialog.findViewById(R.id.btnPositive).setVisibility(View.GONE);
                    } else {
                        viewLoading.setVisibility(View.GONE);
                        mDialog.findViewById(R.id.btnPositive).setVisibility(View.VISIBLE);
                        mDialog.dismiss();
                    }
                }
            });
            return this;
        }

        /**
         * Besides setting the texts, this assigns inputCard, which the search checkbox's unchecked
         * branch later hides; a null or empty title hides the card.
         */
        public Builder setInputMessage(String title,String inputHint) {
            TextView tvEdtMessage = (TextView) this.mDialog.findViewById(R.id.tvEdtMessage);
            inputCard=this.mDialog.findViewById(R.id.cvMessage);
            EditText edtMessage= (EditText) this.mDialog.findViewById(R.id.edtMessage);

            if (title != null && !title.equals("")) {
                inputCard.setVisibility(View.VISIBLE);
                tvEdtMessage.setText(title);
                edtMessage.setHint(inputHint);
            } else
                inputCard.setVisibility(View.GONE);
            return this;
        }

        /**
         * This overload looks the button up by id and ignores isSearch; its listener receives the
         * builder and which set to 0.
         */
        public Builder setPositiveButton(String positiveText,DialogInterface.OnClickListener onClickListener){
            TextView btnPositive = (TextView) this.mDialog.findViewById(R.id.btnPositive);
            if (positiveText != null && !positiveText.equals("")) {
                btnPositive.setVisibility(TextView.VISIBLE);
                btnPositive.setText(positiveText);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onClickListener != null)
                            onClickListener.onClick(Builder.this, 0);
                    }
                });
            } else
                btnPositive.setVisibility(TextView.GONE);
            return this;
        }

        /**
         * After the listener runs, the dialog is always dismissed, even with a null listener.
         */
        public Builder setNegativeButton(String negativeText, final ClickListener clickListener){
            if (negativeText != null && !negativeText.equals("")) {
                btnNegative.setVisibility(TextView.VISIBLE);
                btnNegative.setText(negativeText);
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null)
                            clickListener.onClick(edMessage.getText().toString());
                        mDialog.dismiss();
                    }
                });
            } else
                btnNegative.setVisibility(TextView.GONE);
            return this;
        }

        /**
         * Stores the text in positiveText and shows the button only when the text is non-empty and
         * isSearch is true; otherwise the button is hidden.
         */
        public Builder setPositiveButton(String text, final ClickListener clickListener){
            positiveText=text;
            if (positiveText != null && !positiveText.equals("")&&isSearch) {
                btnPositive.setVisibility(TextView.VISIBLE);
                btnPositive.setText(text);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null)
                            clickListener.onClick(edMessage.getText().toString());
                    }
                });
            } else
                btnPositive.setVisibility(TextView.GONE);
            return this;
        }

        /**
         * Applies the same rule as the ClickListener overload of setPositiveButton and configures
         * the same btnPositive view.
         */
        public Builder setFilterButton(String text, final ClickListener clickListener){
            positiveText=text;
            if (positiveText != null && !positiveText.equals("")&&isSearch) {
                btnPositive.setVisibility(TextView.VISIBLE);
                btnPositive.setText(text);
                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null)
                            clickListener.onClick(edMessage.getText().toString());
                    }
                });
            } else
                btnPositive.setVisibility(TextView.GONE);
            return this;
        }


        public void show() {
            if (mDialog != null) {
                mDialog.show();
            }
        }

        public AlertDialog create() {
            return new AlertDialog();
        }

    }
    /**
     * In the handlers above, text is the content of edMessage at the moment of the click.
     */
    public interface ClickListener {
        void onClick(String text);
    }

    /**
     * depName is a category title key or "", and sortName is one of the three sort constants or
     * "".
     */
    public interface FilterListener {
        void onClickFilter(String depName, String sortName);
        void onClickSearch(String search);
    }
}
