/*
 * Lists a user's notification options and lets each one be cancelled from its row. Binding fills
 * the title, period, type and category or question text, and picks either the cancel layout or the
 * loading layout from mPending. requestCancel adds the option id to mPending and sends the cancel
 * request. Each of its three callbacks calls finishCancel, which removes the id again and restores
 * the row only if the holder's boundId still matches. The Listener is told only after a successful
 * cancel.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.CancelCurrentNotification;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.NotifyOptionModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class NotifyOptionListAdapter extends RecyclerView.Adapter<NotifyOptionListAdapter.NotifyHolder> {

    private Context mContext;
    private ArrayList<NotifyOptionModel> mSubModel;
    private Listener listener;
    private Language mLanguage;
    /**
     * Ids of options whose cancel request is still in flight; a row rebound while its id is here
     * shows loading again instead of the cancel button.
     */
    private final Set<Integer> mPending = new HashSet<>();

    public void setListener(Listener listener) {
        this.listener = listener;
    }


    public NotifyOptionListAdapter(ArrayList<NotifyOptionModel> model, Context context) {
        mContext = context;
        mSubModel = model;
        mLanguage = Language.getInstance(mContext);
    }


    @Override
    public NotifyHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.item_notify_option_list, parent, false);

        return new NotifyHolder(v);
    }

    public void clear() {
        mSubModel.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final NotifyHolder holder, int position) {
        final NotifyOptionModel model = mSubModel.get(position);
        // getSubject must not be null, because equals is called on it; both "question" and
        // "answer" share one translated title.
        if (model.getSubject().equals("question") || model.getSubject().equals("answer"))
            holder.tvTitle.setText(mLanguage.getText("questions_and_answers"));
        else
            holder.tvTitle.setText(model.getSubject());
        // The period and type values are used as language keys rather than shown raw.
        holder.tvPeriod.setText(mLanguage.getText(model.getPeriod()));

        // A category label wins whenever catTitle is set or the subject is "question"; otherwise
        // the question text is shown; if neither exists, both fields are cleared so a recycled row
        // drops its old text.
        if (model.getCatTitle() != null || model.getSubject().equals("question")) {
            holder.tvCatName.setText("\u062f\u0633\u062a\u0647 \u0628\u0646\u062f\u06cc:");
            holder.tvCategory.setText(model.getCatTitle());
        } else {
            if (model.getQuestion() != null) {
                holder.tvCatName.setText("\u0633\u0648\u0627\u0644:");
                holder.tvCategory.setText(model.getQuestion());
            } else {
                holder.tvCatName.setText("");
                holder.tvCategory.setText("");
            }
        }

        holder.tvType.setText(mLanguage.getText(model.getNotificationType()));

        // Loading and cancel are always shown opposite each other, matching the pending state for
        // this id.
        boolean pending = mPending.contains(model.getId());
        holder.lyLoading.setVisibility(pending ? View.VISIBLE : View.GONE);
        holder.lyCancel.setVisibility(pending ? View.GONE : View.VISIBLE);
        // Records which option this holder shows now, so finishCancel can tell whether a late
        // response still belongs to it.
        holder.boundId = model.getId();

        holder.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCancel(holder, model.getId());
            }
        });
    }



    /**
     * The cancel button is hidden while loading shows, so one row can't send the request twice at
     * once. Every callback swaps them back if the holder still shows that option.
     */
    private void requestCancel(final NotifyHolder holder, final int id) {
        mPending.add(id);
        holder.lyLoading.setVisibility(View.VISIBLE);
        holder.lyCancel.setVisibility(View.GONE);

        // The three callbacks each end in finishCancel, so the id leaves mPending on success,
        // failure or a server error.
        new CancelCurrentNotification(mContext).sendRequest(id, 0, new CancelCurrentNotification.Listener() {
            @Override
            public void onCenceled() {
                if (mContext != null) {
                    Toast.makeText(mContext, mLanguage.getText("success_cancceled_current_notify"), Toast.LENGTH_SHORT).show();
                }
                finishCancel(holder, id);
                if (listener != null)
                    listener.onSuccessCancel();

            }

            @Override
            public void onFail(Throwable e) {
                if (mContext != null) {
                    Toast.makeText(mContext, mLanguage.getText("connection_error_in_receiving_data"), Toast.LENGTH_SHORT).show();
                }
                finishCancel(holder, id);
            }

            @Override
            public void onError(String val) {
                if (mContext != null) {
                    // The server's value is used as a language key for the message.
                    Toast.makeText(mContext, mLanguage.getText(val), Toast.LENGTH_SHORT).show();
                }
                finishCancel(holder, id);
            }


        });
    }


    @Override
    public int getItemCount() {
        return mSubModel.size();
    }

    private void finishCancel(NotifyHolder holder, int id) {
        mPending.remove(id);
        // boundId is compared as an Integer, and a holder not yet bound (null) never matches. If
        // the holder showed option 7 and was rebound to option 9 before the reply, the reply for 7
        // clears 7 from mPending but leaves the row for 9 untouched.
        if (Integer.valueOf(id).equals(holder.boundId)) {
            holder.lyLoading.setVisibility(View.GONE);
            holder.lyCancel.setVisibility(View.VISIBLE);
        }
    }

    class NotifyHolder extends RecyclerView.ViewHolder {
        public TextView tvType ;
        public TextView tvPeriod ;
        public TextView tvTitle ;
        public TextView tvCategory ;
        public TextView tvCatName ;
        public Button btnCancel ;
        public ViewGroup lyCancel ;
        public ViewGroup lyLoading ;
        public ViewGroup layoutRoot ;
        public Integer boundId ;

        public NotifyHolder(View itemView) {
            super(itemView);

            btnCancel = (Button) itemView.findViewById(R.id.btnCancel);
            tvType = (TextView) itemView.findViewById(R.id.tvType);
            tvPeriod = (TextView) itemView.findViewById(R.id.tvPeriod);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvCatName = (TextView) itemView.findViewById(R.id.tvCatName);
            tvCategory = (TextView) itemView.findViewById(R.id.tvCategory);
            lyLoading = (ViewGroup) itemView.findViewById(R.id.lyLoading);
            lyCancel = (ViewGroup) itemView.findViewById(R.id.lyCancel);
        }
    }


    public interface Listener {
        public void onSuccessCancel();
    }
}
