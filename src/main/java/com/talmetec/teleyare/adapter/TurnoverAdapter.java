/*
 * Shows account transactions as flip cards. Each row has a front layout and a back layout, and a
 * tap runs a 200 ms 3D rotation that swaps which one is visible. Every bind resets the row to the
 * front side, shows the amount as an absolute value with an increase or decrease icon chosen by
 * its sign, and fills the description from a Language format key. The context must be a
 * BaseActivity, because new rows are cast to it for language setup.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.classes.expert.transaction.TransactionModel;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.views.ViewManager;
import com.talmetec.teleyare.views.animations.OnSwitchAnimationListener;
import com.talmetec.teleyare.views.animations.Switch3DRotateAnimation;

import java.util.ArrayList;

public class TurnoverAdapter extends android.widget.BaseAdapter {

    private final ArrayList<TransactionModel> mItems;
    private final Context mContext;

    private Language mLanguage;

    public TurnoverAdapter(Context context) {
        this(context, null);
    }

    /**
     * A non-null list becomes the backing list itself, so changes the caller makes to it later
     * appear once notifyDataSetChanged runs. A null list gives an empty list.
     */
    public TurnoverAdapter(Context context, ArrayList<TransactionModel> transactionModels) {
        mItems = transactionModels == null ? new ArrayList<TransactionModel>() : transactionModels;
        mContext = context;
        mLanguage = Language.getInstance(context);
    }


    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public TransactionModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TransactionModel item = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_turnover, parent, false);
            // Language texts are applied only when a row is inflated; recycled rows already carry
            // them.
            final BaseActivity baseActivity = (BaseActivity) mContext;
            baseActivity.initLanguage((ViewGroup) convertView);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.fill(item, position);

        return convertView;
    }

    public void setItems(ArrayList<TransactionModel> transactionModels) {

        // The copy is taken before clearing, because transactionModels may be mItems itself, and
        // clearing first would empty the source. A null argument leaves the adapter empty.
        final ArrayList<TransactionModel> newItems = transactionModels == null ? null : new ArrayList<TransactionModel>(transactionModels);
        mItems.clear();
        if (newItems != null)
            mItems.addAll(newItems);
        notifyDataSetChanged();
    }


    private class ViewHolder {

        public TextView tvTransactionAmount;
        public TextView tvTransactionDate;
        public TextView tvTransactionDescription;
        public TextView tvTraceCode;
        public ImageView imgIncreaseDecrease;
        public ViewGroup lyRoot;
        public ViewGroup lyMain;
        public ViewGroup lyBehind;


        public ViewHolder(View itemView) {

            this.tvTransactionAmount = (TextView) itemView.findViewById(R.id.tvTransactionAmount);
            this.tvTransactionDate = (TextView) itemView.findViewById(R.id.tvTransactionDate);
            this.tvTransactionDescription = (TextView) itemView.findViewById(R.id.tvTransactionDescription);
            this.tvTraceCode = (TextView) itemView.findViewById(R.id.tvTraceCode);
            this.imgIncreaseDecrease = (ImageView) itemView.findViewById(R.id.imgIncreaseDecrease);
            this.lyRoot = (ViewGroup) itemView.findViewById(R.id.lyRoot);
            this.lyMain = (ViewGroup) itemView.findViewById(R.id.lyMain);
            this.lyBehind = (ViewGroup) itemView.findViewById(R.id.lyBehind);

        }

        public void fill(final TransactionModel item, int position) {

            // A recycled row may have been flipped, so each bind shows the front again.
            lyMain.setVisibility(View.VISIBLE);
            lyBehind.setVisibility(View.INVISIBLE);

            tvTransactionDate.setText(ViewManager.getInstance().getDistanceDateOfTextFull(item.getTransactionDate(), mLanguage));
            // The "%d" pattern only accepts an integral trace code, otherwise String.format
            // throws.
            tvTraceCode.setText(String.format("%d", item.getTrace_code()));

            m_fill_transactionAmountUI(item);

            m_fill_transactionTypeUI(item);

            tvTransactionDescription.setText(tvTransactionDescription.getText().toString());

            m_fill_layRootBackgroundUUI(item, position);

            lyRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View rootView) {

                    final long DURATION = 200;
                    // The animation calls onSwitch, and the listener swaps the front and back
                    // layouts by reading lyMain's current visibility. Two taps therefore return
                    // the row to the front.
                    new Switch3DRotateAnimation(rootView, DURATION, new OnSwitchAnimationListener() {
                        @Override
                        public void onSwitch(View view) {
                            if (lyMain.getVisibility() == View.VISIBLE) {
                                lyMain.setVisibility(View.INVISIBLE);
                                lyBehind.setVisibility(View.VISIBLE);
                            } else {
                                lyMain.setVisibility(View.VISIBLE);
                                lyBehind.setVisibility(View.INVISIBLE);
                            }

                        }
                    }).start();
                }
            });
        }


        private void m_fill_layRootBackgroundUUI(TransactionModel item, int position) {

            if (position % 2 == 0) {
            }
        }

        private void m_fill_transactionAmountUI(final TransactionModel item) {
            // Negative amounts are shown without a sign and with the decrease icon. For example,
            // -25 shows as 25 with ic_decrease, while 0 and positive values get ic_increase.
            if (item.getTransactionAmount() < 0) {

                tvTransactionAmount.setText(String.format(mLanguage.getText("format_d_dollar"), item.getTransactionAmount() * -1));
                imgIncreaseDecrease.setImageResource(R.drawable.ic_decrease);
            } else {

                tvTransactionAmount.setText(String.format(mLanguage.getText("format_d_dollar"), item.getTransactionAmount()));
                imgIncreaseDecrease.setImageResource(R.drawable.ic_increase);
            }
        }

        private void m_fill_transactionTypeUI(final TransactionModel item) {

            // The description string is used as a Language key whose text is a format for the
            // amount. For a negative amount the text is formatted again with the absolute value,
            // so -25 renders as 25.
            tvTransactionDescription.setText(String.format(mLanguage.getText(item.getTransactionDescription()), item.getTransactionAmount()));

            if (item.getTransactionAmount() < 0) {
                tvTransactionDescription.setText(String.format(mLanguage.getText(item.getTransactionDescription()), item.getTransactionAmount() * -1));

            }

        }

    }

}
