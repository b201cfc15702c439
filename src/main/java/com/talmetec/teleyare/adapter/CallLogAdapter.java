/*
 * Fills a list widget with call log rows built from the item_call_log layout. getView reuses each
 * row's ViewHolder through the view tag. ViewHolder.fill writes the name, cost, date, duration and
 * avatar, and then applies the ExpertCallLogModel call type last. That last step overrides the
 * duration text and cost for missed and callback calls. Row and avatar taps go to an
 * AdapterListener, items arrive through addAll, and clear empties the list.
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
import com.talmetec.teleyare.helper.ImageDownloader;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.ExpertCallLogModel;
import com.talmetec.teleyare.views.ViewManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallLogAdapter extends android.widget.BaseAdapter {

    protected HashMap<CallLogModel, Boolean> mCallingBackMap = new HashMap<>();
    /**
     * Starts as the no-op NONE, so taps made before setOnAdapterListener is called do nothing.
     */
    protected AdapterListener mListener = AdapterListener.NONE;
    protected ArrayList<CallLogModel> mItems = new ArrayList<>();
    protected Context mContext;
    protected Language mLanguage;
    protected CacheControllerCompat mCacheControllerCompat;
    protected ExpertWorkingTimeController mExpertWorkingTimeController;

    public CallLogAdapter(Context context) {
        mContext = context;
        mLanguage = Language.getInstance(context);
        mCacheControllerCompat = CacheControllerCompat.getInstance(context);
        mExpertWorkingTimeController = new ExpertWorkingTimeController();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CallLogModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an id names a slot, not a particular call record,
        // across clear and addAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CallLogModel item = getItem(position);
        ViewHolder holder;

        // A row is inflated only when no recycled view is passed in. The holder kept in the tag
        // saves repeating the findViewById lookups when a row is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_call_log, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // fill runs on every call because a reused row still shows the previous item's data.
        holder.fill(item);

        return convertView;
    }

    public void setOnAdapterListener(AdapterListener listener) {
        mListener = listener;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Unlike clear, this does not call notifyDataSetChanged, so the list shows the new items only
     * after that is called.
     */
    public void addAll(List<? extends CallLogModel> callLogList) {
        mItems.addAll(callLogList);
    }

    public interface AdapterListener {
        void onItemClick(View v, CallLogModel callLog);

        void onAvatarClick(View v, CallLogModel userModel);

        AdapterListener NONE = new AdapterListener() {
            @Override
            public void onItemClick(View v, CallLogModel callLog) {

            }

            @Override
            public void onAvatarClick(View v, CallLogModel callLog) {

            }
        };
    }

    /**
     * One instance per inflated row, rebound to a new item each time getView reuses that row.
     */
    protected class ViewHolder {
        public TextView tvExpertFullName;
        public TextView tvDate;
        public ImageView imgExpertPhoto;
        public ImageView imgCallType;
        public ViewGroup layoutRoot;
        public TextView tvCallLength;
        public TextView tvCallCost;
        public View lyCallback;
        private CallLogModel mCallLogModel;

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
         * Order matters here. m_fill_rootLayout runs after m_fill_tvCost and
         * m_fill_tvCallDuration. For missed and callback calls, its call-type label replaces the
         * duration text, and its GONE replaces the VISIBLE that the cost step set.
         */
        public void fill(CallLogModel item) {
            tvExpertFullName.setText(item.getFullName());
            m_fill_tvCost(item);
            m_fill_tvDate(item);
            m_fill_tvCallDuration(item);
            m_fill_imgExpertPhoto(item);
            m_fill_rootLayout(item);
        }

        protected void m_fill_rootLayout(final CallLogModel item) {
            mCallLogModel = item;

            // показать иконку тип звонка
            if (item instanceof ExpertCallLogModel) {
                ExpertCallLogModel callLogModel = (ExpertCallLogModel) item;

                switch (callLogModel.getCallType()) {
                    case ExpertCallLogModel.CALL_TYPE_NO_ANSWER:
                    case ExpertCallLogModel.CALL_TYPE_BUSY:
                        imgCallType.setVisibility(View.VISIBLE);
                        imgCallType.setImageResource(R.mipmap.ic_missed_call);
                        tvCallLength.setText(mLanguage.getText("missed_call"));
                        tvCallCost.setVisibility(View.GONE);
                        break;
                    case ExpertCallLogModel.CALL_TYPE_CALLBACK:
                        imgCallType.setVisibility(View.VISIBLE);
                        imgCallType.setImageResource(R.mipmap.ic_callback);
                        tvCallLength.setText(mLanguage.getText("callback"));
                        tvCallCost.setVisibility(View.GONE);
                        break;
                    // Call types other than no-answer, busy and callback hide the icon and keep
                    // the cost visible.
                    default:
                        imgCallType.setVisibility(View.GONE);
                        tvCallCost.setVisibility(View.VISIBLE);
                }

                // для callback показывам кнопку перезвонить
                lyCallback.setVisibility(callLogModel.getCallType() == ExpertCallLogModel.CALL_TYPE_CALLBACK ? View.VISIBLE : View.GONE);
            }

            // Items that are not ExpertCallLogModel skip the call-type block entirely, but both
            // click handlers below are set for every item. mListener is read at tap time, so a
            // listener set later also applies to rows already bound.
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onItemClick(v, item);
                }
            });

            imgExpertPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked at tap time, so a listener set to null makes avatar taps do nothing.
                    if (mListener != null) {
                        mListener.onAvatarClick(v, item);
                    }
                }
            });
        }

        @SuppressLint("SetTextI18n")
        protected void m_fill_tvCost(CallLogModel item) {
            tvCallCost.setVisibility(View.VISIBLE);

            if (item.getCost() == 0) {
                if (item instanceof ExpertCallLogModel) {
                    if (((ExpertCallLogModel) item).getCallType() == ExpertCallLogModel.CALL_TYPE_CALLBACK) {
                        tvCallCost.setVisibility(View.GONE);
                    } else {
                        tvCallCost.setText(String.format(mLanguage.getText("format_d_dollar"), item.getCost()));
                    }
                } else {
                    tvCallCost.setText(mLanguage.getText("without_cost"));
                }
            } else {
                try {
                    tvCallCost.setText(String.format(mLanguage.getText("format_d_dollar"), item.getCost()));
                } catch (Exception e) {
                    // Used if String.format throws, for example when the format text does not
                    // match the argument. A cost of 5 then shows " $ 5".
                    tvCallCost.setText(" $ " + item.getCost());
                    e.printStackTrace();
                }
            }

        }

        protected void m_fill_tvDate(CallLogModel item) {
            String date;

            if (item instanceof ExpertCallLogModel) {
                // Expert records carry a ready-made date string. Other records have their date
                // turned into relative text by ViewManager.
                date = ((ExpertCallLogModel) item).getsDate();
            } else {
                date = ViewManager.getInstance().getDistanceDateOfTextFull(item.getDate(), mLanguage);
            }

            tvDate.setText(date);
        }

        protected void m_fill_imgExpertPhoto(CallLogModel item) {

            // Loads the avatar cropped to a circle, showing the default male avatar while it loads
            // and if loading fails.
            ImageDownloader.with(mContext)
                    .url(item.getProfileImageIDLinks())
                    .placeholder(R.drawable.ic_def_avatar_male)
                    .error(R.drawable.ic_def_avatar_male)
                    .circleBitmap()
                    .into(imgExpertPhoto)
                    .start();
        }

        protected void m_fill_tvCallDuration(CallLogModel item) {
            // An empty duration counts as 0 seconds, while other non-numeric text makes parseInt
            // throw NumberFormatException. Example: "125" becomes 2 minutes and 5 seconds, which
            // uses format_call_length_new with 2 and 5. "120" uses the minutes-only format with 2.
            int lSec = item.getDuration().equals("") ? 0 : Integer.parseInt(item.getDuration());
            int lMin = lSec / 60;
            lSec = lSec % 60;

            // показать длительность звонка
            if (lMin == 0) {
                if (lSec == 0) {
                    // At zero duration, expert records still show the seconds format with 0, while
                    // other records show the without_call text.
                    if (item instanceof ExpertCallLogModel) {
                        tvCallLength.setText(String.format(Language.getInstance(mContext).getText("format_call_length_in_second_new"), lSec));
                    } else {
                        tvCallLength.setText(String.format(Language.getInstance(mContext).getText("without_call"), lSec));
                    }
                } else {
                    tvCallLength.setText(String.format(Language.getInstance(mContext).getText("format_call_length_in_second_new"), lSec));
                }
            } else {
                if (lSec == 0) {
                    tvCallLength.setText(String.format(Language.getInstance(mContext).getText("format_call_length_in_min_new"), lMin));
                } else {
                    tvCallLength.setText(String.format(Language.getInstance(mContext).getText("format_call_length_new"), lMin, lSec));
                }
            }
        }
    }
}
