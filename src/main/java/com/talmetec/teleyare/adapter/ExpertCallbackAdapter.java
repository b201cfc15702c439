/*
 * Shows only the callback requests from an expert's call list and lets the expert act on each one.
 * addAll keeps just the callback entries and stores them through the parent's keep-everything
 * overload. Each bind runs the parent row binding, then fills the description, rewires the
 * callback and cancel buttons for the current item and styles them by callback status. Tapping the
 * callback button either explains a canceled request or confirms and starts the call through
 * ExpertStartCall, and tapping cancel confirms and sends SendCancelRequestCallback. Results appear
 * in dialogs through showMessage, and most outcomes also ask the listener to reload the list.
 */
package com.talmetec.teleyare.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.classes.expert.call.ExpertStartCall;
import com.talmetec.teleyare.classes.expert.callback.SendCancelRequestCallback;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.ExpertCallLogModel;
import com.talmetec.teleyare.models.user.User;

import java.util.List;

public class ExpertCallbackAdapter extends ExpertCallLogAdapter {
    /**
     * Receives reload requests after server calls; it may be null, and every use checks for that.
     */
    private ExpertCallbackAdapterListener listener;

    public ExpertCallbackAdapter(Context context, User expert, ExpertCallbackAdapterListener listener) {
        super(context, expert);
        this.listener = listener;
    }

    /**
     * Does the opposite of the parent filter: it removes every non-callback entry from the
     * caller's list in place and steps i back after each removal so the shifted element is
     * checked, e.g. [answered, callback, busy] becomes [callback].
     */
    public void addAll(List<? extends CallLogModel> callLogList) {
        if( callLogList != null) {
            //حذف کردن همه چاز غیر از  کالبک
            for (int i = 0; i < callLogList.size(); i++) {
                if (((ExpertCallLogModel) callLogList.get(i)).getCallType() != ExpertCallLogModel.CALL_TYPE_CALLBACK) {
                    callLogList.remove(i);
                    i--;
                }
            }
            // The two-argument overload stores the list as given, whereas the one-argument parent
            // addAll would strip the callback entries just kept and store nothing.
            super.addAll(callLogList,true);

        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem already returns ExpertCallLogModel, so holder.fill resolves to this holder's
        // fill(ExpertCallLogModel), which adds the callback wiring on top of the base binding.
        ExpertCallLogModel item = getItem(position);
        ViewHolder holder;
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


    /**
     * rootView is kept so that the callback buttons can be looked up again and rebound to the
     * current item on each fill.
     */
    protected class ViewHolder extends ExpertCallLogAdapter.ViewHolder{
        public View loadingView;
        public View rootView;
        private TextView tvDescription;
        public FloatingActionButton btnCallBackCancel;
        public FloatingActionButton btnCallback;
        private int callbackRequestID;

        public ViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            m_init_loadingView(rootView);
            m_init_request_description(rootView);
        }

        /**
         * The button is looked up and given a listener that captures this item on every fill;
         * without that, a recycled holder would cancel the previous row's request.
         */
        private void m_init_btnCancelCallBack(View rootView, final ExpertCallLogModel item) {
            btnCallBackCancel = (FloatingActionButton) rootView.findViewById(R.id.btnCancelCallback);
            btnCallBackCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnRequestCallbackSuccess(item);
                }
            });
        }

        private void m_init_loadingView(View rootView) {

            loadingView = rootView.findViewById(R.id.loadingView);
        }

        private void m_init_request_description(View view) {
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            // Made visible once at construction; the text itself is set on each fill.
            tvDescription.setVisibility(View.VISIBLE);

        }

        public void m_init_btnCallback(final View rootView, final ExpertCallLogModel item) {
            btnCallback = (FloatingActionButton) rootView.findViewById(R.id.btnCallback);
            btnCallback.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A canceled request only gets an explanatory dialog; waiting, failed and
                    // succeeded requests open the call confirmation; with any other status the tap
                    // does nothing.
                    if( item.getCallbackStatus() == ExpertCallLogModel.CALLBACK_STATUS_CANCELED) {
                        onBtnCallbackCanceled(rootView);

                    }else if (item.getCallbackStatus() == ExpertCallLogModel.CALLBACK_STATUS_AVAILABLE_WAITING || item.getCallbackStatus() == ExpertCallLogModel.CALLBACK_STATUS_FAILED || item.getCallbackStatus() == ExpertCallLogModel.CALLBACK_STATUS_SUCCESS) {
                        onBtnCallback(rootView,item);
                    }
                }
            });

        }

        protected void onBtnCallbackSuccess(View rootView ) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mLanguage.getText("result"));
            builder.setMessage(mLanguage.getText("callback_status_success"));
            builder.setNegativeButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();

        }

        /**
         * Asks the expert to confirm canceling this callback. Yes switches the dialog to loading
         * and sends the cancel for the item's callback request ID, and No leaves the request as it
         * is.
         */
        protected void onBtnRequestCallbackSuccess(final ExpertCallLogModel item){
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mLanguage.getText("result"));
            builder.setMessage(mLanguage.getText("are_you_sure_callback_cancel"));
            builder.setNegativeButton(mLanguage.getText("no"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.enableLoading(true);
                    new SendCancelRequestCallback(mContext).sendRequest(item.getCallBackRequestID(), new SendCancelRequestCallback.Listener() {
                        @Override
                        public void onCallBackCanceled() {

                            // A reload is requested on success, error and failure alike, so the
                            // list refreshes whatever the server answers.
                            if (listener != null) {
                                listener.onNeedRefresh();
                            }
                            builder.enableLoading(false);
                            showMessage( mLanguage.getText("callback_cancel") , mLanguage.getText("success_message"));
                            builder.dismiss();

                        }

                        @Override
                        public void onError(String error) {

                            if (listener != null) {
                                listener.onNeedRefresh();
                            }
                            // The server's error string is used as the language key for the
                            // message shown.
                            showMessage( mLanguage.getText("callback_cancel") , mLanguage.getText(error));
                            builder.enableLoading(false);
                            builder.dismiss();

                        }

                        @Override
                        public void onFail(Throwable t) {
                            if (listener != null) {
                                listener.onNeedRefresh();
                            }
                            showMessage(mLanguage.getText("callback") , mLanguage.getText("login_txt_try_later"));
                            builder.enableLoading(false);
                        }
                    });
                }
            });
            builder.show();
        }


        /**
         * Info-only dialog for a request that is already canceled; its OK handler does nothing
         * extra.
         */
        protected void onBtnCallbackCanceled(View rootView ) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mLanguage.getText("result"));
            builder.setMessage(mLanguage.getText("callback_status_canceled"));
            builder.setNegativeButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }

        protected void onBtnCallback(final View rootView, final ExpertCallLogModel item) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(mLanguage.getText("send_callback_request"));
            builder.setCancelable(true);

            // The message is formatted with the remaining reserve. With a reserve of 0, the row's
            // callback and cancel buttons are hidden right away and the callback_remaining_time_0
            // text replaces the message, though the dialog still offers the call button; both
            // button fields are set by fill before any click can happen.
            String message = String.format(mLanguage.getText("callback_remaining_time"),item.getReminingReserve());
            if(item.getReminingReserve() == 0){
                btnCallBackCancel.setVisibility(View.GONE);
                btnCallback.setVisibility(View.GONE);
                message = mLanguage.getText("callback_remaining_time_0");
            }
            builder.setMessage(message);

            builder.setNegativeButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    builder.dismiss();
                }
            });

            builder.setPositiveButton(mLanguage.getText("call"), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    builder.enableLoading(true);

                    ExpertStartCall startCall = new ExpertStartCall(mContext);
                    // Starts the call for this row's callback request ID; the dialog stays in its
                    // loading state until a listener callback turns it off.
                    startCall.sendRequest(item.getCallBackRequestID(), new ExpertStartCall.Listener() {
                        @Override
                        public void onSuccess() {
                            Log.i("currentItemID:", "" + item.getCallBackRequestID());

                            if (listener != null) {
                                listener.onNeedRefresh();
                            }


                            builder.enableLoading(false);
                            showMessage( mLanguage.getText("callback") , mLanguage.getText("callback_request_loading"));
                            builder.enableLoading(false);

                            // Marks the item locally with status 10003 and redraws the list at
                            // once, so the row updates before the reloaded data arrives.
                            item.setCallbackStatus(10003);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onError(String error) {

                            if (listener != null) {
                                listener.onNeedRefresh();
                            }


                            builder.enableLoading(false);
                            showMessage( mLanguage.getText("callback") , mLanguage.getText(error));
                        }

                        @Override
                        public void onFail(Throwable t) {
                            // A failure only ends the loading state; no message is shown and no
                            // reload is requested.
                            builder.enableLoading(false);
                        }
                    });

                }
            });
            builder.show();

        }

        /**
         * Order matters here: btnCallback and btnCallBackCancel are assigned only inside the two
         * init calls, so those must run before m_fill_loadingView and m_fill_btnCallBack, which
         * read them. m_fill_btnCallBack runs last, so its visibility and text settings are the
         * ones the row ends with.
         */
        public void fill(ExpertCallLogModel item) {
            super.fill(item);
            tvDescription.setText(item.getCallBackDescription());
            m_init_btnCallback(rootView, item);
            m_init_btnCancelCallBack(rootView , item);
            m_fill_loadingView(item);
            m_fill_btnCallBack(item);

        }

        private void m_fill_btnCallBack(ExpertCallLogModel item) {
            // The enabled state, duration text and cancel button are reset first because holders
            // are recycled; e.g. a canceled row hides its cancel button, and without this reset a
            // waiting row bound next would inherit that.
            btnCallback.setEnabled(true);
            tvCallLength.setText("");
            btnCallBackCancel.setVisibility(View.VISIBLE);

            // Unknown status hides the whole callback area. Waiting, failed and succeeded show it
            // with the primary tint, and failed is also labelled as a missed call. Canceled shows
            // it with the error tint and no cancel button. A status outside these cases leaves
            // lyCallback's visibility unchanged.
            switch (item.getCallbackStatus()){
                case ExpertCallLogModel.CALLBACK_STATUS_UNKNOWN:
                    lyCallback.setVisibility(View.GONE);

                    break;
                case ExpertCallLogModel.CALLBACK_STATUS_AVAILABLE_WAITING:
                    lyCallback.setVisibility(View.VISIBLE);
                    btnCallback.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.colorPrimary));

                    break;
                case ExpertCallLogModel.CALLBACK_STATUS_FAILED:
                    lyCallback.setVisibility(View.VISIBLE);
                    btnCallback.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.colorPrimary));
                    tvCallLength.setText(mLanguage.getText("missed_call"));

                    break;
                case ExpertCallLogModel.CALLBACK_STATUS_SUCCESS:
                    lyCallback.setVisibility(View.VISIBLE);
                    btnCallback.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.colorPrimary));

                    break;
                case ExpertCallLogModel.CALLBACK_STATUS_CANCELED:
                    lyCallback.setVisibility(View.VISIBLE);
                    btnCallBackCancel.setVisibility(View.GONE);
                    btnCallback.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.backgroundColorError));
                    break;
            }
        }

        private void m_fill_loadingView(final CallLogModel item) {
            // Every bind hides the loading view and shows the callback button, whatever the item
            // holds.
            loadingView.setVisibility(View.GONE);
            btnCallback.setVisibility(View.VISIBLE);

        }

        /**
         * Shows the button now and, after delay seconds (delay * 1000 ms, e.g. 2 gives 2000),
         * hides the loading view on the Looper of the thread that called this method.
         */
        private void hideLoading(final int delay){
            btnCallback.setVisibility(View.VISIBLE);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    loadingView.setVisibility(View.GONE);
                    btnCallback.setVisibility(View.VISIBLE);

                }
            }, delay * 1000);

        }
    }

    /**
     * Called after every cancel outcome and after a start-call success or error, so the owner can
     * reload the callback list.
     */
    public interface ExpertCallbackAdapterListener {
        void onNeedRefresh();
    }

    /**
     * Defined on the adapter so the holder's server callbacks can show a result with a builder of
     * its own; the single OK button dismisses it.
     */
    private void showMessage(String title, String message){
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setNegativeButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.dismiss();
            }
        });

        builder.show();
    }
}
