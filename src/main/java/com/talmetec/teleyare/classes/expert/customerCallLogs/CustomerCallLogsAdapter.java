/*
 * Shows call-log notes in a RecyclerView, one row per entry, with the note text and its date. The
 * adapter works on the list it was given, so clear() and addAll() change that list and then
 * refresh the rows.
 */
package com.talmetec.teleyare.classes.expert.customerCallLogs;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.language.Language;

import java.util.ArrayList;

public class CustomerCallLogsAdapter extends RecyclerView.Adapter<CustomerCallLogsAdapter.CallLogsHolder> {

    private Context mContext;
    /**
     * This is the caller's own list, not a copy, so clear() and addAll() also change the list the
     * caller passed in.
     */
    private ArrayList<CustomerCallLogsModel> logs;
    private Language mLanguage;
    private Listener mListener;

    public void setmListener(Listener mListener) {
        this.mListener = mListener;
    }

    public CustomerCallLogsAdapter(ArrayList<CustomerCallLogsModel> callLogs, Context context) {
        mContext = context;
        logs = callLogs;
        mLanguage = Language.getInstance(context);
    }

    @Override
    public CallLogsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row its layout params from the
        // RecyclerView and leaves attaching to it.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_customer_call_logs, parent, false);
        return new CallLogsHolder(v);
    }

    public void clear() {
        logs.clear();
        notifyDataSetChanged();
    }

    public void addAll(ArrayList<CustomerCallLogsModel> mCallLogs) {
        logs.addAll(mCallLogs);
        // The items are added at once, but notifyDataSetChanged only runs when this posted
        // Runnable runs, whereas clear() notifies straight away.
        G.HANDLER.post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onBindViewHolder(CallLogsHolder holder, int position) {
        // position runs from 0 to getItemCount() - 1 and indexes logs directly.
        CustomerCallLogsModel model = logs.get(position);
        holder.edNote.setText(model.getNote());
        holder.tvDate.setText(model.getjDate());
    }

    @Override
    public int getItemCount() {
        return logs.size();
    }

    public interface Listener {
        public void onFinishPostNote();
    }

    class CallLogsHolder extends RecyclerView.ViewHolder {
        public TextView edNote;
        public TextView tvDate;

        public CallLogsHolder(View itemView) {
            super(itemView);
            // The note field comes from the view with id edtNote, cast to TextView.
            edNote = (TextView) itemView.findViewById(R.id.edtNote);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
        }
    }

}
