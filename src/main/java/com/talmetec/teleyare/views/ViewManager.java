/*
 * Central helper for what the app shows or opens: snack bars, toasts, alert and progress dialogs,
 * share, store and settings intents, and text and colour formatting of expert data. Most message
 * arguments are Language keys resolved with Language.getInstance(context).getText, while some
 * methods take ready text, as noted on each. The single instance from getInstance keeps the last
 * custom snack bar view with its 10 second auto-hide handler, the last no-internet snack bar and
 * the last progress dialog, so each show/hide pair acts on the most recent one. Many View-taking
 * methods do nothing when the view is null and use only its context.
 */
package com.talmetec.teleyare.views;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.BaseActivity;
import com.talmetec.teleyare.activities.CalendarActivity;
import com.talmetec.teleyare.activities.CategoryListActivity;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.PhotoViewActivity;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.classes.irancell.UnsubscribeIrancell;
import com.talmetec.teleyare.dialogs.AlertDialog;
import com.talmetec.teleyare.dialogs.CallInOffTimeDialog;
import com.talmetec.teleyare.dialogs.ChargeCreditDialog;
import com.talmetec.teleyare.dialogs.SuggestCategoryDialog;
import com.talmetec.teleyare.helper.Helper;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.MyException;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.cafe.bazaar.util.IabHelper;
import com.talmetec.teleyare.logic.push.notification.PushNotificationController;
import com.talmetec.teleyare.models.user.User;

import java.util.Calendar;
import java.util.Date;

public class ViewManager {


    /**
     * Holds the instance returned by getInstance; the fields below live on it, so every caller
     * going through getInstance shares the same snack bar, handler and progress dialog references.
     */
    private static ViewManager mInstance;
    /**
     * startMainActivity puts this string as both the key and the value of an intent extra; being
     * public and non-final, it is read through the instance rather than as a constant.
     */
    public String START_ACTIVITY_VIA_SMART_FRAGMENT = "START_ACTIVITY_VIA_SMART_FRAGMENT";
    /**
     * Extra key under which startMainActivity stores the boolean havePersonalExperts flag.
     */
    public String HAVE_PERSONAL_EXPERT = "HAVE_PERSONAL_EXPERT";
    /**
     * Selectors for showMessage: 1 snack bar, 2 toast, 3 blocking please-wait dialog; any other
     * value shows nothing.
     */
    public static final int SHOWING_MESSAGE_TYPE_SNACK_BAR = 1;
    public static final int SHOWING_MESSAGE_TYPE_TOAST = 2;
    public static final int SHOWING_MESSAGE_TYPE_WAIT_DIALOG = 3;
    /**
     * Last view handed to m_showMessage_customSnackBar; both hideCustomSnackBar and the delayed
     * hide runnable act on whatever is stored here at the time they run.
     */
    private View mCustomSnackBarView;
    /**
     * Reset to null on every showMessage_notInternetAccess call, so hideMessage_notInternetAccess
     * only ever dismisses the snack bar from the most recent call.
     */
    private Snackbar mSnackBarForCheckInternetAccess;
    /**
     * Each showPleaseWaitDialog call replaces this reference, so an earlier dialog still on screen
     * can no longer be dismissed through hidePleaseWaitDialog.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Non-null only while a 10 second auto-hide is pending; it also acts as the flag that stops a
     * second timer from being scheduled.
     */
    private Handler mCustomSnackBarHandler;
    IabHelper mHelper;


    /**
     * Shortcut with no OK callback; title and message are shown as given, not looked up as keys.
     */
    public void showOKDialog(Context context, String title, String message) {
        showOKDialog(context, title, message, null);
    }


    public void showMessageErrorForTimeout(View aView) {
        showMessageErrorForTimeout(aView, SHOWING_MESSAGE_TYPE_SNACK_BAR);
    }

    public void showMessageErrorForTimeout(View aView, int showingMessageType) {
        showMessageErrorForTimeout(aView, null, showingMessageType, null);
    }

    public void showMessageErrorForTimeout(View aView, String actionText,
                                           View.OnClickListener onClickListener) {
        showMessageErrorForTimeout(aView, actionText, SHOWING_MESSAGE_TYPE_SNACK_BAR,
                onClickListener);
    }

    /**
     * With a non-null view, routes the fixed key "connection_error_in_receiving_data" through
     * showMessage, passing actionText as the action title key; an action is added only on the
     * snack bar path and only when both action text and listener are non-null, and the toast and
     * wait dialog paths ignore both.
     */
    public void showMessageErrorForTimeout(View aView, String actionText, int showingMessageType,
                                           View.OnClickListener onClickListener) {
        if (aView != null) {
            showMessage(aView, "connection_error_in_receiving_data", actionText, showingMessageType, onClickListener);
        }
    }

    /**
     * Passes duration 0, which is Snackbar.LENGTH_LONG in the design support library.
     */
    public void showSnack(View aView, String message_key, int backgroundResId, int actionColor,
                          String actionTitle_key, View.OnClickListener onClickListener) {
        showSnack(aView, message_key, 0, backgroundResId, actionColor, actionTitle_key,
                onClickListener);
    }

    /**
     * Message and action title are Language keys resolved with the view's context. A
     * backgroundResId or actionColor of 0 keeps the Snackbar default, and the action is attached
     * only when both title key and listener are non-null, so a listener alone is dropped.
     */
    public void showSnack(View aView, String message_key, int duration, int backgroundResId, int actionColor,
                          String actionTitle_key, View.OnClickListener onClickListener) {
        if (aView != null) {
            Snackbar snackbar = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText(message_key), duration);
            if (backgroundResId != 0) {
                snackbar.getView().setBackgroundResource(backgroundResId);
            }
            if (actionTitle_key != null && onClickListener != null) {
                snackbar.setAction(Language.getInstance(aView.getContext()).getText(actionTitle_key), onClickListener);
            }
            if (actionColor != 0) {
                snackbar.setActionTextColor(actionColor);
            }
            snackbar.show();
        }
    }

    /**
     * message is a key, not ready text; it goes through the six-argument form with default
     * background and action colour and no action.
     */
    public void showSnack(View aView, String message) {
        showSnack(aView, message, 0, 0, null, null);
    }

    /**
     * backgroundResId is a drawable or colour resource applied to the snack bar's view; 0 keeps
     * the default.
     */
    public void showSnack(View aView, String message, int backgroundResId) {
        showSnack(aView, message, backgroundResId, 0, null, null);
    }

    public void showSnack(View aView, String message_key, String actionTitle_key,
                          View.OnClickListener onClickListener) {
        showSnack(aView, message_key, 0, 0, actionTitle_key, onClickListener);
    }

    /**
     * customSnackBarView must be non-null here because it is used for the Language lookup before
     * m_showMessage_customSnackBar makes its own null check. With key text T and limit text L the
     * result is "T\nL"; a null or empty limit leaves T alone.
     */
    public void showMessage_callingToExpert(View customSnackBarView, int textViewResId, String maximumLengthToCallToExpert) {
        String message = Language.getInstance(customSnackBarView.getContext()).getText("connecting_to_expert");
        if (maximumLengthToCallToExpert != null && !maximumLengthToCallToExpert.equals("")) {
            message += "\n" + maximumLengthToCallToExpert;
        }
        m_showMessage_customSnackBar(customSnackBarView, textViewResId, message);
    }

    /**
     * Duration 0 equals Snackbar.LENGTH_LONG; no action is attached, only its text colour is set.
     */
    public void showMessage_callingToExpert(View aView) {
        if (aView != null) {
            Snackbar snackbar = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText("connecting_to_expert"),
                    0);
            snackbar.setActionTextColor(Color.RED);
            snackbar.show();
        }
    }

    /**
     * Hides the stored view at once but does not cancel a pending timer, so that runnable still
     * runs later, sets the view GONE again and clears mCustomSnackBarHandler.
     */
    public void hideCustomSnackBar() {
        if (mCustomSnackBarView != null) {
            mCustomSnackBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Same non-null precondition as the custom showMessage_callingToExpert, showing the
     * "call_request_sent" text.
     */
    public void showMessageFor_sendRequestCallToExpert(View customSnackBarView, int textViewResId) {
        m_showMessage_customSnackBar(customSnackBarView, textViewResId,
                Language.getInstance(customSnackBarView.getContext()).getText("call_request_sent"));
    }

    /**
     * Shows text inside a layout view rather than a real Snackbar and hides it after 10,000 ms.
     * The timer starts only when none is pending, so later calls do not restart it: shown at t=0 s
     * and again at t=8 s, the view hides at t=10 s, two seconds after the second call. The
     * runnable hides the view stored at that moment, which may differ from the one that started
     * the timer.
     */
    private void m_showMessage_customSnackBar(View customSnackBarView, int textViewResId, String message) {
        if (customSnackBarView != null) {
            mCustomSnackBarView = customSnackBarView;
            // textViewResId must name a TextView inside customSnackBarView; otherwise findViewById
            // returns null and setText throws NullPointerException.
            TextView tvMessage = customSnackBarView.findViewById(textViewResId);
            tvMessage.setText(message);
            customSnackBarView.setVisibility(View.VISIBLE);
            if (mCustomSnackBarHandler == null) {
                // A Handler built without a Looper binds to the calling thread's Looper, so this
                // must run on a thread that has one, such as the main thread.
                mCustomSnackBarHandler = new Handler();
                mCustomSnackBarHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCustomSnackBarView.setVisibility(View.GONE);
                        // Clearing the handler lets the next call schedule a fresh 10 second
                        // timer.
                        mCustomSnackBarHandler = null;
                    }
                }, 1000 * 10);
            }
        }
    }

    public void showMessage_notInternetAccess(View aView) {
        showMessage_notInternetAccess(aView, null, null);
    }

    /**
     * Unlike the key-based methods, actionText is used as literal text, added only when non-empty
     * and paired with a listener; the snack bar is short, with the error background and white
     * action text.
     */
    public void showMessage_notInternetAccess(View aView, String actionText,
                                              View.OnClickListener onClickListener) {
        // Cleared first so that, when aView is null, a later hideMessage_notInternetAccess does
        // not dismiss a snack bar left from an earlier call.
        mSnackBarForCheckInternetAccess = null;
        if (aView != null) {
            mSnackBarForCheckInternetAccess = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText("no_internet_connection"),
                    Snackbar.LENGTH_SHORT);
            mSnackBarForCheckInternetAccess.getView().setBackgroundResource(R.color.backgroundColorError);
            mSnackBarForCheckInternetAccess.setActionTextColor(Color.WHITE);
            if (actionText != null && !actionText.equals("") && onClickListener != null) {
                mSnackBarForCheckInternetAccess.setAction(actionText, onClickListener);
            }
            mSnackBarForCheckInternetAccess.show();
        }
    }

    /**
     * Does nothing when the last showMessage_notInternetAccess call had a null view or no call has
     * been made.
     */
    public void hideMessage_notInternetAccess() {
        if (mSnackBarForCheckInternetAccess != null) {
            mSnackBarForCheckInternetAccess.dismiss();
        }
    }

    /**
     * The title is shown as given; only the body comes from the "no_internet_connection" key, and
     * the view supplies just the context.
     */
    public void showMessage_notInternetAccessDialog(View aView, String title) {
        if (aView != null) {
            Language mLanguage = Language.getInstance(aView.getContext());
            showOKDialog(
                    aView.getContext(),
                    title,
                    mLanguage.getText("no_internet_connection")
            );
        }
    }

    /**
     * Both title and message are ready text; nothing is looked up, and the view supplies only the
     * context.
     */
    public void showMessage_Dialog(View aView, String title, String message) {
        if (aView != null) {
            Language mLanguage = Language.getInstance(aView.getContext());
            showOKDialog(
                    aView.getContext(),
                    title,
                    message
            );
        }
    }

    public void showMessage_invalidVerificationCode(View aView) {
        if (aView != null) {
            Snackbar snackbar = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText("invalid_verification_code"),
                    Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * message is a Language key on all three paths. title is used only as the snack bar action
     * title key, and the listener only on that path. The wait dialog path stores the new dialog in
     * mProgressDialog and cannot be closed by the user, so it must be closed with
     * hidePleaseWaitDialog. An unknown type or null view shows nothing.
     */
    public void showMessage(View aView, String message, String title, int showingMessageType, View.OnClickListener onClickListener) {
        if (aView != null) {
            switch (showingMessageType) {
                case SHOWING_MESSAGE_TYPE_SNACK_BAR:
                    m_showMessage_snackBar(aView, message, title, onClickListener);
                    break;
                case SHOWING_MESSAGE_TYPE_TOAST:
                    m_showMessage_toast(aView, message);
                    break;
                case SHOWING_MESSAGE_TYPE_WAIT_DIALOG:
                    showPleaseWaitDialog(aView.getContext(), message);
                    break;
            }
        }
    }

    public void showMessage(View aView, String message, int showingMessageType) {
        showMessage(aView, message,null, showingMessageType, null);
    }

    private void m_showMessage_toast(View aView, String message) {
        Toast.makeText(aView.getContext(), Language.getInstance(aView.getContext()).getText(message), Toast.LENGTH_SHORT).show();
    }

    /**
     * Any exception from building or showing the snack bar is wrapped in MyException, reported
     * through G.trackException and printed, never rethrown; the snack bar uses LENGTH_LONG.
     */
    private void m_showMessage_snackBar(View aView, String message, String actionTitle, View.OnClickListener onClickListener) {
        try {
            if (aView != null && aView.getContext() != null) {
                Snackbar snackbar = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText(message),
                        Snackbar.LENGTH_LONG);
                if(onClickListener != null && actionTitle != null) {
                    snackbar.setAction(Language.getInstance(aView.getContext()).getText(actionTitle), onClickListener);
                }
                snackbar.show();
            }
        }catch (Exception e){
            G.trackException(aView.getContext(), new MyException(e));
            e.printStackTrace();
        }
    }

    public void showMessage_forInvalidLengthOfVerificationCode(View aView) {
        if (aView != null) {
            Snackbar snackbar = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText("length_of_verification_code_must_be_4_digits"),
                    Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    public void showMessage_forEmptyVerificationCode(View aView) {
        if (aView != null) {

            Snackbar snackbar = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText("please_enter_verification_code"),
                    Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * The third argument is the fixed string "EXPERT_IS_NOT_IN_WORK", whereas
     * showMessage_expertIsImmediatelyOff passes text already resolved by
     * getImmediatelyOffMessageText.
     */
    public void showMessage_expertIsNotWorking(BaseActivity activity, User expert) {
        new CallInOffTimeDialog(
                activity,
                expert,
                "EXPERT_IS_NOT_IN_WORK"
        ).show();
    }

    /**
     * The message is computed before the dialog is built; setImmediatelyOffMode returns the
     * dialog, so show can be chained on it.
     */
    public void showMessage_expertIsImmediatelyOff(BaseActivity activity, User expert) {
        new CallInOffTimeDialog(
                activity,
                expert,
                getImmediatelyOffMessageText(activity,expert)
        )
                .setImmediatelyOffMode(true)
                .show();
    }

    /**
     * Single positive button: it cancels the dialog first and then starts CalendarActivity for the
     * expert with the view's context; messageKey is resolved through Language.
     */
    private void showMessage_expertIsOff(final View aView, final User expert, String messageKey) {
        if (aView != null) {
            Language mLanguage = Language.getInstance(aView.getContext());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(aView.getContext());
            alertDialog.setTitle(mLanguage.getText("call"));
            alertDialog.setMessage(mLanguage.getText(messageKey));
            alertDialog.setPositiveButton(mLanguage.getText("calendar"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // go to calender activity
                    CalendarActivity.startActivity(aView.getContext(), expert);
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Offers the calendar button as above plus a cancel button that only closes the dialog; the
     * message comes from the "expert_is_off_day" key.
     */
    public void showMessage_expertIsOffDay(final View aView, final User expert) {
        if (aView != null) {
            Language mLanguage = Language.getInstance(aView.getContext());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(aView.getContext());
            alertDialog.setTitle(mLanguage.getText("call"));
            alertDialog.setMessage(mLanguage.getText("expert_is_off_day"));

            alertDialog.setNegativeButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.setPositiveButton(mLanguage.getText("calendar"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    // go to calender activity
                    CalendarActivity.startActivity(aView.getContext(), expert);
                }
            });
            alertDialog.show();
        }
    }

    public void showMessage_callRequestAlreadySent(View aView) {
        if (aView != null) {
            Language mLanguage = Language.getInstance(aView.getContext());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(aView.getContext());
            alertDialog.setTitle(mLanguage.getText("call"));
            alertDialog.setMessage(mLanguage.getText("call_request_already_sent"));
            alertDialog.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * price is inserted into the "format_added_to_your_account" text with String.format, so that
     * text needs one specifier that accepts an int: a template "%d added" with 5000 gives "5000
     * added", while a mismatched specifier such as %s.2f throws IllegalFormatException.
     */
    public void showMessage_addCreditToYourAccount(View aView, int price) {
        if (aView != null) {
            Language mLanguage = Language.getInstance(aView.getContext());
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(aView.getContext());
            alertDialog.setTitle(mLanguage.getText("adding_charging"));
            alertDialog.setMessage(
                    String.format(mLanguage.getText("format_added_to_your_account"), price)
            );
            alertDialog.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

    /**
     * Returns the builder after it has already been shown, or null when aView is null, so callers
     * must check for null before using it.
     */
    public AlertDialog.Builder showMessage_forMoreThanThreeTimes(View aView) {
        AlertDialog.Builder alertDialog = null;
        if (aView != null) {
            Language mLanguage = Language.getInstance(aView.getContext());
            alertDialog = new AlertDialog.Builder(aView.getContext());
            alertDialog.setTitle(mLanguage.getText("validation_code"));
            alertDialog.setMessage(mLanguage.getText("more_than_3_time_code_validation"));
            alertDialog.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
        return alertDialog;
    }

    public void showMessage_startWorkingTimeOfExpert(View aView) {
        if (aView != null) {

            Snackbar snackbar = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText("start_working_time_of_expert"),
                    Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    public void showMessage_finishWorkingTimeOfExpert(View aView) {
        if (aView != null) {
            Snackbar snackbar = Snackbar.make(aView, Language.getInstance(aView.getContext()).getText("finish_working_time_of_expert"),
                    Snackbar.LENGTH_LONG);
            snackbar.show();
        }
    }

    /**
     * PushNotificationController supplies the dialog; cancelling it runs onCancelListener, which
     * must be non-null or the cancel throws NullPointerException.
     */
    public void showMessage_notValidGooglePlayService(BaseActivity activity, final Runnable onCancelListener) {
        Dialog dialog = PushNotificationController.getInstance(activity).getGooglePlayServiceErrorDialog();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onCancelListener.run();
            }
        });
        dialog.show();
    }

    public void startMainCategoryActivity(Context context) {
        startMainCategoryActivity(context, false);
    }

    /**
     * Starts CategoryListActivity with a plain explicit intent; no extras are added.
     */
    public void startMainCategoryActivity(Context context, boolean isOpenDrawerMenu) {
        Intent intent = new Intent(context, CategoryListActivity.class);
        context.startActivity(intent);
    }

    public void showSuggestCategoryDialog(BaseActivity activity, CatModel rootCategory) {
        new SuggestCategoryDialog(activity, rootCategory).show();
    }

    /**
     * Uses the "please_wait" key for the message.
     */
    public ProgressDialog showPleaseWaitDialog(Context context) {
        return showPleaseWaitDialog(context, "please_wait");
    }

    /**
     * Not cancelable, so the back key does not close it; it stays until hidePleaseWaitDialog
     * dismisses it or showNotFoundExpertDialog hides it. Each call replaces mProgressDialog.
     */
    public ProgressDialog showPleaseWaitDialog(Context context, String customTitleKey) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setMessage(Language.getInstance(context).getText(customTitleKey));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
        return mProgressDialog;
    }

    /**
     * Acts only on the most recent dialog; any exception from dismiss is printed and swallowed.
     * The field is not cleared, so later calls dismiss the same dialog again.
     */
    public void hidePleaseWaitDialog() {
        if (mProgressDialog != null) {
            try {
                mProgressDialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public void showSuccessSubmit(BaseActivity activity) {
        Toast.makeText(activity, Language.getInstance(activity).getText("submit_success"), Toast.LENGTH_SHORT).show();
    }

    /**
     * Social gender 2 selects the female avatar; any other value keeps the male default.
     */
    public int getDefaultUserPhotoResId(Context context) {
        int resId = R.drawable.ic_def_avatar_male;
        int GENDER_TYPE = Social.getInstance(context).getGender();
        switch (GENDER_TYPE) {
            case 2:
                resId = R.drawable.ic_def_avatar_female;
                break;
        }
        return resId;
    }

    /**
     * Hides, rather than dismisses, any progress dialog first so no non-cancelable spinner stays
     * over the OK dialog; the reference is kept, so hidePleaseWaitDialog can still dismiss it.
     * Title and message come from the "teleyare" and "not_any_experts" keys, and onOKClick runs
     * before the dialog is cancelled.
     */
    public void showNotFoundExpertDialog(BaseActivity activity, final DialogInterface.OnClickListener onOKClick) {
        Language mLanguage = Language.getInstance(activity);
        if(mProgressDialog != null)
            mProgressDialog.hide();
        showOKDialog(
                activity,
                mLanguage.getText("teleyare"),
                mLanguage.getText("not_any_experts"),
                onOKClick
        );
    }


    public void goUpdateOtherMarkets(Context context) {
        String appPackageName = context.getPackageName();
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + appPackageName)), "choose");
        context.startActivity(intent);
    }

    /**
     * Opens the Play Store web page for this app's package; the system routes the URL to a browser
     * or a store app.
     */
    public void goUpdateGooglePlay(Context context) {
        String appPackageName = context.getPackageName();
        Intent i = new Intent(
                Intent.ACTION_VIEW);
        i.setData(Uri
                .parse("https://play.google.com/store/apps/details?id="
                        + appPackageName));
        context.startActivity(i);
    }

    /**
     * Builds the same intent as goUpdateGooglePlay.
     */
    public void goUpdateMarcket(Context context) {
        String appPackageName = context.getPackageName();
        Intent i = new Intent(
                Intent.ACTION_VIEW);
        i.setData(Uri
                .parse("https://play.google.com/store/apps/details?id="

                        + appPackageName));
        context.startActivity(i);
    }


    public void startActivityForShowingBitmapOf(BaseActivity activity, final Bitmap bitmap, ImageView sharedElement) {
        PhotoViewActivity.startActivity(activity, bitmap, sharedElement);
    }

    /**
     * The key's text is a format template where "---" marks line breaks; it receives seven
     * arguments in order: full name, short bio, price, average rate, the fixed maximum 5, and the
     * expert number twice. If formatting throws, the fallback text stays and sharing still goes
     * ahead.
     */
    public void shareExpertOrTelefun(final Context context, User expert, String formatShareTextKey, String shareTitleKey) {

        String shareBody;
        String textToShareFormat = Language.getInstance(context).getText(formatShareTextKey).replaceAll("---", "\n");
        int MAX_RATE_EXPERT = 5;

        shareBody = "a problem in sharing...";
        try {
            shareBody = String.format(textToShareFormat,
                    expert.getFullName(),
                    expert.getShortBio(),
                    expert.getPrice(),
                    expert.getAverageRate(),
                    MAX_RATE_EXPERT,
                    expert.getExpertNumber(),
                    expert.getExpertNumber()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Two visit-card links are appended whether or not formatting worked: expert number 42
        // gives BASE_URL + "_visitcard/42-1" and "_visitcard/42-2". expert must be non-null, since
        // the catch above covers only the format call and these lines dereference it again.
        shareBody += "\r\n\r\n" + G.BASE_URL + "_visitcard/" + expert.getExpertNumber() + "-1";
        shareBody += "\r\n" + G.BASE_URL + "_visitcard/" + expert.getExpertNumber() + "-2";

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, Language.getInstance(context).getText(shareTitleKey));
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        // Always shows the system chooser, with the fixed label "Share using".
        context.startActivity(Intent.createChooser(sharingIntent, "Share using"));
    }

    /**
     * Differs from shareTelefun only in the template and title keys.
     */
    public void shareExpert(final Context context, User expert) {
        shareExpertOrTelefun(context, expert, "format_share_expert_text", "share_expert_title");
    }

    public void shareTelefun(final Context context, User expert) {
        shareExpertOrTelefun(context, expert, "format_share_telefun_text", "share_telefun_title");
    }


    /**
     * The shared text is the plain link from the "share_link" key; the "share_link_title" text
     * becomes subject and title.
     */
    public void shareTeleyare(BaseActivity activity) {
        String apkLink = Language.getInstance(activity).getText("share_link");
        String formatDownloadWebLink = "<a href=\"%s\">%s</a>";
        String linkTitle = Language.getInstance(activity).getText("share_link_title");
        String textToShare = String.format(formatDownloadWebLink, apkLink, linkTitle);
        getInstance().shareLink(activity, apkLink, linkTitle);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET marks the chosen app's activity to be cleared from this
     * task when the task is reset; the title goes into both EXTRA_SUBJECT and EXTRA_TITLE, and the
     * link alone is the text.
     */
    private void shareLink(Context context, String link, String title) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        share.putExtra(Intent.EXTRA_SUBJECT, title);
        share.putExtra(Intent.EXTRA_TITLE, title);
        share.putExtra(Intent.EXTRA_TEXT, link);
        context.startActivity(Intent.createChooser(share, "Share link!"));
    }

    /**
     * 6 to 9 gives the "call_less_than_10" text; 5 or less, including 0 and negative counts, gives
     * "call_less_than_5"; 10 and up prints the digits. For example, 7 gives the
     * "call_less_than_10" text and 12 gives "12".
     */
    public String getFormattedTextOfCallCount(Language mLanguage, int countCalls) {
        String callCountText;
        if (countCalls < 10 && countCalls > 5) {
            callCountText = mLanguage.getText("call_less_than_10");
        } else if (countCalls <= 5)
            callCountText = mLanguage.getText("call_less_than_5");
        else {
            callCountText = String.format("%d", countCalls);
        }
        return callCountText;
    }

    /**
     * Chooses a template by which of getPrice and getPricePerCall are zero: both zero gives
     * "without_cost"; only getPrice gives the per-minute format; both give the
     * fixed-and-per-minute format with the per-call price first; only per-call gives the fixed
     * format. With price 300 and per-call 1000 the result is the fixed-and-per-minute template
     * filled with 1000, then 300.
     */
    public String getFormattedExpertPrice(Language mLanguage, User expert) {
        String expertPriceFormatted;
        if (expert.getPrice() == 0 && expert.getPricePerCall() == 0) {
            expertPriceFormatted = mLanguage.getText("without_cost");
        } else if (expert.getPricePerCall() == 0 && expert.getPrice() != 0) {

            expertPriceFormatted = String.format(mLanguage.getText("format_price_per_min_short"), expert.getPrice());
        } else if (expert.getPricePerCall() != 0 && expert.getPrice() != 0) {
            expertPriceFormatted = String.format(mLanguage.getText("format_price_fixed_and_per_min_short"), expert.getPricePerCall(), expert.getPrice());
        } else if (expert.getPricePerCall() != 0 && expert.getPrice() == 0) {
            expertPriceFormatted = String.format(mLanguage.getText("format_price_fixed_short"), expert.getPricePerCall());
        } else {
            expertPriceFormatted = "";
        }
        return expertPriceFormatted;
    }

    /**
     * Also sets mTextView's colour as a side effect, parsed with Color.parseColor from a text
     * looked up per band, so each colour text must be a form it accepts such as "#RRGGBB" or it
     * throws IllegalArgumentException. Every band uses the same format key; a rate of 40 falls in
     * the 26–50 band. A rate below 0 or above 100 returns "" and leaves the colour unchanged.
     */
    public String getFormattedExpertReplyRate(Language mLanguage, User expert, TextView mTextView, Context mContext) {
        String strOut = "";
        if (expert.getReplyRate() >= 0 && expert.getReplyRate() <= 25) {
            mTextView.setTextColor(Color.parseColor(mLanguage.getText("reply_rate_color_0_25")));
            strOut = String.format(mLanguage.getText("format_expert_reply_rate"), expert.getReplyRate());
        } else if (expert.getReplyRate() >= 26 && expert.getReplyRate() <= 50) {
            mTextView.setTextColor(Color.parseColor(mLanguage.getText("reply_rate_color_26_50")));
            strOut = String.format(mLanguage.getText("format_expert_reply_rate"), expert.getReplyRate());
        } else if (expert.getReplyRate() >= 51 && expert.getReplyRate() <= 75) {
            mTextView.setTextColor(Color.parseColor(mLanguage.getText("reply_rate_color_51_75")));
            strOut = String.format(mLanguage.getText("format_expert_reply_rate"), expert.getReplyRate());
        } else if (expert.getReplyRate() >= 76 && expert.getReplyRate() <= 100) {
            mTextView.setTextColor(Color.parseColor(mLanguage.getText("reply_rate_color_76_100")));
            strOut = String.format(mLanguage.getText("format_expert_reply_rate"), expert.getReplyRate());
        }
        return strOut;
    }

    /**
     * Builds the text shown when an expert is off work immediately, comparing the stored off time
     * with server time from ExpertWorkingTimeController seeded with G.serverTimeInMilliSecond.
     */
    public String getImmediatelyOffMessageText(Context context, User expert) {
        String outMessage;
        Language mLanguage = Language.getInstance(context);
        ExpertWorkingTimeController expertWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
        // The stored value is in seconds; multiplying by 1000L makes the product a long, so a
        // large second count does not overflow int.
        long immediatelyOffInMillis = expert.getImmediatelyOffWorkInSecond() * 1000L;
        long expertLocalTime = expertWorkingTimeController.getOnlineServerTime().getTime().getTime();

        // Math.abs makes an off time in the past or future count the same. The limit below,
        // 31,556,952,000 ms, is 365.2425 days × 86,400,000 ms; an off time of 0 seconds is decades
        // from server time and so gets the "until further notice" text.
        long distanceTime = Math.abs(expertLocalTime - immediatelyOffInMillis);

        // more than about one year away: treated as off until further notice
        if(distanceTime > 31556952000L) {
            outMessage = mLanguage.getText("expert_is_off_immediately_to_next_notice");
        } else{
            // For an off time within that range, a second controller computes the date, and
            // Helper.getStringDate formats it into the "expert_is_off_immediately_to" template.
            ExpertWorkingTimeController immediatelyOffWorkingTimeController = new ExpertWorkingTimeController(G.serverTimeInMilliSecond);
            Date offAtLocalTime = immediatelyOffWorkingTimeController.getImmediatelyOffWorkOfExpert(expert);
            outMessage = String.format(mLanguage.getText("expert_is_off_immediately_to"), Helper.getStringDate(offAtLocalTime));
        }
        return outMessage;
    }

    /**
     * Created lazily on the first call and reused afterwards, so the shared fields above keep
     * their values between callers.
     */
    public static ViewManager getInstance() {
        if (mInstance == null) {
            mInstance = new ViewManager();
        }
        return mInstance;
    }

    /**
     * Does nothing for a null context. Title and message are shown as given and only the button
     * text is looked up; the OK handler calls onOKClick first and then cancels the dialog.
     */
    public void showOKDialog(Context context, String title, String message, final DialogInterface.OnClickListener onOKClick){
        if (context != null) {
            Language mLanguage = Language.getInstance(context);
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle(title);
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton(mLanguage.getText("ok"), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (onOKClick != null) {
                        onOKClick.onClick(dialog, which);
                    }
                    dialog.cancel();
                }
            });
            alertDialog.show();
        }
    }

   /**
    * Maps x linearly from the range a1..a2 to b1..b2 without clamping: x=5, a1=0, a2=10, b1=100,
    * b2=200 gives percentX 0.5 and y 150, while x=15 gives 250. Equal a1 and a2 divide by zero and
    * yield Infinity or NaN in float, not an exception.
    */
   public static float getRatio(float x, float a1, float a2, float b1, float b2) {
        float percentX = (x - a1) / (a2 - a1);
        float y = (b2 - b1) * percentX + b1;
        return y;
    }

    /**
     * x is already a fraction of the range: x=0.25, b1=0, b2=40 gives 10; values outside 0..1
     * extrapolate.
     */
    public static float getRatio(float x, float b1, float b2) {
        float y = (b2 - b1) * x + b1;
        return y;
    }

    /**
     * Opens this app's details page in system settings via a "package:" URI.
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start it, while NO_HISTORY and
     * EXCLUDE_FROM_RECENTS keep it out of the back stack and recents once the user leaves.
     */
    public void showPermissionPage(Context context) {
        Intent it = new Intent();
        it.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        it.addCategory(Intent.CATEGORY_DEFAULT);
        it.setData(Uri.parse("package:" + context.getPackageName()));
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        it.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(it);
    }

    /**
     * States 0, 1, 2 and 4 map to the online, offline, busy and off-day colour resources; 3 and
     * any other value return Color.BLACK.
     */
    public int getExpertStateColor(Context context, int expertState) {
        int stateColor = Color.BLACK;
        switch (expertState) {
            case 0:
                stateColor = context.getResources().getColor(R.color.onlineState);
                break;
            case 1:
                stateColor = context.getResources().getColor(R.color.offlineState);
                break;
            case 2:
                stateColor = context.getResources().getColor(R.color.busyState);
                break;
            case 4:
                stateColor = context.getResources().getColor(R.color.offDayState);
                break;
            default:
                break;
        }
        return stateColor;
    }

    /**
     * Takes the time part as index 1 of Helper.getStringDate's text split on " - ", so that text
     * must contain " - " or ArrayIndexOutOfBoundsException is thrown. Second, minute, hour and
     * today-at units use count templates; yesterday-or-tomorrow prefixes the "yesterday" text to
     * the time; day appends the time to the day count. Any other unit returns the full date text
     * unchanged.
     */
    public String getDistanceDateOfText(Calendar date, Language mLanguage) {
        String message = null;
        ExpertWorkingTimeController expertWorkingTimeController = new ExpertWorkingTimeController();
        ExpertWorkingTimeController.MyDateDistance distance = expertWorkingTimeController.getDateDistanceOf(date);
        message = Helper.getStringDate(date.getTime());
        String timeOnly = message.split(" - ")[1];
        if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_SECOND) {
            message = String.format(mLanguage.getText("format_%d_sec_ago"), distance.getValue());
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_MIN) {
            message = String.format(mLanguage.getText("format_%d_min_ago"), distance.getValue());
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_HOUR) {
            message = String.format(mLanguage.getText("format_%d_hour_ago"), distance.getValue());
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_TODAY_AT) {
            message = String.format(mLanguage.getText("format_%d_hour_ago"), distance.getValue());
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_YESTERDAY_OR_TOMORROW) {
            message = mLanguage.getText("yesterday") + " - " + timeOnly;
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_DAY) {
            message = String.format(mLanguage.getText("format_%d_day_ago"), distance.getValue()) + " - " + timeOnly;
        }

        return message;
    }

    /**
     * Wraps the Date in a Calendar in the default time zone and delegates to the Calendar form.
     */
    public String getDistanceDateOfTextFull(Date  serverTime, Language mLanguage) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(serverTime);
        return getDistanceDateOfTextFull(calendar, mLanguage);
    }
    /**
     * Treats serverTime as epoch milliseconds.
     */
    public String getDistanceDateOfTextFull(long serverTime, Language mLanguage) {
        return getDistanceDateOfTextFull(new Date(serverTime), mLanguage);
    }

    /**
     * Same rules as getDistanceDateOfText plus week (with the time appended), month and year
     * (count only); a unit outside these still returns the full date text.
     */
    public String getDistanceDateOfTextFull(Calendar date, Language mLanguage) {
        String message = null;
        ExpertWorkingTimeController expertWorkingTimeController = new ExpertWorkingTimeController();
        ExpertWorkingTimeController.MyDateDistance distance = expertWorkingTimeController.getDateDistanceOf(date);
        message = Helper.getStringDate(date.getTime());
        String timeOnly = message.split(" - ")[1];
        if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_SECOND) {
            message = String.format(mLanguage.getText("format_%d_sec_ago"), distance.getValue());
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_MIN) {
            message = String.format(mLanguage.getText("format_%d_min_ago"), distance.getValue());
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_HOUR) {
            message = String.format(mLanguage.getText("format_%d_hour_ago"), distance.getValue());
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_TODAY_AT) {
            message = String.format(mLanguage.getText("format_%d_hour_ago"), distance.getValue());
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_YESTERDAY_OR_TOMORROW) {
            message = mLanguage.getText("yesterday") + " - " + timeOnly;
        } else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_DAY) {
            message = String.format(mLanguage.getText("format_%d_day_ago"), distance.getValue()) + " - " + timeOnly;
        }
        else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_WEEK){
            message = String.format(mLanguage.getText("format_%d_week_ago"), distance.getValue()) + " - " + timeOnly;
        }
        else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_MONTH){
            message = String.format(mLanguage.getText("format_%d_month_ago"),distance.getValue());
        }
        else if (distance.getUnit() == ExpertWorkingTimeController.MyDateDistance.UNIT_YEAR){
            message = String.format(mLanguage.getText("format_%d_years_ago"),distance.getValue());
        }

        return message;
    }

    /**
     * The message text comes from errorKey. The "charge" button opens a ChargeCreditDialog for the
     * same activity and then dismisses this alert; cancel only closes it.
     */
    public void showCreditIsNotEnoughDialog(final BaseActivity baseActivity, String expertUUID,
                                            final String errorKey) {
        Language mLanguage = Language.getInstance(baseActivity);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(baseActivity);
        alertDialog.setTitle(mLanguage.getText("charge"));
        alertDialog.setMessage(mLanguage.getText(errorKey));
        alertDialog.setPositiveButton(mLanguage.getText("charge"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                new ChargeCreditDialog(baseActivity).show();
                dialog.dismiss();
            }
        });
        alertDialog.setNegativeButton(mLanguage.getText("cancel"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Adds both extras every time; clearTop true goes through
     * activity.startActivity_andFinishOldActivities instead of a plain startActivity.
     */
    public void startMainActivity(BaseActivity activity, boolean clearTop, boolean havePersonalExperts) {
        Intent intent = getMainActivityIntent(activity);
        intent.putExtra(START_ACTIVITY_VIA_SMART_FRAGMENT, START_ACTIVITY_VIA_SMART_FRAGMENT);
        intent.putExtra(HAVE_PERSONAL_EXPERT, havePersonalExperts);
        if (!clearTop) {
            activity.startActivity(intent);
        } else {
            activity.startActivity_andFinishOldActivities(intent);
        }
    }

    /**
     * Plain explicit intent to MainActivity, with no extras or flags.
     */
    public Intent getMainActivityIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }
    /**
     * aView supplies the context for text lookup and the dialog, while mContext is used for the
     * request and the toasts; both must be non-null.
     */
    public  void showUnsubscribeDialog(final Context mContext, final View aView){
        final Language mLanguage = Language.getInstance(aView.getContext()) ;
        final AlertDialog.Builder builder =  new AlertDialog.Builder(aView.getContext());
        builder.setMessage(mLanguage.getText("unsubscribe_message"));
        builder.setNegativeButton(mLanguage.getText("no"), null);
        builder.setPositiveButton(mLanguage.getText("yes"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Loading is turned on before the request starts and turned off again only on the
                // success path.
                builder.enableLoading(true);
                UnsubscribeIrancell unsubscribeIrancell = new UnsubscribeIrancell(mContext);
                // On success a toast is shown and the dialog is closed. onError looks up the given
                // message as a key, shows it and closes the dialog but leaves loading enabled;
                // onFail does nothing, so the dialog stays open in its loading state.
                unsubscribeIrancell.sendRequest(new UnsubscribeIrancell.Listener() {
                    @Override
                    public void onSuccessUnSubscribe() {
                        Toast.makeText(mContext,
                                mLanguage.getText("unsubscribe_success"),
                                Toast.LENGTH_SHORT).show();
                        builder.dismiss();
                        builder.enableLoading(false);

                    }

                    @Override
                    public void onFail(Throwable t) {

                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(mContext,
                                mLanguage.getText(message),
                                Toast.LENGTH_SHORT).show();
                        builder.dismiss();
                    }
                });
            }
        });
        builder.setCancelable(true);
        builder.setTitle(mLanguage.getText("Unsubscribe_irancell"));
        builder.show();
    }
}
