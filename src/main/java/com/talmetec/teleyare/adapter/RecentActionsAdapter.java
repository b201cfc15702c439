/*
 * Feeds a RecyclerView with a list of ActivityModel entries followed by one footer row that holds
 * a load-more button and a loading view. The constructor builds the single footer holder up front,
 * and onCreateViewHolder hands that same holder back whenever the footer type is asked for, while
 * item rows are inflated fresh and bound through ItemViewHolder.fill. Row clicks and load-more
 * clicks go to the AdapterRecentActionModelListener given to setAdapterListener. The list passed
 * in is kept as is, and addAll and clear change it and then refresh the whole view.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.activitys.ActivityModel;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RecentActionsAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Callback for the host screen; onItemClick also receives the row's photo view along with the
     * tapped model.
     */
    public interface AdapterRecentActionModelListener {

        void onItemClick(ActivityModel item,
                         ImageView imgPhoto);

        void onLoadMoreClick(View v);
    }

    private static final int ITEM_TYPE_HEADER = 1;
    private static final int USING_HEADER = 0;
    /**
     * Main rows share the value 0 with USING_HEADER; onCreateViewHolder treats any type other than
     * header or footer as an item row.
     */
    private static final int ITEM_TYPE_MAIN = USING_HEADER;
    private static final int ITEM_TYPE_FOOTER = 2;
    private static final int USING_FOOTER = 1;

    /**
     * USING_HEADER is 0 and USING_FOOTER is 1, so HEADER_COUNT evaluates to 0 and FOOTER_COUNT to
     * 1: the row count is the item count plus one footer, and list indices need no header offset.
     */
    private static final int HEADER_COUNT = USING_HEADER & 1;
    private static final int FOOTER_COUNT = USING_FOOTER & 1;

    private AdapterRecentActionModelListener mListener;
    private Language mLanguage;
    private CacheControllerCompat mCacheControllerCompat;
    private ArrayList<ActivityModel> mItems;
    /**
     * Built once in the constructor and returned for every footer request, so getFooterLoadingView
     * always points at the view the footer row shows.
     */
    private FooterViewHolder mFooterViewHolder;
    private HeaderViewHolder mHeaderViewHolder;
    private final Context mContext;
    private ExpertWorkingTimeController mExpertWorkingTimeController;

    public RecentActionsAdapter(ViewGroup parent, Context context,
            ArrayList<ActivityModel> items) {
        // A null list becomes an empty one; otherwise the caller's list itself is stored, so later
        // addAll and clear calls change that same object.
        mItems = (items == null) ? new ArrayList<ActivityModel>() : items;
        this.mContext = context;
        mLanguage = Language.getInstance(mContext);
        mCacheControllerCompat = CacheControllerCompat.getInstance(context);
        mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
        // The footer is inflated against parent without attaching, leaving attachment to the
        // RecyclerView, and must exist before a footer row or getFooterLoadingView is requested.
        m_init_footer(context, parent);
    }

    private void m_init_header(Context context,
            ViewGroup parent) {
        mHeaderViewHolder = new HeaderViewHolder(
                LayoutInflater.from(context)
                .inflate(R.layout.header_main, parent, false)
        );
    }

    private void m_init_footer(Context context,
            ViewGroup parent) {
        mFooterViewHolder = new FooterViewHolder(
                LayoutInflater.from(context)
                .inflate(R.layout.footer_main, parent, false)
        );
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(
            ViewGroup parent,
            int viewType) {
        RecyclerView.ViewHolder vh = null;
        // Header and footer return holders built in advance instead of inflating, so each has a
        // single instance; every other type inflates item_recent_actions.
        if (viewType == ITEM_TYPE_HEADER) {
            vh = mHeaderViewHolder;
        } else if (viewType == ITEM_TYPE_FOOTER) {
            vh = mFooterViewHolder;
        } else {
            View v = LayoutInflater.from(mContext).inflate(
                    R.layout.item_recent_actions, parent, false);
            vh = new ItemViewHolder(v);
        }
        return vh;
    }


    @Override
    public void onBindViewHolder(
            RecyclerView.ViewHolder holder,
            int position) {
        if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.fill();
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            footerViewHolder.fill();
        } else {
            // Converts the adapter position to a list index; with HEADER_COUNT at 0 they are
            // equal, e.g. position 2 reads mItems.get(2).
            int newPositon = position - HEADER_COUNT;
            ActivityModel item = mItems.get(newPositon);
            ItemViewHolder contentViewHolder = (ItemViewHolder) holder;
            contentViewHolder.fill(item, position);
        }
    }

    @Override
    public int getItemCount() {
        // With 3 items this gives 3 + 0 + 1 = 4 rows, positions 0 to 2 being items and 3 the
        // footer.
        return mItems.size() + HEADER_COUNT + FOOTER_COUNT;
    }


    @Override
    public int getItemViewType(int position) {
        // Only footer or main types come out of here; with an empty list the count is 1, so
        // position 0 is the footer.
        if (isFooterPosition(position)) {
            return ITEM_TYPE_FOOTER;
        } else {
            return ITEM_TYPE_MAIN;
        }
    }

    public void setAdapterListener(AdapterRecentActionModelListener listener) {
        mListener = listener;
    }

    public ArrayList<ActivityModel> getItems() {
        return mItems;
    }

    /**
     * notifyDataSetChanged rebinds every visible row rather than reporting just the inserted
     * range.
     */
    public void addAll(
            List<ActivityModel> recentActionModels) {
        mItems.addAll(recentActionModels);
        notifyDataSetChanged();
    }

    public void addAll(
            int index,
            ArrayList<ActivityModel> recentActionModels) {
        // index must lie between 0 and the current size, or ArrayList throws
        // IndexOutOfBoundsException before any refresh happens.
        mItems.addAll(index, recentActionModels);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Counts list entries only, so it is one less than getItemCount, which adds the footer.
     */
    public int getCount() {
        return mItems.size();
    }

    public View getFooterLoadingView() {
        return mFooterViewHolder.loadingView;
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    private boolean isFooterPosition(int position) {
        // Follows getItemCount, so the footer position moves with the list size after each change.
        return position == (getItemCount() - 1);
    }


    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private View rootView;

        /**
         * mContext must be a BaseActivity, since the constructor casts it to call initLanguage on
         * the inflated header view.
         */
        public HeaderViewHolder(View rootView) {
            super(rootView);
            ((BaseActivity)mContext).initLanguage(rootView);
            this.rootView = rootView;
            m_init_btnCategories(rootView);
        }

        private void m_init_btnCategories(View rootView) {
            rootView.findViewById(R.id.btnCategory)
                    .setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Tapping the category button opens the main category screen
                                    // through ViewManager, using the adapter's context.
                                    ViewManager.getInstance()
                                            .startMainCategoryActivity(mContext);
                                }
                            }
                    );
        }


        public void fill() {
        }
    }

    private class FooterViewHolder extends RecyclerView.ViewHolder {

        public View btnLoadMore;
        public View rootView;
        public View loadingView;

        /**
         * As with the header, mContext is cast to BaseActivity for initLanguage, and the button
         * listener and loading view are looked up once here because this holder is reused.
         */
        public FooterViewHolder(View rootView) {
            super(rootView);
            ((BaseActivity)mContext).initLanguage(rootView);
            this.rootView = rootView;
            m_init_btnLoadMore(rootView);
            loadingView = rootView.findViewById(R.id.loadingView);
        }

        public void fill() {
        }

        private void m_init_btnLoadMore(View rootView) {
            this.btnLoadMore =  rootView.findViewById(R.id.btnLoadMore);
            this.btnLoadMore.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Forwards the clicked button view to the host listener, which decides
                            // how to load further items.
                            mListener.onLoadMoreClick(v);
                        }
                    }
            );
        }
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        public static final String FORMAT_HH_MM = "%02d/%02d : %02d/%02d";
        public TextView tvTitle;
        public TextView tvContent;
        public ImageView imgAction;
        public ImageView imgPhoto;
        public TextView tvDate;
        public ViewGroup layoutRoot;

        public ItemViewHolder(View rootView) {
            super(rootView);
            imgAction = (ImageView) rootView.findViewById(R.id.imgAction);
            imgPhoto = (ImageView) rootView.findViewById(R.id.imgPhoto);
            tvTitle  = (TextView) rootView.findViewById(R.id.tvTitle);
            tvContent = (TextView) rootView.findViewById(R.id.tvContent);
            tvDate = (TextView) rootView.findViewById(R.id.tvDate);
            layoutRoot = (ViewGroup) rootView.findViewById(R.id.layoutRoot);
            imgPhoto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        /**
         * The click listener is replaced on each bind, so a recycled row reports the item it
         * currently shows, captured through the final parameter.
         */
        public void fill( final ActivityModel item,  int position) {
            tvContent.setText(item.getMessageBody());
            // setTextDirection exists only from API 17, so older devices keep the default
            // direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                tvContent.setTextDirection(View.TEXT_DIRECTION_LOCALE);
            }
            tvTitle.setText(item.getTitle());
            m_fill_tvDate(item);
            m_fill_imgPhoto(item);

            m_fill_imgActionType(imgAction, item.getType());
            layoutRoot.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Row taps are ignored while no listener has been set.
                            if (mListener != null) {
                                mListener.onItemClick(item, imgPhoto);
                            }
                        }
                    }
            );
        }

        private void m_fill_tvDate(ActivityModel item) {
            Calendar calendar = Calendar.getInstance();
            // getDataDate is in seconds; the cast to long comes before multiplying so values like
            // 1,500,000,000 seconds give 1,500,000,000,000 ms instead of overflowing int. The
            // calendar is then turned into relative text by ViewManager using mLanguage.
            calendar.setTimeInMillis((long)item.getDataDate()*1000);
            tvDate.setText(ViewManager.getInstance().getDistanceDateOfText(calendar, mLanguage));
        }

        /**
         * Loads the item's image URL into imgPhoto cropped to a circle, showing the default avatar
         * while loading and if the download fails.
         */
        private void m_fill_imgPhoto(ActivityModel item) {
            ImageDownloader
                    .with(mContext)
                    .url(item.getImageFileLink())
                    .placeholder(R.drawable.ic_def_avatar_male)
                    .error(R.drawable.ic_def_avatar_male)
                    .into(imgPhoto)
                    .circleBitmap()
                    .start();
        }

        /**
         * Every branch sets an image, so a recycled row never keeps the icon of the item it showed
         * before.
         */
        private void m_fill_imgActionType(ImageView imgAction, int actionType) {
            switch (actionType) {
                case ActivityModel.ACTION_TYPE_NEW_EXPERT:
                    imgAction.setImageResource(R.drawable.ic_last_activity_expert);
                    break;
                case ActivityModel.ACTION_TYPE_EXPERT_COMMENT:
                    imgAction.setImageResource(R.drawable.ic_last_activity_comment);
                    break;

                case ActivityModel.ACTION_TYPE_FAVORITE:
                    imgAction.setImageResource(R.drawable.ic_last_activity_fave);
                    break;

                case ActivityModel.ACTION_TYPE_GOOD_RATE:
                    imgAction.setImageResource(R.drawable.ic_last_activity_rate);
                    break;

                case ActivityModel.ACTION_TYPE_CALL:
                    imgAction.setImageResource(R.drawable.ic_last_activity_call);
                    break;
                case ActivityModel.ACTION_TYPE_NEW_QUESTION:
                    imgAction.setImageResource(R.drawable.ic_question_type);
                    break;
                    // Any action type not listed above gets the generic unknown icon.
                    default:
                        imgAction.setImageResource(R.mipmap.ic_unknow_small);
            }
        }
    }
}
