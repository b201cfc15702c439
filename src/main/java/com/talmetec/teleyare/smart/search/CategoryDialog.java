/*
 * Shows a dialog that lets the user walk down a category tree one level at a time until a leaf
 * category is picked. Each level is fetched from the server through GetSubCategories and shown in
 * a RecyclerView. A list of parent ids records the path so the back button can return up a level,
 * or close the dialog at the root. Picking a leaf reports its title, smart price and id to the
 * listener and closes the dialog.
 */
package com.talmetec.teleyare.smart.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.adapter.CategoryAdapter;
import com.talmetec.teleyare.classes.categories.GetSubCategories;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.dialogs.expert.ExpertProfileRequestAlertDialog;

import java.util.ArrayList;

public class CategoryDialog {

    public interface Listener {
        void onSelected(String categoryTitle, long categorySmartPrice,long categoryId);
    }


    public static class Builder implements DialogInterface {

        private final Activity mContext;
        private final Dialog mDialog;
        private RecyclerView recyclerView;
        private TextView tvTitle;
        private View loadingView;
        private ImageView imgBack;
        private CategoryAdapter mCategoryAdapter;
        private Listener listener;
        /**
         * The level shown just before the current one, updated on every navigation step; the root
         * level uses id 0.
         */
        private long lastCategoryId = 0;
        /**
         * The id of the level now shown or being loaded.
         */
        private long currentCategoryId = 0;

        public void cancel() {
            mDialog.cancel();
        }


        public void dismiss() {
            mDialog.dismiss();
        }

        public Builder(Activity context) {
            mContext = context;
            mDialog = new Dialog(mContext);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(R.layout.dialog_categories);
            mDialog.setCanceledOnTouchOutside(true);
            loadingView = mDialog.findViewById(R.id.loadingView);
            imgBack = (ImageView) mDialog.findViewById(R.id.imgBack);
            tvTitle = (TextView) mDialog.findViewById(R.id.tvTitle);
            recyclerView = (RecyclerView) mDialog.findViewById(R.id.recyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Loads the root level as soon as the dialog is built, which also pushes the first
            // entry onto the back stack.
            getCategories(0, false);

            imgBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A single entry means the root level is shown, so back closes the dialog
                    // instead of loading a parent.
                    if (array.size() == 1) {
                        mDialog.dismiss();
                    } else {
                        getCategories(array.get(array.size() - 1), true);
                    }
                }
            });

        }

        public void setListener(Listener listener) {
            this.listener = listener;
        }

        // Category ids visited so far, used to navigate back
        private ArrayList<Long> array = new ArrayList<>();

        /**
         * The stack's top entry is always the parent of the level shown. Trace: opening pushes 0,
         * giving [0]; choosing 5 pushes 0, giving [0,0]; choosing 7 pushes 5, giving [0,0,5]. Back
         * then loads 5 and pops, giving [0,0]; back again loads 0, giving [0]; a third back
         * dismisses.
         */
        public void getCategories(long categoryId, boolean isBack) {
            lastCategoryId = currentCategoryId;
            currentCategoryId = categoryId;

            // Moving forward pushes the level being left; moving back drops the top entry instead.
            if (!isBack) {
                array.add(lastCategoryId);
            } else {
                if (array.size() == 1) {
                    mDialog.dismiss();
                    return;
                }
                array.remove(array.size() - 1);
            }


            // Empties the old list at once so stale categories are not shown while the next level
            // loads.
            if (mCategoryAdapter != null)
                mCategoryAdapter.clear();

            new GetSubCategories(mContext).sendRequest(categoryId, loadingView, new GetSubCategories.Listener() {
                @Override
                public void onSuccess(ArrayList<CatModel> categoryModel, boolean fromCache, boolean firstRequest) {
                    // A new adapter is made for every level, which is why the old one is only
                    // cleared above and not reused.
                    mCategoryAdapter = new CategoryAdapter(recyclerView, mContext, categoryModel, true);
                    mCategoryAdapter.setCategoryAdapterListener(new CategoryAdapter.CategoriesAdapterListener() {
                        @Override
                        public void onSelectCategory(CatModel category, CategoryAdapter.ViewHolder viewHolder) {
                            // A non-leaf category opens its children as a forward step; a leaf
                            // ends the selection.
                            if (!category.isEndNode()) {
                                getCategories(category.getId(), false);
                            } else {
                                if (listener != null)
                                    listener.onSelected(category.getTitle(), category.getSmartPrice(),category.getId());
                                mDialog.dismiss();
                            }
                        }

                        @Override
                        public void onSuggestClick(View view) {

                        }
                    });
                    recyclerView.setAdapter(mCategoryAdapter);
                }

                @Override
                public void onError(String error) {

                }

                @Override
                public void onFail(Exception e) {

                }
            });
        }


        /**
         * A null or empty title hides the title view entirely rather than showing a blank line.
         */
        public Builder setTitle(String title) {
            if (title == null || title.equals("")) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(title);
            }
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mDialog.setCancelable(cancelable);
            return this;
        }

        public void show() {
            mDialog.show();
        }

        public ExpertProfileRequestAlertDialog create() {
            return new ExpertProfileRequestAlertDialog();
        }

    }
}
