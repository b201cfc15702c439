/*
 * Shows a list of CouponModel entries, such as those GetUserLastCoupons returns, as rows in a
 * RecyclerView. Each row is inflated from item_coupon_list. It is filled with a title, a localized
 * line built from the coupon's language key and gift amount, and a date that may be empty.
 */
package com.talmetec.teleyare.classes.user.info;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.language.Language;

import java.util.ArrayList;
import java.util.Locale;

public class LastCouponsAdapter extends RecyclerView.Adapter<LastCouponsAdapter.CouponHolder> {

    private Context mContext;
    /**
     * Keeps the caller's list itself, not a copy, so later changes show only after the adapter is
     * notified.
     */
    private ArrayList<CouponModel> mCoupons;
    private Language mLanguage;

    public LastCouponsAdapter(ArrayList<CouponModel> coupons, Context context) {
        mContext = context;
        mCoupons = coupons;
        // Fetched once and reused for every row's text lookup.
        mLanguage = Language.getInstance(context);
    }

    @Override
    public CouponHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_coupon_list, parent, false);

        return new CouponHolder(v);
    }

    @Override
    public void onBindViewHolder(CouponHolder holder, int position) {
        CouponModel model = mCoupons.get(position);

        holder.tvTitle.setText(model.getTitle());
        // The text found for the coupon's language key is used as a format pattern, and the gift
        // amount fills its placeholder using the device's default locale.
        holder.tvContent.setText(String.format(Locale.getDefault(), mLanguage.getText(model.getLangKey())
                , model.getGiftAmount()));
        // Rows are recycled, so a null date must clear the field; otherwise a previous coupon's
        // date would stay visible.
        if (model.getDate() != null)
            holder.tvDate.setText(model.getDate());
        else
            holder.tvDate.setText("");

    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size.
        return mCoupons.size();
    }

    class CouponHolder extends RecyclerView.ViewHolder {
        public TextView tvTitle;
        public ViewGroup layoutRoot;
        public TextView tvContent;
        public TextView tvDate;
        public ImageView imgUserPhoto;

        public CouponHolder(View itemView) {
            super(itemView);

            tvContent = (TextView) itemView.findViewById(R.id.tvContent);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }
    }
}
