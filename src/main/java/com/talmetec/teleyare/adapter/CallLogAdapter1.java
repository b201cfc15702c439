/*
 * Fills a list widget with CustomerCallLogModel rows in the same item_call_log layout, reusing one
 * ViewHolder per row through the view tag. Each bind sets the name, cost, avatar and a row click
 * that goes to an AdapterListener1. The date, call-type icon and callback views are never written,
 * so they keep their layout state.
 */
package com.talmetec.teleyare.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.expert.callLogs.CustomerCallLogModel;
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.models.CallLogModel;

import java.util.ArrayList;
import java.util.HashMap;

public class CallLogAdapter1 extends android.widget.BaseAdapter {

    protected HashMap<CallLogModel, Boolean> mCallingBackMap = new HashMap<>();
    /**
     * Starts as the no-op NONE, so row taps do nothing until setOnAdapterListener1 is called.
     */
    protected AdapterListener1 mListener = AdapterListener1.NONE;
    protected ArrayList<CustomerCallLogModel> mItems = new ArrayList<>();
    protected Context mContext;
    protected Language mLanguage;
    protected CacheControllerCompat mCacheControllerCompat;
    protected ExpertWorkingTimeController mExpertWorkingTimeController;

    public CallLogAdapter1(Context context) {
        mContext = context;
        mLanguage = Language.getInstance(context);
        mCacheControllerCompat = CacheControllerCompat.getInstance(mContext);
        mExpertWorkingTimeController = new ExpertWorkingTimeController();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CustomerCallLogModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, not anything taken from the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CustomerCallLogModel item = getItem(position);
        ViewHolder holder;

        // Inflates only when no recycled view is passed in; otherwise it reuses the holder stored
        // in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_call_log, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.fill(item);

        return convertView;
    }

    public void setOnAdapterListener1(AdapterListener1 listener) {
        mListener = listener;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * This does not call notifyDataSetChanged, so new items appear only after that is called.
     */
    public void addAll( ArrayList<CustomerCallLogModel> callLogList) {
        mItems.addAll(callLogList);
    }

    public interface AdapterListener1 {
        void onItemClick(View v, CustomerCallLogModel callLog);

        /**
         * No-op default. This listener has only a row-tap callback; avatar taps are not reported.
         */
        AdapterListener1 NONE = new AdapterListener1() {
            @Override
            public void onItemClick(View v, CustomerCallLogModel callLog) {

            }
        };
    }

    protected class ViewHolder {
        public TextView tvExpertFullName;
        public TextView tvDate;
        public ImageView imgExpertPhoto;
        public ImageView imgCallType;
        public ViewGroup layoutRoot;
        public TextView tvCallLength;
        public TextView tvCallCost;
        public View lyCallback;
        private CustomerCallLogModel mCallLogModel;

        public ViewHolder(View rootView) {
            tvExpertFullName = (TextView) rootView.findViewById(R.id.tvExpertFullName);
            tvDate = (TextView) rootView.findViewById(R.id.tvDate);
            imgExpertPhoto = (ImageView) rootView.findViewById(R.id.imgUserPhoto);
            imgCallType = (ImageView) rootView.findViewById(R.id.imgCallType);
            layoutRoot = (ViewGroup) rootView.findViewById(R.id.layoutRoot);
            tvCallLength = (TextView) rootView.findViewById(R.id.tvCallLength);
            tvCallCost = (TextView) rootView.findViewById(R.id.tvCallCost);
            lyCallback = rootView.findViewById(R.id.lyCallback);

            imgExpertPhoto.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        /**
         * Compared with CallLogAdapter, there is no date step and no call-type handling.
         */
        public void fill(CustomerCallLogModel item) {
            tvExpertFullName.setText(item.getName());
            m_fill_tvCost(item);
            m_fill_tvCallDuration(item);
            m_fill_imgExpertPhoto(item);
            m_fill_rootLayout(item);
        }

        protected void m_fill_rootLayout(final CustomerCallLogModel item) {
            mCallLogModel = item;

            // mListener is read at tap time without a null check, which is why it starts as NONE
            // rather than null.
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, item);
                }
            });
        }

        @SuppressLint("SetTextI18n")
        protected void m_fill_tvCost(CustomerCallLogModel item) {
            tvCallCost.setVisibility(View.VISIBLE);

            if (item.getCost() != 0) {
                tvCallCost.setText(String.format(mLanguage.getText("format_caption_prise"), item.getCost()));
            } else {
                tvCallCost.setText(mLanguage.getText("without_cost"));
            }

        }


        protected void m_fill_imgExpertPhoto(CustomerCallLogModel item) {

            // Same loader settings as CallLogAdapter except circleBitmap, so the avatar is not
            // cropped to a circle.
            ImageDownloader.with(mContext)
                    .url(item.getProfileImageIDLinks())
                    .placeholder(R.drawable.ic_def_avatar_male)
                    .error(R.drawable.ic_def_avatar_male)
                    .into(imgExpertPhoto)
                    .start();
        }

        protected void m_fill_tvCallDuration(CustomerCallLogModel item) {
            int lSec = item.getDuration().equals("") ? 0 : Integer.parseInt(item.getDuration());
            int lMin = lSec / 60;
            lSec = lSec % 60;
        }
    }
}
