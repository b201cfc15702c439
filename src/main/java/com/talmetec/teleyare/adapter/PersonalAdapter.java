/*
 * Shows a personal list of experts by reusing ExpertListAdapter, with a different row layout and a
 * delete button on each row. onCreateViewHolder returns the inherited header and footer holders
 * for their types and builds this class's ViewHolder for every other type, so item rows get the
 * delete button. The button reports the row's expert number to the inherited listener.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.models.user.User;

public class PersonalAdapter extends ExpertListAdapter {

    public PersonalAdapter(ViewGroup parent, Context context) {
        super(parent, context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == ITEM_TYPE_HEADER) {
            holder = mHeaderViewHolder;
        } else if (viewType == ITEM_TYPE_FOOTER) {
            holder = mFooterViewHolder;
        } else {
            // getItemView is the override below, so rows use the personal expert layout.
            View view = LayoutInflater.from(mContext).inflate(getItemView(), parent, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }



    @Override
    public int getItemView() {
        return R.layout.item_personal_expert_list;
    }



    public class ViewHolder extends ExpertListAdapter.ViewHolder {

        public FloatingActionButton btnDeleteExpert;

        public ViewHolder(View rootView) {
            super(rootView);
            btnDeleteExpert = (FloatingActionButton) rootView.findViewById(R.id.btnDeleteExpert);

        }

        @Override
        public void fill(final User item, int position) {
            // The inherited fill binds the common expert fields first; only the delete handler is
            // added here.
            super.fill(item, position);

            btnDeleteExpert.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked on each click, so clicks before one is set do
                    // nothing.
                    if (mListener != null)
                        mListener.onDeleteExpertClick(item.getExpertNumber());
                }
            });
        }

    }


}
