/*
 * Supplies the labels of a horizontal picker to a RecyclerView: onCreateViewHolder builds a
 * padded, centred TextView in code, onBindViewHolder sets its label and click handler, and a tap
 * asks the RecyclerView passed in to smooth-scroll to that row.
 */
package com.talmetec.teleyare.smart.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The horizontal number picker (age): one TextView per label. Tapping a label scrolls it to the
 * centre, where the picker's layout manager reads it.
 */
public class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.ViewHolder> {
    private final Context mContext;
    private final ArrayList<String> mItems;
    private final RecyclerView mRecyclerView;

    public PickerAdapter(Context context, ArrayList<String> items, RecyclerView recyclerView) {
        mContext = context;
        mItems = items;
        mRecyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(mContext);
        // 12 dp converted to pixels, e.g. a density of 2.0 gives 24 px on each side.
        int padding = (int) (12 * mContext.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setGravity(Gravity.CENTER);
        // With no unit given the size is in sp, so it follows the user's font scale.
        textView.setTextSize(18);
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        ((TextView) holder.itemView).setText(mItems.get(position));
        // The listener is set again on every bind because holders are reused for other rows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at tap time rather than the bound one, so it stays correct
                // after items move.
                mRecyclerView.smoothScrollToPosition(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
