/*
 * Shows a list of NotificationModel entries as cards in a RecyclerView, followed by one footer row
 * that holds a load-more button and a loading view. The footer holder is inflated once in the
 * constructor and handed back whenever the footer type is requested, while each item row gets its
 * own inflated _ViewHolder. getItemViewType and getItemCount treat the last adapter position as
 * the footer, and onBindViewHolder maps every other position straight to mItems. Item clicks and
 * load-more clicks are passed to the AdapterNotifyModelListener set through setAdapterListener.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.classes.notifyList.model.NotificationModel;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotifyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes shared by getItemViewType and onCreateViewHolder; they must stay distinct, or the
     * footer would be inflated as an item card or the reverse.
     */
    private final static int ITEM_TYPE_HEADER = 1;
    private final static int ITEM_TYPE_MAIN = 0;
    private final static int ITEM_TYPE_FOOTER = 2;

    /**
     * Subtracted from the adapter position in onBindViewHolder to get the index into mItems; at 0,
     * adapter position 2 reads mItems.get(2).
     */
    private final static int USING_HEADER = 0;
    private final static int USING_FOOTER = 1;

    /**
     * Built once by m_init_footer and returned from onCreateViewHolder for the footer type, so
     * getFooterViewHolder and getFooterLoadingView reach the same views the list displays.
     */
    private _ViewHolderFooter mFooterViewHolder;
    private _ViewHolderHeader mHeaderViewHolder;

    private CacheControllerCompat mCacheControllerCompat;
    private ArrayList<NotificationModel> mItems;
    private final Context mContext;
    private Language mLanguage;
    private AdapterNotifyModelListener mListener;
    private ExpertWorkingTimeController mExpertWorkingTimeController;

    public NotifyListAdapter(ViewGroup parent, Context context, ArrayList<NotificationModel> items) {
        // A null list is swapped for an empty one so getItemCount, addAll and clear never hit
        // null. A non-null list is kept by reference, so the caller and getItems share it with the
        // adapter.
        mItems = items != null ? items : new ArrayList<>();
        mContext = context;
        mLanguage = Language.getInstance(context);
        mCacheControllerCompat = CacheControllerCompat.getInstance(context);
        // The server time is read once here, when the adapter is built.
        mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
        // The footer is inflated against parent only for its layout params (attach is false);
        // RecyclerView attaches it later.
        m_init_footer(context, parent);

    }

    public NotifyListAdapter(ViewGroup parent, Context context) {
        this(parent, context, new ArrayList<NotificationModel>());
    }

    private void m_init_header(Context context, ViewGroup parent) {
        mHeaderViewHolder = new _ViewHolderHeader(LayoutInflater.from(context).inflate(R.layout.header_main, parent, false));
    }

    private void m_init_footer(Context context, ViewGroup parent) {
        mFooterViewHolder = new _ViewHolderFooter(LayoutInflater.from(context).inflate(R.layout.footer_main, parent, false));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_HEADER) {
            holder = mHeaderViewHolder;
        } else if (viewType == ITEM_TYPE_FOOTER) {
            holder = mFooterViewHolder;
        } else {
            // Item rows are inflated fresh for each create call, unlike the single footer holder.
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_notify, parent, false);
            holder = new _ViewHolder(view);
        }
        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The branch is chosen by the holder's class rather than by position, so the shared footer
        // instance is recognised wherever it is bound.
        if (holder instanceof _ViewHolderHeader) {
            _ViewHolderHeader viewHolder = (_ViewHolderHeader) holder;
            viewHolder.fill();
        } else if (holder instanceof _ViewHolderFooter) {
            _ViewHolderFooter viewHolder = (_ViewHolderFooter) holder;
            viewHolder.fill();
        } else {
            // Only non-footer positions reach here; with three items, positions 0 to 2 read
            // mItems.get(0) to mItems.get(2).
            NotificationModel item = mItems.get(position - USING_HEADER);
            _ViewHolder viewHolder = (_ViewHolder) holder;
            viewHolder.fill(item, position);

        }
    }

    @Override
    public int getItemCount() {
        // One slot is added for the footer: three items give a count of 4, and an empty list still
        // gives 1, the footer alone.
        return mItems.size() + 0 + 1;
    }

    @Override
    public int getItemViewType(int position) {

        // Any position other than the last is reported as a main item.
        if (isFooterPosition(position)) {
            return ITEM_TYPE_FOOTER;
        }

        return ITEM_TYPE_MAIN;
    }

    public _ViewHolderFooter getFooterViewHolder() {
        return mFooterViewHolder;
    }

    public void setAdapterListener(AdapterNotifyModelListener mListener) {
        this.mListener = mListener;
    }


    public ArrayList<NotificationModel> getItems() {
        return mItems;
    }

    public void addAll(ArrayList<NotificationModel> NotifyModels) {
        mItems.addAll(NotifyModels);
        notifyDataSetChanged();
    }

    public void addAll(int position, ArrayList<NotificationModel> NotifyModels) {
        // position must lie between 0 and the current size; ArrayList throws
        // IndexOutOfBoundsException otherwise.
        mItems.addAll(position, NotifyModels);
        // The whole list is redrawn rather than just the inserted range, so every visible card is
        // rebound.
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return mItems.size();
    }

    private boolean isHeaderPosition(int position) {
        return position == 0;
    }

    public View getFooterLoadingView() {
        return mFooterViewHolder.loadingView;
    }

    private boolean isFooterPosition(int position) {
        // The footer always takes the last position; with an empty list that is position 0.
        return position == getItemCount() - 1;
    }


    /**
     * Receives item card clicks and footer load-more clicks.
     */
    public interface AdapterNotifyModelListener {
        void onItemClick(NotificationModel item);

        void onLoadMoreClick(View v);

    }

    private class _ViewHolderHeader extends RecyclerView.ViewHolder {
        private View rootView;

        public _ViewHolderHeader(View rootView) {
            super(rootView);
            ((BaseActivity) mContext).initLanguage(rootView);
            this.rootView = rootView;
            m_init_btnCategories(rootView);

        }

        public void fill() {

        }

        private void m_init_btnCategories(View rootView) {
            rootView.findViewById(R.id.btnCategory).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewManager.getInstance().startMainCategoryActivity(mContext);
                }
            });
        }
    }

    private class _ViewHolderFooter extends RecyclerView.ViewHolder {
        public View rootView;
        public View loadingView;
        public View btnLoadMore;


        public _ViewHolderFooter(View rootView) {
            super(rootView);
            ((BaseActivity) mContext).initLanguage(rootView);
            this.rootView = rootView;
            m_init_btnLoadMore(rootView);
            this.loadingView = rootView.findViewById(R.id.loadingView);
        }

        public void fill() {

        }

        private void m_init_btnLoadMore(View rootView) {
            this.btnLoadMore = rootView.findViewById(R.id.btnLoadMore);
            // The handler calls mListener without checking it, so setAdapterListener has to be
            // called before the button can be clicked.
            btnLoadMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onLoadMoreClick(view);
                }
            });
        }
    }

    private class _ViewHolder extends RecyclerView.ViewHolder {
        public CardView lyRoot;
        public TextView tvDate;
        public TextView tvTitle;
        public TextView tvContent;

        public _ViewHolder(View rootView) {
            super(rootView);
            tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
            tvDate = (TextView) rootView.findViewById(R.id.tvDate);
            tvContent = (TextView) rootView.findViewById(R.id.tvContent);
            lyRoot = (CardView) rootView.findViewById(R.id.lyRoot);
        }

        /**
         * Every field and the click handler are set on each bind, so a recycled card shows nothing
         * left over from the item it showed before.
         */
        public void fill(final NotificationModel item, int position) {
            m_fill_tvContent(item);
            m_fill_tvTitle(item);
            m_fill_tvDate(item);
            m_init_readStatus(item);

            // A new listener is attached on each bind so that it captures the item now shown, not
            // the one the card held before recycling.
            lyRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onItemClick(item);
                    }
                }
            });
        }

        private void m_fill_tvContent(NotificationModel item) {
            // The pivot builds the text from the current language and the item's metadata.
            tvContent.setText(item.getPivot().getMessageBody(mLanguage, item.getMetaData()));
        }

        private void m_init_readStatus(NotificationModel item) {
            // Both branches set the card colour and the date background, so a recycled card never
            // keeps a read or unread look from an earlier item.
            if (item.getPivot().unRead()) {
                lyRoot.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                tvDate.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_textview_light));
            } else {
                lyRoot.setCardBackgroundColor(mContext.getResources().getColor(R.color.colorPrimaryGrayLight));
                tvDate.setBackground(mContext.getResources().getDrawable(R.drawable.rounded_textview_gray));

            }
        }

        private void m_fill_tvTitle(NotificationModel item) {
            // A missing title falls back to the language text for the key "teleyare".
            if (item.getPivot().getMessageTitle() == null)
                tvTitle.setText(mLanguage.getText("teleyare"));
            else
                tvTitle.setText(item.getPivot().getMessageTitle());
        }

        private void m_fill_tvDate(NotificationModel item) {
            // A timestamp of 0 is treated as no date; the empty text in the else branch clears a
            // date left by the card's previous item.
            if (item.getTimestamp() != 0) {
                tvDate.setText(ViewManager.getInstance().getDistanceDateOfTextFull(item.getTimestamp(), mLanguage));
            } else {
                tvDate.setText("");
            }
        }

        private Long m_getAmount(String metadata) {
            try {

                String[] data = metadata.split(";");
                for (String str : data) {
                    if (str.contains("extra")) {
                        str = str.substring("extra=".length());
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.has("transactionAmount")) {
                            return Long.parseLong(jsonObject.getString("transactionAmount"));
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        private Long m_getCredit(String metadata) {
            try {

                String[] data = metadata.split(";");
                for (String str : data) {
                    if (str.contains("extra")) {
                        str = str.substring("extra=".length());
                        JSONObject jsonObject = new JSONObject(str);
                        if (jsonObject.has("credit")) {
                            return Long.parseLong(jsonObject.getString("credit"));
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


    }

}
