/*
 * Lists call log entries for a customer by reusing ExpertCallbackAdapter's data and row binding,
 * then changing each row after the parent has filled it. getView recycles rows in the ListView
 * style, keeping each row's holder in the view tag. The subclass holder shows the remaining
 * reserve time in the call-length field, hides the callback button, and starts a CustomerStartCall
 * to the expert when the callback action runs.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.expert.call.CustomerStartCall;
import com.talmetec.teleyare.models.ExpertCallLogModel;
import com.talmetec.teleyare.models.user.User;

public class CustomerCallbackAdapter extends ExpertCallbackAdapter{


    public CustomerCallbackAdapter(Context context, User expert, ExpertCallbackAdapterListener listener) {
        super(context, expert, listener);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExpertCallLogModel item = getItem(position);
        ViewHolder viewHolder;

        // A row is inflated and tagged with its holder only when there is no view to reuse;
        // otherwise the tag gives back that row's holder, so view lookups run once per row.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_call_log, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.fill(item);

        return convertView;
    }



    protected class ViewHolder extends ExpertCallbackAdapter.ViewHolder {


        public ViewHolder(View rootView) {
            super(rootView);

        }

        @Override
        public void fill(final ExpertCallLogModel item) {
            // The parent fill runs first so the two lines below override what it set for the call
            // length and the callback button.
            super.fill(item);
            tvCallLength.setText(String.format(mLanguage.getText("remaining_time_callback"), item.getReminingReserve()));
            btnCallback.setVisibility(View.GONE);

        }


        @Override
        protected void onBtnCallback(View rootView, ExpertCallLogModel item) {
            // Sends a CustomerStartCall request for the row's expert UUID, attached to the row
            // view.
            new CustomerStartCall(mContext, rootView, item.getExpertUUID(), 0).sendRequest();

        }


    }


}
