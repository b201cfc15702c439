/*
 * Lets a customer ask to be called by an expert. sendRequest runs a chain of checks and, if all
 * pass, shows a confirmation dialog whose yes button sends the request through
 * CallRequestWebserviceOld. Guests are sent to login, and a repeat tap within 15 seconds of the
 * last request is refused. When a working-time controller is supplied, an expert who is off or
 * outside working time is also refused. The time of the last sent request, kept in nowTime, is the
 * only state carried between calls, and with an expert object the dialog also shows how long the
 * customer's credit lasts at that expert's price.
 */
package com.talmetec.teleyare.classes.expert.call;

import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.LoginActivity;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.views.ViewManager;

import java.util.Date;

public class CustomerStartCall {

    /**
     * Window in milliseconds after a request during which another one is refused.
     */
    protected static final long CALL_REQUEST_TIME = 15000; // 15 sec
    /**
     * Zero means no request yet, so the first check always passes.
     */
    protected long nowTime = 0;

    private Context context;
    private Social social;
    private Language language;
    private BaseActivity activity;
    private String expertUUID;
    private User expert;
    private int categoryID;
    private View btnCall;
    private ExpertWorkingTimeController expertWorkingTimeController;
    private CallRequestWebserviceOld.OnCallRequestListener onCallRequestListener;

    /**
     * This form keeps a button as the anchor for messages but sets no activity, so a guest tapping
     * it is not taken to login.
     */
    public CustomerStartCall(Context context, View btnCall, String expertUUID, int categoryID) {
        social = Social.getInstance(context);
        language = Language.getInstance(context);
        this.expertUUID = expertUUID;
        this.context = context;
        this.categoryID = categoryID;
        this.btnCall = btnCall;
    }

    public CustomerStartCall(BaseActivity activity, User expert, int categoryID) {
        this.activity = activity;
        social = Social.getInstance(activity);
        language = Language.getInstance(activity);
        this.expert = expert;
        context = activity.getApplicationContext();
        this.categoryID = categoryID;
    }

    public CustomerStartCall(BaseActivity activity, String expertUUID, int categoryID) {
        this.activity = activity;
        social = Social.getInstance(activity);
        language = Language.getInstance(activity);
        this.expertUUID = expertUUID;
        context = activity.getApplicationContext();
        this.categoryID = categoryID;
    }

    /**
     * Only this constructor sets the working-time controller, so only it enables the off and
     * not-working checks.
     */
    public CustomerStartCall(Social social, Language language, BaseActivity activity, User expert, int categoryID,
                             ExpertWorkingTimeController expertWorkingTimeController) {
        this.social = social;
        this.language = language;
        this.activity = activity;
        this.expert = expert;
        context = activity.getApplicationContext();
        this.categoryID = categoryID;
        this.expertWorkingTimeController = expertWorkingTimeController;
    }

    public void sendRequest() {
        if(social.isGuestMode()){
            if(activity != null) LoginActivity.startActivity(activity);
        }else{
            if(isCallRequestAlreadySent()){
                ViewManager.getInstance().showMessage_callRequestAlreadySent(btnCall);
            }else{
                // Both checks return early, so the dialog is never shown for an expert who cannot
                // take the call.
                if(expertWorkingTimeController != null){
                    if(expertWorkingTimeController.isExpertImmediatelyOff(expert)){
                        ViewManager.getInstance().showMessage_expertIsImmediatelyOff(activity, expert);
                        return;
                    }
                    if(!expertWorkingTimeController.isExpertInWorking(expert)){
                        ViewManager.getInstance().showMessage_expertIsNotWorking(activity, expert);
                        return;
                    }
                }
                initAlertDialog();
            }
        }
    }

    private void initAlertDialog() {
        final AlertDialog.Builder alertDialog;
        if (expert != null) {
            alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("" + language.getText("user_dialog_title"));

            // Credit and price come from different sources: the customer's credit from Social and
            // the per-minute price from the expert.
            String maximumLengthToCallToExpert = getMaximumLengthToCallToExpert(social.getCredit(), expert.getPrice());
            alertDialog.setMessage(language.getText("user_dialog_message") + "\n\n" + maximumLengthToCallToExpert);
            alertDialog.setPositiveButton(language.getText("yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sending happens only on confirmation; the no button cancels without touching
                    // nowTime.
                    m_makeRequestForCall();
                    alertDialog.dismiss();
                }
            });
            alertDialog.setNegativeButton(language.getText("no"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        } else {
            alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("" + language.getText("user_dialog_title"));
            alertDialog.setMessage(language.getText("user_dialog_message"));
            alertDialog.setPositiveButton(language.getText("yes"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    m_makeRequestForCall();
                    alertDialog.dismiss();
                }
            });
            alertDialog.setNegativeButton(language.getText("no"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    public void setOnCallRequestListener(CallRequestWebserviceOld.OnCallRequestListener onCallRequestListener) {
        this.onCallRequestListener = onCallRequestListener;
    }

    private void m_makeRequestForCall() {
        // The timestamp is taken before the request is sent, so the 15-second block starts at
        // confirmation whatever the server answers.
        nowTime = new Date().getTime();

        // A listener set through setOnCallRequestListener is used if present; otherwise a default
        // one shows feedback, and it shows nothing for a credit-shortage error.
        if (onCallRequestListener == null) {
            onCallRequestListener = new CallRequestWebserviceOld.OnCallRequestListener() {
                @Override
                public void onSuccess() {
                    // Falls back to the activity's root content view when no button was given.
                    View anchor = btnCall != null ? btnCall : activity.findViewById(android.R.id.content);
                    Snackbar.make(anchor, language.getText("connecting_to_expert"), Snackbar.LENGTH_INDEFINITE).show();
                }

                @Override
                public void onFailRequest(Exception exception) {
                    ViewManager.getInstance().hideCustomSnackBar();
                    ViewManager.getInstance().showMessageErrorForTimeout(btnCall);
                }

                @Override
                public void onWebServiceError(String what, String message) {
                    ViewManager.getInstance().showMessage(btnCall, message, Toast.LENGTH_LONG);
                }

                @Override
                public void onWebServiceErrorCreditIsNotEnough(String what, String message) {

                }

            };
        }

        ViewManager.getInstance().showMessage_callingToExpert(btnCall);
        // The expert object's UUID is used when present, else the UUID passed to the constructor.
        if (expert != null) {
            new CallRequestWebserviceOld(activity).makeRequest(expert.getUuid(),
                    categoryID + "", onCallRequestListener);
        } else {
            new CallRequestWebserviceOld(context).makeRequest(expertUUID,
                    categoryID + "", onCallRequestListener);
        }
        // The loading bar needs a view from the activity, so it is skipped with the context-only
        // constructor.
        if (activity != null)
            ViewManager.getInstance().showMessageFor_sendRequestCallToExpert(activity.findViewById(
                    R.id.lyLoadingSnackBar), R.id.tvSnackBarMessage);
    }

    private boolean isCallRequestAlreadySent() {
        // For example, nowTime 1,000,000 and current time 1,010,000 give 1,015,000 > 1,010,000, so
        // the request is refused for 5 more seconds.
        return nowTime + CALL_REQUEST_TIME > new Date().getTime();
    }

    private String getMaximumLengthToCallToExpert(long credit, int costPerMin) {
        String rtValue;
        // A price of zero is treated as one to avoid dividing by zero, so credit 500 at price 0
        // gives 500 minutes.
        double maxLengthCallInMin = credit / (double) (costPerMin == 0 ? 1 : costPerMin);
        if (maxLengthCallInMin < 0)
            maxLengthCallInMin = 0;
        String format;
        int hour, min;
        // Below an hour only whole minutes are shown, so credit 500 at price 100 gives 5. From an
        // hour up the value is split into hours and minutes: credit 9000 at price 100 gives 90,
        // shown as 1 hour and 30 minutes. The int casts drop any fraction.
        if (maxLengthCallInMin < 60) {
            format = language.getText("format_max_call_length_in_min");
            rtValue = String.format(format, (int) maxLengthCallInMin);
        } else {
            format = language.getText("format_max_call_length_in_hours");
            hour = (int) (maxLengthCallInMin / 60);
            min = (int) (maxLengthCallInMin % 60);
            rtValue = String.format(format, hour, min);
        }
        return rtValue;
    }


}
