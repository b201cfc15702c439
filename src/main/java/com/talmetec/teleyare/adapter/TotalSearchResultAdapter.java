/*
 * Backs a list of expert search results: it holds User records, inflates one row per record and
 * binds each row through a ViewHolder cached in the row's tag. A LoadingViewUser in the list is a
 * placeholder row: its category ID selects a spinner or an empty-result message, and the expert
 * card is hidden. The call-button color and the state dot both come from an
 * ExpertWorkingTimeController that is built once from the server time. Row taps and call-button
 * taps go to a TotalSearchAdapterListener. A long press opens a report dialog, and the "more" view
 * opens a popup menu whose call item goes to the same listener. The context must be a
 * BaseActivity, because rows and dialogs cast it.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.TextView;

import at.markushi.ui.CircleButton;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.dialogs.ReportExpertDialog;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;

public class TotalSearchResultAdapter extends android.widget.BaseAdapter implements Filterable {

    /**
     * Marker values stored as the category ID of a LoadingViewUser; fill compares against them to
     * choose between the spinner and the "not found" text.
     */
    private static final int SHOW_LOADING_VIEW = 123;
    private static final int SHOW_NOT_FOUND_EXPERT = 541;
    private final Context mContext;
    /**
     * Created once from G.serverTimeInMilliSecond as read when the adapter is built; every state
     * lookup in the ViewHolder goes through it.
     */
    private final ExpertWorkingTimeController mExpertWorkingTimeController;

    /**
     * getItems hands out this same list, so a caller that changes it directly must call
     * notifyDataSetChanged itself.
     */
    private final ArrayList<User> mItems = new ArrayList<>();

    /**
     * Starts as the no-op NONE, so callbacks have a target before setExpertListAdapterListener is
     * called.
     */
    private TotalSearchAdapterListener mListener = TotalSearchAdapterListener.NONE;

    private Language mLanguage;
    private CacheControllerCompat mCacheControllerCompat;

    /**
     * Overwritten on every bind with the bound item's uuid, so it holds the uuid of the row bound
     * last, whichever row that is.
     */
    private String expertUuid;

    public TotalSearchResultAdapter(Context context) {
        mContext = context;
        mLanguage = Language.getInstance(context);
        mExpertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
        mCacheControllerCompat = CacheControllerCompat.getInstance(mContext);
    }


    /**
     * Appends without checking for duplicates and refreshes the list views.
     */
    public void addAll(ArrayList<User> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public User getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when items are inserted, such as the
        // placeholder that showNotFountAnyUser puts at index 0.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final User item = getItem(position);
        ViewHolder viewHolder;

        // A null convertView means no recycled row is available, so a row is inflated and its
        // ViewHolder is stored in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_expert_list, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A recycled row may still show a different item, so fill has to reset every view it
        // touches.
        viewHolder.fill(item, position);
        return convertView;
    }


    @Override
    public Filter getFilter() {
        // A new Filter is made per call. Any query yields the full current list as its results,
        // and publishResults changes neither mItems nor the views.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                final FilterResults filterResults = new FilterResults();

                filterResults.values = mItems;
                filterResults.count = mItems.size();

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                filterResults.values = mItems;
                filterResults.count = mItems.size();
            }
        };
    }

    /**
     * Sets the call item's title from the Language key "call"; the menu must already be inflated,
     * or findItem finds nothing.
     */
    private void m_init_language(final PopupMenu popupMenu) {

        final MenuItem menuItem = popupMenu.getMenu().findItem(R.id.action_call);
        menuItem.setTitle(mLanguage.getText("call"));
    }


    private void m_showPopupMenu(View view, final User user) {

        PopupMenu popupMenu = new PopupMenu(mContext, view);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.action_favorite:
                        // The favorite item calls onFavoriteClick, which has an empty body, so
                        // that choice has no visible effect.
                        onFavoriteClick(view, item);
                        break;
                    case R.id.action_call:
                        if (mListener != null) {
                            mListener.onSelectCall(user);
                        }
                        break;
                    default:
                        break;
                }

                // Returning false reports the menu click as not consumed, for both handled items
                // and unknown ones.
                return false;
            }
        });


        // Inflating comes before m_init_language, because that method looks up a menu item by id.
        popupMenu.inflate(R.menu.popup_menu_users);
        m_init_language(popupMenu);
        popupMenu.show();
    }

    private void onFavoriteClick(View view, MenuItem item) {

    }

    public void setExpertListAdapterListener(TotalSearchAdapterListener listener) {
        mListener = listener;
    }

    public ArrayList<User> getItems() {
        return mItems;
    }

    /**
     * Copies the entries into the existing list object, so any reference obtained earlier from
     * getItems still sees the adapter's contents.
     */
    public void setItems(ArrayList<User> items) {
        mItems.clear();
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Puts a "not found" placeholder at index 0 unless the first item is already a LoadingViewUser
     * of either kind. For example, an empty list gets one placeholder, while a list headed by a
     * loading placeholder is left unchanged.
     */
    public void showNotFountAnyUser() {


        if (mItems.size() == 0 || ! (mItems.get(0) instanceof LoadingViewUser)) {

            final User item = new LoadingViewUser();
            item.setCategoryID(SHOW_NOT_FOUND_EXPERT);
            mItems.add(0, item);
            notifyDataSetInvalidated();
        }
    }


    private class ViewHolder {

        public ImageView imgExpertPhoto;
        public TextView tvExpertFullName;
        public TextView tvCallCount;
        public TextView tvReplyRate;
        public TextView tvExpertShortBio;
        public CircleButton btnExpertCall;
        public RatingBar expertRatingBar;
        public TextView tvRateCount;
        public TextView tvPrice;
        public View vExpertState;
        public ViewGroup layoutRoot;
        public TextView tvEmpty;
        public View loadingView;
        public TextView tvOldPrice;
        public View tvMore;
        public ViewGroup layoutOldPrice;

        public View cardView;


        /**
         * Looks up every child view once per inflated row, applies language texts once, and hides
         * the cvOffer view on every row.
         */
        public ViewHolder(View itemView) {


            this.tvPrice = ((TextView) itemView.findViewById(R.id.tvPrice));
            this.tvEmpty = ((TextView) itemView.findViewById(R.id.tvEmpty));
            this.tvExpertFullName = (TextView) itemView.findViewById(R.id.tvExpertFullName);
            this.tvExpertShortBio = (TextView) itemView.findViewById(R.id.tvExpertShortBio);
            this.btnExpertCall = (CircleButton) itemView.findViewById(R.id.imgExpertCall);
            this.imgExpertPhoto = (ImageView) itemView.findViewById(R.id.imgUserPhoto);
            this.tvReplyRate = (TextView) itemView.findViewById(R.id.tvReplyRate);
            this.vExpertState = itemView.findViewById(R.id.vExpertState);
            this.loadingView = itemView.findViewById(R.id.loadingView);
            this.layoutRoot = (ViewGroup) itemView.findViewById(R.id.layoutRoot);
            this.tvOldPrice = (TextView) itemView.findViewById(R.id.tvOldPrice);
            this.layoutOldPrice = (ViewGroup) itemView.findViewById(R.id.lyOldPrice);

            this.tvMore = itemView.findViewById(R.id.tvMore);

            this.cardView = itemView.findViewById(R.id.cardView);

            // The cast fails unless the adapter was built with a BaseActivity context.
            final BaseActivity baseActivity = (BaseActivity) mContext;
            baseActivity.initLanguage(itemView);
            itemView.findViewById(R.id.cvOffer).setVisibility(View.GONE);
        }


        public void fill(final User item, int position) {

            // Placeholder rows hide the card. A category ID that matches neither marker leaves
            // loadingView and tvEmpty as the recycled row had them.
            if (item instanceof LoadingViewUser) {
                if (item.getCategoryID() == SHOW_LOADING_VIEW) {
                    loadingView.setVisibility(View.VISIBLE);
                    tvEmpty.setVisibility(View.GONE);
                } else if (item.getCategoryID() == SHOW_NOT_FOUND_EXPERT) {
                    loadingView.setVisibility(View.GONE);
                    tvEmpty.setVisibility(View.VISIBLE);
                }
                cardView.setVisibility(View.GONE);
            } else {
                tvEmpty.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                cardView.setVisibility(View.VISIBLE);
            }

            // The binding steps below run for placeholders too, even though their card is hidden.
            tvExpertFullName.setText(item.getFullName());

            expertUuid = item.getUuid();

            final String formattedExpertPrice = ViewManager.getInstance().getFormattedExpertPrice(mLanguage, item);

            tvPrice.setText(formattedExpertPrice);

            tvExpertShortBio.setText(item.getShortBio());

            // The old price appears only when it is non-zero. The strike-through flag is OR-ed
            // into the existing paint flags, so binding the row again keeps it set without
            // clearing other flags.
            if (item.getOldPrice() != 0) {
                tvOldPrice.setText(String.format(mLanguage.getText("format_oldprice"), item.getOldPrice()));
                tvOldPrice.setPaintFlags(tvOldPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                tvOldPrice.setTextColor(Color.RED);
                layoutOldPrice.setVisibility(View.VISIBLE);

            } else {
                layoutOldPrice.setVisibility(View.GONE);
            }

            // Called on every bind, so a recycled row never keeps the previous item's reply-rate
            // text.
            setReplyRate(item, tvReplyRate);

            m_init_imgExpertPhoto(item);

            setCallButtonByState(item, btnExpertCall);
            // Listeners are set again on each bind so that they capture this item and not the one
            // the recycled row showed earlier.
            btnExpertCall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onSelectCall(item);
                    }
                }
            });


            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelectUser(item, imgExpertPhoto, tvExpertFullName);
                }
            });


            layoutRoot.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {

                    new ReportExpertDialog((BaseActivity) mContext, item).show();
                    // Returning true consumes the long press, so releasing the finger does not
                    // also fire the row's click listener.
                    return true;
                }
            });


            // Tagging tvMore lets its click handler read the user of the latest bind through the
            // view itself.
            tvMore.setTag(item);
            tvMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_showPopupMenu(view, (User) view.getTag());
                }
            });

            m_fill_expertState(item);
        }


        /**
         * Maps the controller's state value to a call-button color. A value other than 0, 1, 2 or
         * 4 leaves the color from the row's previous bind.
         */
        private void setCallButtonByState(User expert, CircleButton btnExpertCall) {
            final int expertState = mExpertWorkingTimeController.getStateOfExpert(expert);
            switch (expertState) {
                case 0:
                    btnExpertCall.setColor(mContext.getResources().getColor(R.color.button_call_new));
                    break;

                case 1:
                    btnExpertCall.setColor(mContext.getResources().getColor(R.color.offlineState));
                    break;
                case 2:
                    btnExpertCall.setColor(mContext.getResources().getColor(R.color.busyState));
                    break;
                case 4:
                    btnExpertCall.setColor(mContext.getResources().getColor(R.color.offDayState));
                    break;
            }
        }


        /**
         * Rounds the reply rate down to a multiple of ten for the shared format, so 57 shows as 50
         * and 10 shows as 10. Below 10 the view is hidden, exactly 100 uses its own text, and a
         * value above 100 keeps whatever text the row had before, while staying visible.
         */
        private void setReplyRate(User item, TextView tvReplyRate) {

            final int replyRate = item.getReplyRate();
            // Visibility is reset first because the recycled row may have been hidden for a low
            // rate.
            tvReplyRate.setVisibility(View.VISIBLE);

            if (replyRate < 10) {
                tvReplyRate.setVisibility(View.GONE);
            } else if (replyRate >= 10 && replyRate < 20) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 10));
            } else if (replyRate >= 20 && replyRate < 30) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 20));
            } else if (replyRate >= 30 && replyRate < 40) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 30));
            } else if (replyRate >= 40 && replyRate < 50) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 40));
            } else if (replyRate >= 50 && replyRate < 60) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 50));
            } else if (replyRate >= 60 && replyRate < 70) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 60));
            } else if (replyRate >= 70 && replyRate < 80) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 70));
            } else if (replyRate >= 80 && replyRate < 90) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 80));
            } else if (replyRate >= 90 && replyRate < 100) {
                tvReplyRate.setText(String.format(mLanguage.getText("format_reply_rate_new"), 90));
            } else if (replyRate == 100) {
                tvReplyRate.setText(mLanguage.getText("format_reply_rate_new_100"));
            }
        }

        /**
         * Loads the profile image into a circular bitmap, using the default avatar both while
         * loading and on error.
         */
        private void m_init_imgExpertPhoto(final User item) {
            ImageDownloader.with(mContext)
                    .url(item.getProfileImageIDLinks())
                    .placeholder(R.drawable.ic_def_avatar_male)
                    .error(R.drawable.ic_def_avatar_male)
                    .circleBitmap()
                    .into(imgExpertPhoto)
                    .circleBitmap()
                    .start();
        }


        /**
         * Starts from bg_circle, so a state value that matches no case still gets the default
         * background instead of keeping the recycled one.
         */
        private void m_fill_expertState(final User expert) {

            int stateResColor = R.drawable.bg_circle;

            final int expertState = mExpertWorkingTimeController.getStateOfExpert(expert);

            switch (expertState) {

                case 0:
                    mContext.getResources().getColor(R.color.onlineState);
                    stateResColor = R.drawable.bg_expert_state_online;
                    break;

                case 1:
                    mContext.getResources().getColor(R.color.offlineState);
                    stateResColor = R.drawable.bg_circle;
                    break;
                case 2:
                    mContext.getResources().getColor(R.color.busyState);
                    stateResColor = R.drawable.bg_expert_state_busy;
                    break;
                case 4:
                    mContext.getResources().getColor(R.color.offDayState);
                    stateResColor = R.drawable.bg_expert_state_off_day;
                    break;

            }
            vExpertState.setBackgroundResource(stateResColor);
        }
    }

    /**
     * Marker subclass: fill and showNotFountAnyUser detect placeholder rows with instanceof and
     * read the marker from the category ID.
     */
    private class LoadingViewUser extends User {

    }


    public interface TotalSearchAdapterListener {

        /**
         * No-op implementation used as the listener's initial value, so callbacks can be invoked
         * before a real listener is set.
         */
        TotalSearchAdapterListener NONE = new TotalSearchAdapterListener() {
            @Override
            public void onSelectUser(User user, ImageView userPhoto, TextView tvExpertName) {

            }

            @Override
            public void onSelectCall(User user) {

            }
        };

        void onSelectUser(User user, ImageView userPhoto, TextView tvExpertName);

        void onSelectCall(User user);
    }

}
