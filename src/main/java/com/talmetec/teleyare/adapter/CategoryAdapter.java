/*
 * Shows a list of CatModel categories in a RecyclerView as one main row per item plus, when a
 * footer holder exists, one trailing footer row; a header type is handled too, but its holder is
 * the constant null, so no header position comes up. Callers change the list through addAll,
 * setItems, clear or updateAll, and each of these ends in mNotifyDataSetChanged, which toggles an
 * optional empty-state TextView and refreshes the view. Rows show a localized title and an experts
 * count, or a smart price when built with isSmartCall. Taps go to a CategoriesAdapterListener,
 * which defaults to the no-op NONE.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.language.Language;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Created by the constructors whenever a context is given, or replaced by addFooterView; while
     * non-null it adds one row at the end, and this same instance is handed out for every footer
     * view type request.
     */
    private ViewHolderFooter mFooterViewHolder;
    private TextView tvEmpty;
    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder; main rows are
     * 0.
     */
    private static final int ITEM_TYPE_HEADER = 1;
    private static final int ITEM_TYPE_MAIN = 0;
    private static final int ITEM_TYPE_FOOTER = 2;

    private static final int RES_ID_MAIN = R.layout.item_category;
    private static final int RES_ID_MAIN_SMART_SEARCH_STYLE = R.layout.item_category_smart_search_style;
    private static final int RES_ID_FOOTER = R.layout.item_category;
    /**
     * Set at construction; it selects the smart-search row layout and makes non-TeleFun rows show
     * a smart price in place of the experts count.
     */
    private boolean isSmartCall = false;

    private final ArrayList<CatModel> mItems;
    private Language mLanguage;

    private final Context mContext;
    /**
     * The constant null, so USING_HEADER returns 0 and list indexes equal adapter positions.
     */
    private static final ViewHolderHeader mHeaderViewHolder = null;

    private CategoriesAdapterListener mListener = CategoriesAdapterListener.NONE;

    /**
     * A non-null context must be a BaseActivity, because the footer holder built here casts it. A
     * non-null items list is kept as given, not copied, so later addAll or clear also change the
     * caller's list; a null list becomes a new empty one.
     */
    public CategoryAdapter(ViewGroup parent, final Context context, ArrayList<CatModel> items) {
        mItems = items == null ? new ArrayList<CatModel>() : items;
        mLanguage = Language.getInstance(context);
        mContext = context;
        if (context != null) {
            // The footer is inflated from the main category layout; ViewHolderFooter then hides
            // its card and leaves only the suggest button's slot.
            mFooterViewHolder = new ViewHolderFooter(LayoutInflater.from(context).inflate(RES_ID_MAIN, parent, false));
        }
    }
    /**
     * Same as the constructor above but also records isSmartCall, which has to be set before any
     * row is created because onCreateViewHolder reads it to pick the layout.
     */
    public CategoryAdapter(ViewGroup parent, final Context context, ArrayList<CatModel> items,
                           boolean isSmartCall) {
        mItems = items == null ? new ArrayList<CatModel>() : items;
        this.isSmartCall=isSmartCall;
        mLanguage = Language.getInstance(context);
        mContext = context;
        if (context != null) {
            mFooterViewHolder = new ViewHolderFooter(LayoutInflater.from(context).inflate(RES_ID_MAIN, parent, false));
        }
    }

    /**
     * Starts with an empty list and isSmartCall false.
     */
    public CategoryAdapter(ViewGroup parent, Context context) {
        this(parent, context, null);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Header and footer types return stored holders instead of inflating, so no new footer
        // view is ever created here.
        if (viewType == ITEM_TYPE_HEADER) {
            viewHolder = mHeaderViewHolder;
        } else if (viewType == ITEM_TYPE_FOOTER && mFooterViewHolder != null) {
            viewHolder = mFooterViewHolder;
        }else{
            View rootView = null;
            // Both layouts need the ids ViewHolder looks up, tvContent, tvExpertsCount and
            // layoutRoot, since the constructor sets a click listener on layoutRoot.
            if(isSmartCall){
                 rootView = LayoutInflater.from(mContext).inflate(RES_ID_MAIN_SMART_SEARCH_STYLE, parent, false);
            }else{
                 rootView = LayoutInflater.from(mContext).inflate(RES_ID_MAIN, parent, false);
            }

            viewHolder = new ViewHolder(rootView);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatches on the holder class, not the position; both header and footer fill methods
        // are empty, so those rows keep what their constructors set.
        if(viewHolder instanceof ViewHolderHeader){
            final ViewHolderHeader viewHolderHeader = (ViewHolderHeader) viewHolder;
            viewHolderHeader.fill();
        }
        else if(viewHolder instanceof ViewHolderFooter){
            final ViewHolderFooter viewHolderFooter = (ViewHolderFooter) viewHolder;
            viewHolderFooter.fill();
        }
        else{
            // Subtracting USING_HEADER maps the adapter position to a list index; with no header
            // it is 0, so position 2 reads mItems.get(2).
            final CatModel item = mItems.get(position - USING_HEADER());
            final ViewHolder viewHolderMain = (ViewHolder) viewHolder;
            viewHolderMain.fill(item, position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items and a footer, getItemCount is 4: positions 0 to 2 are main rows and
        // position 3 is the footer.
        int type = ITEM_TYPE_MAIN;
        if (isHeaderPosition(position)) {
            type = ITEM_TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            type = ITEM_TYPE_FOOTER;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        // An empty list with a footer still gives 1, so the footer row stays visible.
        return mItems.size() + USING_HEADER() + USING_FOOTER();
    }

    /**
     * Only copies experts counts into the current items, matched by index: item i is updated only
     * when its id equals that of items.get(i). Nothing is added or removed.
     */
    public void updateAll(ArrayList<CatModel> items) {

        for (int i = 0; i < getCount(); i++) {
            // Each index is tried on its own; if the new list has 2 entries against 3 current
            // ones, index 2 throws, the trace is printed and current item 2 keeps its count.
            try {
                if (this.getItem(i).getId() == items.get(i).getId()) {
                    this.getItem(i).setExpertsCount(items.get(i).getExpertsCount());
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        mNotifyDataSetChanged();
    }

    /**
     * Shows tvEmpty only when there are no items, ignoring the footer row, then refreshes every
     * row.
     */
    private void mNotifyDataSetChanged() {
        if(tvEmpty!=null) {
            if (mItems.size() == 0) {
                tvEmpty.setVisibility(View.VISIBLE);
            } else {
                tvEmpty.setVisibility(View.GONE);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Takes an index into mItems, not an adapter position.
     */
    public CatModel getItem(int position) {
        return mItems.get(position);
    }
    /**
     * Returns the live list; changes made through it are not shown until a mutator or notify call
     * runs.
     */
    public ArrayList<CatModel> getItems() {
        return mItems;
    }

    public void addAll(ArrayList<CatModel> answerModels) {
        this.mItems.addAll(answerModels);
        mNotifyDataSetChanged();
    }
    public void clear() {
        this.mItems.clear();
        mNotifyDataSetChanged();
    }



    /**
     * Only stored; its visibility is first updated on the next list change.
     */
    public void setTvEmptyView(TextView tvEmpty) {
        this.tvEmpty = tvEmpty;
    }

    public int getCount() {
        return mItems.size();
    }

    public void setCategoryAdapterListener(CategoriesAdapterListener listener) {
        this.mListener = listener;
    }


    public void setItems(ArrayList<CatModel> items) {
        // Refills the same list instead of replacing it, since mItems is final and may be shared
        // with the caller. The items are copied first, so passing getItems() here keeps them.
        final ArrayList<CatModel> newItems = new ArrayList<CatModel>(items);
        mItems.clear();
        mItems.addAll(newItems);
        mNotifyDataSetChanged();
    }

    /**
     * Nothing is notified here, so the new footer appears only after the next refresh. The view
     * must contain cardView and btnSuggestCategory, which ViewHolderFooter looks up.
     */
    public void addFooterView(View footerView) {
        mFooterViewHolder = new ViewHolderFooter(footerView);
    }

    public ViewHolderFooter getFooterViewHolder() {
        return mFooterViewHolder;
    }

    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isHeaderPosition(final int position) {
        return USING_HEADER() == 1 && position == 0;
    }


    private boolean isFooterPosition(int position) {
        // The footer takes the last adapter position, getItemCount() - 1, and only when a footer
        // holder exists.
        return USING_FOOTER() == 1 && position == getItemCount() - 1;
    }

    private int USING_FOOTER() {
        return mFooterViewHolder == null ? 0 : 1;
    }

    private int USING_HEADER() {
        return mHeaderViewHolder == null ? 0 : 1;
    }

    public class ViewHolderHeader extends RecyclerView.ViewHolder {

        private View rootView;


        public ViewHolderHeader(View rootView) {
            super(rootView);
            this.rootView = rootView;
        }

        public void fill() {

        }


    }

    /**
     * Looks up its views once and wires the root click; fill then binds an item each time the
     * holder is reused.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {


        private TextView tvContent;
        private TextView tvExpertsCount;
        public ViewGroup layoutRoot;
        public Button btnProposeCategory;
        public ViewHolder(View rootView) {
            super(rootView);
            tvContent = (TextView) rootView.findViewById(R.id.tvContent);
            tvExpertsCount = (TextView) rootView.findViewById(R.id.tvExpertsCount);

            layoutRoot = (ViewGroup) rootView.findViewById(R.id.layoutRoot);


            // The click reads the item from tvContent's tag instead of capturing it, so after
            // reuse it reports the item fill bound last.
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CatModel item = (CatModel) tvContent.getTag();
                    if (mListener != null)
                        mListener.onSelectCategory(item, ViewHolder.this);
                }
            });
        }

        /**
         * Stores the item as tvContent's tag for the click handler, shows the title found by its
         * key in Language, then sets the count line.
         */
        public void fill(final CatModel item, int position) {
            /**fill data**/
            tvContent.setTag(item);
            tvContent.setText(mLanguage.getText(item.getTitleKey()));


            m_fill_tvExpertsCount(item);
        }


        /**
         * Hides the line when the count is EXPERT_COUNT_NULL; otherwise shows TeleFun or expert
         * wording, with the zero text for 0 and a formatted count above it. Visibility is set in
         * each branch because holders are reused.
         */
        private void m_fill_tvExpertsCount(final CatModel item) {

            if (item.getExpertsCount() == CatModel.EXPERT_COUNT_NULL) {
                tvExpertsCount.setText("");
                tvExpertsCount.setVisibility(View.GONE);
            } else if (item.isTeleFun()) {
                if (item.getExpertsCount() == 0) {
                    tvExpertsCount.setVisibility(View.VISIBLE);
                    tvExpertsCount.setText(mLanguage.getText("no_teleFun"));
                } else {
                    tvExpertsCount.setVisibility(View.VISIBLE);
                    tvExpertsCount.setText(String.format(mLanguage.getText("format_d_teleFun"), item.getExpertsCount()));
                }

            } else {
                if (item.getExpertsCount() == 0) {
                    tvExpertsCount.setVisibility(View.VISIBLE);
                    tvExpertsCount.setText(mLanguage.getText("no_expert"));
                } else {
                    tvExpertsCount.setVisibility(View.VISIBLE);

                    // If the format text does not fit an int argument, the exception is printed
                    // and the view keeps the text from its previous bind.
                    try {
                        tvExpertsCount.setText(String.format(mLanguage.getText("format_d_expert"), item.getExpertsCount()));

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Runs after the count branch, so in smart mode the smart price replaces both the
                // zero text and the formatted count; TeleFun rows are not touched.
                if(isSmartCall){
                    // set smart price
                    tvExpertsCount.setText(mLanguage.getText(String.format(mLanguage.getText("format_smart_price"),item.getSmartPrice())));
                }
            }
        }


    }

    public class ViewHolderFooter extends RecyclerView.ViewHolder {
        public View rootView;


        /**
         * Casts mContext to BaseActivity to apply language texts to the view. The card is hidden
         * and btnSuggestCategory is INVISIBLE, keeping its space; its click goes to
         * onSuggestClick.
         */
        public ViewHolderFooter(final View rootView) {
            super(rootView);
            this.rootView = rootView;
            ((BaseActivity)mContext).initLanguage(rootView);

            rootView.findViewById(R.id.cardView).setVisibility(View.GONE);
            rootView.findViewById(R.id.btnSuggestCategory).setVisibility(View.INVISIBLE);
            rootView.findViewById(R.id.btnSuggestCategory).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSuggestClick(v);
                }
            });
        }

        public void fill() {


        }


    }

    /**
     * Callbacks for main row taps and the footer's suggest button; NONE lets callers skip setting
     * a listener.
     */
    public interface CategoriesAdapterListener {
        CategoriesAdapterListener NONE = new CategoriesAdapterListener() {
            @Override
            public void onSelectCategory(CatModel item, ViewHolder viewHolder) {

            }

            @Override
            public void onSuggestClick(View view) {

            }
        };

        void onSelectCategory(CatModel item, ViewHolder viewHolder);

        void onSuggestClick(View view);
    }

}
