/*
 * Binds an expert's call history rows into the item_call_log layout and reuses row views through a
 * ViewHolder kept in each view's tag. getView casts the stored model to ExpertCallLogModel and
 * hands it to the holder. The holder's fill hooks pick the call-type icon, the localized reason
 * text, the earnings line and the date, and attach handlers for opening the row, messaging the
 * other party and opening their logs. The one-argument addAll strips callback entries before
 * storing, while the two-argument overload stores the list as given, so a subclass can store a
 * list made only of callbacks.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.CustomerLogsActivity;
import com.talmetec.teleyare.activities.MessageActivity;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.ExpertCallLogModel;
import com.talmetec.teleyare.models.user.User;

import java.util.List;

public class ExpertCallLogAdapter extends CallLogAdapter {
    /**
     * Set by the constructor or setExpert; the message button builds its own User from the row
     * instead of reading this field.
     */
    protected User mExpert;
    public ExpertCallLogAdapter(Context context, User expert) {
        super(context);
        mExpert = expert;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires every stored item to be an ExpertCallLogModel; any other CallLogModel
        // in mItems throws ClassCastException here.
        ExpertCallLogModel item = (ExpertCallLogModel) getItem(position);
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // holder stored in the tag. Otherwise the earlier holder is reused, which skips the
        // findViewById lookups but means fill must reset every view it changes.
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

    @Override
    public ExpertCallLogModel getItem(int position) {
        // Narrows the parent's stored element to ExpertCallLogModel so callers need no cast.
        return (ExpertCallLogModel) mItems.get(position);
    }

    /**
     * Removes callback rows from the caller's own list in place, so the passed list changes too,
     * then appends what is left through the parent; a null list is ignored.
     */
    public void addAll(List<? extends CallLogModel> callLogList) {
        if( callLogList != null) {
            // drop callback entries (call type 3)
            for (int i = 0; i < callLogList.size(); i++) {
                if (((ExpertCallLogModel) callLogList.get(i)).getCallType() == ExpertCallLogModel.CALL_TYPE_CALLBACK) {
                    callLogList.remove(i);
                    // After remove(i) the next element slides into index i, so i is stepped back
                    // to check that slot again; e.g. [callback, callback, answered] checks index 0
                    // twice and ends as [answered].
                    i--;
                }
            }
            super.addAll(callLogList);
        }
    }

    public void setExpert(User expert){
        mExpert = expert;
    }

    // adds the list as is, keeping callback entries
    public void addAll(List<? extends CallLogModel> callLogList, boolean dontRemoveCallbackItems) {
        super.addAll(callLogList);
    }

    /**
     * Adds the reason text, the message and notes buttons and the clickable root to the base
     * holder, and keeps the item bound last in mExpertCallLogModel.
     */
    protected class ViewHolder extends CallLogAdapter.ViewHolder {

        private TextView tvReason;
        private FloatingActionButton btnMessage;
        private FloatingActionButton btnNotes;
        private View lytMessage;
        public ViewGroup layoutRoot;

        protected ExpertCallLogModel mExpertCallLogModel;

        public ViewHolder(View rootView) {
            super(rootView);
            lytMessage = rootView.findViewById(R.id.lyMessage);
            tvReason = (TextView) rootView.findViewById(R.id.tvReason);
            layoutRoot = (ViewGroup) rootView.findViewById(R.id.layoutRoot);
            btnMessage = (FloatingActionButton) rootView.findViewById(R.id.btnMessage);
            btnNotes = (FloatingActionButton) rootView.findViewById(R.id.btnNotes);
        }

        @Override
        protected void m_fill_rootLayout(final CallLogModel itemCallLog) {
            final ExpertCallLogModel item = (ExpertCallLogModel) itemCallLog;
            mExpertCallLogModel = item;

            // No answer and busy share the missed-call icon and label and hide the cost; callbacks
            // get their own icon and label; any other type hides the icon and shows the cost line.
            switch (item.getCallType()) {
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
                    break;
                default:
                    imgCallType.setVisibility(View.GONE);
                    tvCallCost.setVisibility(View.VISIBLE);
                    break;
            }

            // tvReason is cleared for type 0. A nonzero type with a null or empty reason also
            // clears the text.
            if( item.getCallType() != ExpertCallLogModel.CALL_TYPE_ANSWERED) {
                // checkReasonLanguage switches on this string, and a switch on a null String
                // throws NullPointerException, so the null check must come first.
                if( mExpertCallLogModel.getReason() != null && !mExpertCallLogModel.getReason().equals("")) {
                    checkReasonLanguage(mExpertCallLogModel);

                } else {
                    tvReason.setText("");
                }

            }else{
                tvReason.setText("");
            }

            // The listener is rebuilt on every bind so a click reports the item now shown in this
            // recycled row; mListener is read at click time, so a listener set after binding still
            // applies.
            layoutRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if( mListener != null) {
                        mListener.onItemClick(view, itemCallLog);
                    }
                }
            });

            // Callback rows hide the message area; the last line of this method shows lyCallback
            // only for those same rows.
            lytMessage.setVisibility(item.getCallType() == ExpertCallLogModel.CALL_TYPE_CALLBACK ? View.GONE : View.VISIBLE);
            btnMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local User shadows the adapter's mExpert field and is filled from the
                    // row's uuid, name, number and images, then marked unblocked before the
                    // message screen opens.
                    User mExpert = new User();
                    mExpert.setUuid(item.getUuid());
                    mExpert.setName(item.getFullName());
                    mExpert.setExpertNumber(item.getExpertNumber());
                    mExpert.setProfileImageIDLinks(item.getProfileImageIDLinks());
                    mExpert.setBlocked(false);
                    MessageActivity.startActivity(mContext, mExpert);
                }
            });
            btnNotes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Opens the log screen for the row's party, keyed by its uuid and full name.
                    CustomerLogsActivity.startCustomerLogsActivity(mContext, item.getUuid(), item.getFullName());
                }
            });
            lyCallback.setVisibility( (item.getCallType() == ExpertCallLogModel.CALL_TYPE_CALLBACK ? View.VISIBLE : View.GONE));
        }

        private void checkReasonLanguage(ExpertCallLogModel mExpertCallLogModel) {
            String reason = mExpertCallLogModel.getReason();

            // Each known reason code also serves as the language key for its text, e.g.
            // "destination-timeout" shows mLanguage.getText("destination-timeout"); a code not
            // listed here clears the reason.
            switch (reason) {
                case "source-noanswer-normal":
                    tvReason.setText(mLanguage.getText("source-noanswer-normal"));
                    break;
                case "source-busy-normal":
                    tvReason.setText(mLanguage.getText("source-busy-normal"));
                    break;
                case "source_hangup-normal":
                    tvReason.setText(mLanguage.getText("source_hangup-normal"));
                    break;
                case "source-abandon-normal":
                    tvReason.setText(mLanguage.getText("source-abandon-normal"));
                    break;
                case "destination-noanswer-normal":
                    tvReason.setText(mLanguage.getText("destination-noanswer-normal"));
                    break;
                case "destination-timeout":
                    tvReason.setText(mLanguage.getText("destination-timeout"));
                    break;
                case "destination-busy-normal":
                    tvReason.setText(mLanguage.getText("destination-busy-normal"));
                    break;
                case "destination_hangup-normal":
                    tvReason.setText(mLanguage.getText("destination_hangup-normal"));
                    break;
                case "destination-abandon-normal":
                    tvReason.setText(mLanguage.getText("destination-abandon-normal"));
                    break;
                case "destination_hangup":
                    tvReason.setText(mLanguage.getText("destination_hangup"));
                    break;
                case "source-abandon":
                    tvReason.setText(mLanguage.getText("source-abandon"));
                    break;
                case "destination-busy":
                    tvReason.setText(mLanguage.getText("destination-busy"));
                    break;
                default:
                    tvReason.setText("");
                    break;
            }
        }

        @Override
        protected void m_fill_tvCost(CallLogModel itemCallLog) {
            final ExpertCallLogModel item = (ExpertCallLogModel) itemCallLog;
            // With a zero cost, callback rows hide the line and other rows show it formatted with
            // 0; a nonzero cost only sets the text and leaves visibility untouched.
            if (item.getCost() == 0 ) {
                if( item.getCallType() == ExpertCallLogModel.CALL_TYPE_CALLBACK){
                    tvCallCost.setVisibility(View.GONE);
                }else{
                    tvCallCost.setVisibility(View.VISIBLE);
                    tvCallCost.setText(String.format(mLanguage.getText("your_salary_%d_dollar"),
                            item.getCost()));
                }
            } else {
                // If String.format throws for the localized pattern and the cost, the row falls
                // back to " $ " followed by the cost, e.g. " $ 12".
                try {
                    tvCallCost.setText(String.format(mLanguage.getText("your_salary_%d_dollar"),
                            item.getCost()));
                }catch (Exception e){
                    tvCallCost.setText(" $ "+item.getCost());
                    e.printStackTrace();
                }

            }
        }

        @Override
        protected void m_fill_tvDate(CallLogModel item) {
            ExpertCallLogModel expertCallLogModel = (ExpertCallLogModel) item;
            // Shows the date string that the model already holds, with no parsing or formatting
            // here.
            tvDate.setText(expertCallLogModel.getsDate());
        }
    }
}
