/*
 * Groups working-time models into seven buckets by their day-of-week value and shows one list row
 * per bucket, so the row count is always seven whatever the data holds. addAll and setItems fill
 * the buckets and refresh the list. getView reuses one holder per row view, which writes the
 * translated weekday name, one EditDeleteView per time range, an empty-state label and the pie
 * chart. The add button on each row and the edit and delete controls on each range call back into
 * the adapter's onAddClick, onEditClick and onDeleteClick.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.views.EditDeleteView;
import com.talmetec.teleyare.views.PieChartView;

import java.util.ArrayList;
import java.util.List;

public class ExpertWorkingTimesAdapter extends android.widget.BaseAdapter {
    private final String[] mWeekdays;
    private Language mLanguage;
    private Context mContext;
    /**
     * Index i holds the models whose getDayOfWeek() is i; a raw array is used because Java cannot
     * create an array of a generic type directly.
     */
    private ArrayList<ExpertWorkingTimeModel>[] mItems;

    public ExpertWorkingTimesAdapter(Context context)
    {
        this(context, null);
    }

    public ExpertWorkingTimesAdapter(Context context, List<ExpertWorkingTimeModel> models) {
        // Every bucket is created before addAll runs, so a day with no models has an empty list
        // rather than null.
        mItems = new ArrayList[7];
        for ( int i = 0; i < 7; i++)
            mItems[i] = new ArrayList<>();

        addAll(models);
        mContext = context;
        mLanguage = Language.getInstance(context);
        // getView indexes this array by row position 0 to 6, so the resource must hold at least
        // seven names.
        mWeekdays = context.getResources().getStringArray(R.array.weekdayNames);
    }


    @Override
    public int getCount() {
        // Always 7, the bucket count, even when no models are loaded.
        return mItems.length;
    }

    @Override
    public ExpertWorkingTimeModel getItem(int position) {
        // Returns only the first model of that day, or null when the day is empty; with two ranges
        // on day 2, getItem(2) gives the one added first.
        return mItems[position].isEmpty() ? null : mItems[position].get(0);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        List<ExpertWorkingTimeModel> item = mItems[position];

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_expert_working_time, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.fill(item, position);
        return convertView;
    }

    public void addAll(List<ExpertWorkingTimeModel> models) {
        if (models == null)
            models = new ArrayList<ExpertWorkingTimeModel>();

        for (ExpertWorkingTimeModel m : models)
            mItems[m.getDayOfWeek()].add(m);

        notifyDataSetChanged();
    }

    public void setItems(List<ExpertWorkingTimeModel> models) {
        if (models == null)
            models = new ArrayList<ExpertWorkingTimeModel>();

        // Clearing every bucket first makes setItems a full replacement, unlike addAll, which
        // appends.
        for (ArrayList<ExpertWorkingTimeModel> dayOfWeek : mItems) {
            dayOfWeek.clear();
        }

        for (ExpertWorkingTimeModel m : models)
            mItems[m.getDayOfWeek()].add(m);

        notifyDataSetChanged();
    }

    public void onAddClick(int position) {

    }

    public void onEditClick(ExpertWorkingTimeModel model) {

    }

    public void onDeleteClick(ExpertWorkingTimeModel model) {
    }

    private class ViewHolder {
        private View btnAdd;
        public TextView tvWeekdayName;
        private LinearLayout lyExpertWorkingTimes;
        private View tvNoWorkingTime;
        public PieChartView pieChartView;

        /**
         * The adapter's context must be a BaseActivity, since this constructor casts it to call
         * initLanguage on the inflated row.
         */
        public ViewHolder(View view) {
            ((BaseActivity) mContext).initLanguage(view);

            lyExpertWorkingTimes = (LinearLayout) view.findViewById(R.id.lyExpertWorkingTimes);
            tvNoWorkingTime = view.findViewById(R.id.tvNoWorkingTime);
            tvWeekdayName = (TextView) view.findViewById(R.id.tvWeekdayName);
            pieChartView = (PieChartView) view.findViewById(R.id.pieChartView);

            m_init_btnAdd(view);
        }


        /**
         * Updated on every fill, so the add listener created once per row view reports the weekday
         * that the recycled view currently shows.
         */
        private int mCurrentPosition;

        private void m_init_btnAdd(View view) {
            btnAdd = view.findViewById(R.id.btnAdd);
            btnAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onAddClick(mCurrentPosition);
                }
            });
        }

        public void fill(List<ExpertWorkingTimeModel> items, int position) {
            this.mCurrentPosition = position;
            tvWeekdayName.setText(mLanguage.getText(mWeekdays[position]));

            m_fill_tvWorkingTimes(items);

            tvNoWorkingTime.setVisibility(items.size() > 0 ? View.GONE : View.VISIBLE);
            // Cleared before refilling so a recycled row's chart does not keep the previous day's
            // ranges.
            pieChartView.clearItems();
            pieChartView.addAllCalendarModel(items);
        }

        private void m_fill_tvWorkingTimes(List<ExpertWorkingTimeModel> items) {
            // Removing old children first stops a recycled row from stacking ranges from days it
            // showed earlier.
            lyExpertWorkingTimes.removeAllViews();
            for (final ExpertWorkingTimeModel m : items) {
                final EditDeleteView editDeleteView = new EditDeleteView(mContext);
                editDeleteView.setTag(m);

                // The translated format receives fromHour, fromMin, toHour and toMin in that
                // order.
                String workingTime = String.format(mLanguage.getText(mContext.getString(R.string.format_from_time_to_time)),
                        m.getFromHour(),
                        m.getFromMin(), m.getToHour(), m.getToMin());

                editDeleteView.setText(workingTime);
                editDeleteView.setOnEditDeleteViewListener(new EditDeleteView.EditDeleteViewListener() {
                    @Override
                    public void onEditClick() {
                        ExpertWorkingTimeModel m = (ExpertWorkingTimeModel) editDeleteView.getTag();
                        ExpertWorkingTimesAdapter.this.onEditClick(m);
                    }

                    @Override
                    public void onDeleteClick() {
                        ExpertWorkingTimeModel m = (ExpertWorkingTimeModel) editDeleteView.getTag();
                        ExpertWorkingTimesAdapter.this.onDeleteClick(m);
                    }
                });
                lyExpertWorkingTimes.addView(editDeleteView);
            }
        }
    }
}
