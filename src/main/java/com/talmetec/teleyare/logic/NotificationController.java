/*
 * Builds and posts Android notifications for server push messages, and chooses which screen a tap
 * opens. Every public showNotification overload ends in the six-argument version. That version
 * fills in defaults for a null title, body or target intent, wraps the intent in a one-shot
 * PendingIntent and posts it through the system NotificationManager under the given id. Messages
 * that carry a uri go through m_getIntentByUriScheme, which routes "teleyare" uris by authority
 * and path to private helpers that pass an Intent to an OnIntent callback, and the callback then
 * posts the notification. Most helpers exist twice, once for Gcm and once for
 * PushNotificationModel, with matching logic; when a guest or expert check on the shared Social
 * instance fails, the callback is never called and nothing is posted.
 */
package com.talmetec.teleyare.logic;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Gravity;

import com.talmetec.teleyare.R;
import com.talmetec.teleyare.activities.AccountActivity;
import com.talmetec.teleyare.activities.CallLogActivity;
import com.talmetec.teleyare.activities.CommentActivity;
import com.talmetec.teleyare.activities.ExpertListActivity;
import com.talmetec.teleyare.activities.ExpertPageActivity;
import com.talmetec.teleyare.activities.ExpertProfileActivity;
import com.talmetec.teleyare.activities.FavoriteExpertListActivity;
import com.talmetec.teleyare.activities.PhotoViewActivity;
import com.talmetec.teleyare.activities.RecentActionsActivity;
import com.talmetec.teleyare.activities.TurnoverActivity;
import com.talmetec.teleyare.classes.categories.GetCategoryById;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.classes.common.firebase.fcm.PushNotificationModel;
import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.messaging.SyncPartners;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.Gcm;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.question.and.answers.activity.AnswerActivity;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;
import com.talmetec.teleyare.views.ViewManager;
import com.thefinestartist.finestwebview.FinestWebView;

import java.util.Random;

import org.json.JSONException;

public class NotificationController {
    /**
     * Localized text lookup; it supplies the default title, the "expert_is_online_now" body, the
     * turnover templates and the web view title.
     */
    private final Language mLanguage;
    /**
     * Stored by setVibration and read back by isEnableVibration.
     */
    private boolean mIsEnableVibration;
    private Context mContext;
    /**
     * Shared session state; its guest-mode and expert flags decide whether the uri routes produce
     * an intent at all.
     */
    private Social mSocial;


    /**
     * Language and Social come from their getInstance calls with this context; the context itself
     * is kept for building intents and the PendingIntent and for looking up the system service.
     */
    public NotificationController(Context context) {
        mLanguage = Language.getInstance(context);
        mContext = context;
        mSocial = Social.getInstance(context);

    }

    /**
     * Show a notification that calls an activity when you touch it
     *
     * @param notifyID       Notification ID (If you change ID, it creates your notification again)
     * @param title          Notification Title
     * @param messageBody    Text of Notification
     * @param bitmapLargeIcon   The large icon for Notification
     * @param activityToCall a {@link Intent} variable that its TargetActivity is the activity that
     *                       you want to call after touching the notification
     */
    public void showNotification(int notifyID, String title, String messageBody, Bitmap bitmapLargeIcon, Intent activityToCall, int requestCode) {
        // Null inputs are replaced rather than rejected, so callers such as the web-link helpers
        // may pass a null intent: a null title becomes the localized text for the key "teleyare",
        // and a null body becomes empty.
        if (title == null) {
            title = mLanguage.getText("teleyare");
        }
        if (activityToCall == null) {
            activityToCall = new Intent(mContext,
                    RecentActionsActivity.class);
            // CLEAR_TOP makes the tap close any activities above an existing RecentActionsActivity
            // instead of stacking another copy on top.
            activityToCall.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (messageBody == null) {
            messageBody = "";
        }

        PendingIntent pending;

        // The request code keeps PendingIntents apart: two intents that differ only in their
        // extras share one PendingIntent when the request code matches, so most callers pass a
        // random one. FLAG_ONE_SHOT lets this PendingIntent fire only once.
        pending = PendingIntent.getActivity(mContext,
                requestCode /* Request code */, activityToCall,
                PendingIntent.FLAG_ONE_SHOT);

        // The default notification ringtone is set on the builder here, and DEFAULT_SOUND is also
        // ORed in after build.
        Uri defaultSoundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder;

        notificationBuilder = new NotificationCompat.Builder(mContext);
        notificationBuilder.setSmallIcon(getNotificationIcon());

        if (bitmapLargeIcon != null) {
            notificationBuilder.setLargeIcon(bitmapLargeIcon);

        }

        notificationBuilder.setContentTitle(title);

        // BigTextStyle shows the whole body when the notification is expanded, while
        // setContentText gives the collapsed one-line text.
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));

        // Auto-cancel removes the notification once it is tapped.
        notificationBuilder.setContentText(messageBody).setAutoCancel(true);
        notificationBuilder.setSound(defaultSoundUri);
        notificationBuilder.setContentIntent(pending);
        Notification notification;
        notification = notificationBuilder.build();
        // The defaults are ORed into the built notification, which adds system vibration and sound
        // without clearing other default bits.
        notification.defaults |= Notification.DEFAULT_VIBRATE;

        notification.defaults |= Notification.DEFAULT_SOUND;
        NotificationManager notificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // notify replaces any notification already showing under the same id. Callers that reuse
        // an id (0 for the short overloads, a question or expert number for others) therefore
        // update one slot instead of stacking.
        notificationManager.notify(notifyID, notification);
    }

    /**
     * Returns R.mipmap.ic_launcher on every API level.
     */
    @DrawableRes
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (useWhiteIcon) {
        }
        return R.mipmap.ic_launcher;
    }

    public void showNotification(String title, String messageBody, Bitmap bitmapLargeIcon, Intent activityToCall, int requestCode) {
        // Uses notification id 0, so every call through this overload and the shorter ones
        // replaces the previous such notification.
        showNotification(0, title, messageBody, bitmapLargeIcon, activityToCall, requestCode);
    }

    /**
     * Show a notification that calls an activity when you touch it
     *
     * @param title          Notification Title
     * @param messageBody    Text of Notification
     * @param activityToCall a {@link Intent} variable that its TargetActivity is the activity that
     *                       you want to call after touching the notification
     */
    public void showNotification(String title, String messageBody, Intent activityToCall, int requestCode) {
        // Passes no large icon.
        showNotification(title, messageBody, null, activityToCall, requestCode);
    }

    /**
     * just like the old method except this method send an notification without any title
     *
     * @param message Message is shown in Notification
     */
    public void showNotification(String message) {
        // Passes no title, no intent and request code 0, so the default title is shown and a tap
        // opens RecentActionsActivity.
        showNotification(null, message, null,0);

    }

    /**
     * Display message and title that come with param and call {@link RecentActionsActivity} after touching
     *
     * @param title   The Title of Notification
     * @param message The message of Notification
     */
    public void showNotification(String title, String message) {
        showNotification(title, message, null, 0);

    }

    /**
     * get GCM model and display notification with the intent resolved from its uri
     *
     * @param gcm GCM Model that comes from server
     */
    public void showNotification(final Gcm gcm) {
        // The notification is posted from inside the callback. If routing ends without calling it
        // (unknown authority, guest user, failed category lookup), nothing is shown. The random
        // request code keeps this PendingIntent apart from earlier ones.
        m_getIntentByUriScheme(gcm, new OnIntent() {
            @Override
            public void onIntent(Intent intent) {
                showNotification(gcm.getTitle(), gcm.getMessage(), intent,m_getRandomId());
            }
        });

    }


    public void showNotification(final PushNotificationModel gcm) {
        // Same flow as the Gcm overload above, for the FCM model.
        m_getIntentByUriScheme(gcm, new OnIntent() {
            @Override
            public void onIntent(Intent intent) {
                showNotification(gcm.getTitle(), gcm.getMessage(), intent,m_getRandomId());
            }
        });

    }

    /**
     * Display notification for comes message from gcm
     */
    public void shwNewMessage(Gcm gcm) {
        // Posts no notification itself. It starts a partner sync through the SyncPartners
        // singleton and constructs the messaging package's NotificationManager, which is a
        // different class from android.app.NotificationManager.
        Log.i("GCM", "messaging is new message :)");
        SyncPartners syncPartners = SyncPartners.getInstance(mContext);
        syncPartners.synchronize(0);
        new com.talmetec.teleyare.messaging.NotificationManager(mContext, true, true);
    }

    public void shwNewMessage(PushNotificationModel gcm ) {
            // FCM version of the method above, with the same sync and constructor call.
            Log.i("FCM", "messaging is new message :)");
            SyncPartners syncPartners = SyncPartners.getInstance(mContext);
            syncPartners.synchronize(0);
            new com.talmetec.teleyare.messaging.NotificationManager(mContext, true, true);
        }


    /**
     * GCM Notification for show ExpertProfileActivity
     */
    public void showNotificationFor_expertProfile(int notifyID, User expert) {
        // The whole User goes into the intent under EXTRA_EXPERT. The large icon is read from the
        // cache under Social's cache directory, keyed by the expert's profile image links.
        Intent intent = new Intent(mContext, ExpertProfileActivity.class);
        intent.putExtra("EXTRA_EXPERT", expert);
        CacheControllerCompat cacheControllerCompat = new CacheControllerCompat(Social.getInstance(mContext).getCacheDir().getPath());
        Bitmap bitmapLargeIcon = cacheControllerCompat.get(expert.getProfileImageIDLinks());
        // The title is the expert's full name and the body is the localized "expert_is_online_now"
        // text. When callers reuse notifyID, repeated alerts for one expert replace each other.
        showNotification(notifyID, expert.getFullName(), mLanguage.getText("expert_is_online_now"), bitmapLargeIcon, intent, m_getRandomId());

    }

    /**
     * Show notification for comes QuestionAnswer from gcm
     */
    public void showNotificationFor_showQuestionAnswer(QuestionsModel questionsModel, Gcm gcm) {
        Intent intent = new Intent(mContext, AnswerActivity.class);
        intent.putExtra(AnswerActivity.QUESTION_MODEL, questionsModel);
        // The long question id is narrowed to int, which keeps its low 32 bits, and serves as the
        // notification id. A new answer to the same question therefore replaces the earlier
        // notification.
        showNotification((int) questionsModel.getQuestionID(), gcm.getTitle(), gcm.getMessage(), null, intent, m_getRandomId());

    }

    public void showNotificationFor_showQuestionAnswer(QuestionsModel questionsModel, PushNotificationModel gcm) {
        Intent intent = new Intent(mContext, AnswerActivity.class);
        intent.putExtra(AnswerActivity.QUESTION_MODEL, questionsModel);
        // Same as the Gcm version above, including the narrowed question id.
        showNotification((int) questionsModel.getQuestionID(), gcm.getTitle(), gcm.getMessage(), null, intent, m_getRandomId());

    }

    /**
     * Show notification to customer
     *
     * @param expertNumber Number of Expert
     * @param gcm          The {@link Gcm} that comes from server
     * @param expertIcon   The {@link Bitmap} that is set as large icon
     */
    public void showNotificationFor_expertProfile(int expertNumber, Gcm gcm, Bitmap expertIcon) {
        Intent intent = new Intent(mContext, ExpertProfileActivity.class);
        // The number is stored as a String extra, so 42 becomes "42", which matches the String
        // extra the uri routes put under the same key.
        intent.putExtra("EXTRA_EXPERT_NUMBER", expertNumber + "");
        // The expert number is also the notification id, so each expert has one notification slot.
        showNotification(expertNumber, gcm.getTitle(), gcm.getMessage(), expertIcon, intent, m_getRandomId());

    }



    /**
     * Show notification to customer
     *
     * @param expert  info of expert
     */
    public void showNotificationFor_expertProfile(User expert, PushNotificationModel gcm, Bitmap expertIcon) {
        Intent intent = new Intent(mContext, ExpertProfileActivity.class);
        intent.putExtra("EXTRA_EXPERT", expert);
        // Unlike the Gcm overload, this one passes the whole User under EXTRA_EXPERT; the
        // notification id comes from the expert's number.
        showNotification(expert.getExpertNumber(), gcm.getTitle(), gcm.getMessage(), expertIcon, intent, m_getRandomId());

    }
    /**
     * show notification for rateAndComment GCM
     */
    public void showNotificationFor_rateAndComment(int id, Gcm gcmModel, CallLogModel callLogModel, int requestCode) {
        Intent intent = CommentActivity.getIntent(mContext, callLogModel, true);
        // Here the caller supplies both the notification id and the request code.
        showNotification(id, gcmModel.getTitle(), gcmModel.getMessage(), null, intent, requestCode);

    }

    public void showNotificationFor_rateAndComment(int id, PushNotificationModel gcmModel, CallLogModel callLogModel, int requestCode) {
        Intent intent = CommentActivity.getIntent(mContext, callLogModel, true);
        showNotification(id, gcmModel.getTitle(), gcmModel.getMessage(), null, intent, requestCode);

    }

    /**
     * show notification for comes callbackRequestGcm from server
     */
    public void showNotificationFor_callbackRequest(int id, String customerUUID, Gcm gcmModel, int requestCode) {
        // Opens the expert panel, which holds the callback list; customerUUID is not put into the intent.
        Intent intent = new Intent(mContext, ExpertPageActivity.class);
        showNotification(id, gcmModel.getTitle(), gcmModel.getMessage(), null, intent, requestCode);

    }

    public void showNotificationFor_callbackRequest(int id, String customerUUID, PushNotificationModel gcmModel, int requestCode) {
        // Same target as the Gcm version above.
        Intent intent = new Intent(mContext, ExpertPageActivity.class);
        showNotification(id, gcmModel.getTitle(), gcmModel.getMessage(), null, intent, requestCode);

    }

    /**
     * show notification for comes gcm from server that contains link to show
     */
    public void showNotificationFor_openWebLink(int id, String link, String mode, Gcm gcm, int requestCode) {
        Intent intent;
        // Mode is matched by substring, so any mode text containing "intent" hands the link to an
        // external viewer through ACTION_VIEW, and every other mode shows it in PhotoViewActivity.
        // A null mode throws NullPointerException, which is not caught here.
        if (mode.contains("intent")) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
        } else {
            intent = PhotoViewActivity.getIntent(mContext, link);
        }
        showNotification(id, gcm.getTitle(), gcm.getMessage(), null, intent, requestCode);

    }

    public void showNotificationFor_openWebLink(int id, String link, String mode, PushNotificationModel gcm, int requestCode) {
        Intent intent = null;
        // In this version the "intent" mode opens the link in an in-app FinestWebView right away,
        // when the message is handled rather than when it is tapped. The intent stays null, so the
        // notification posted below falls back to RecentActionsActivity.
        if (mode.contains("intent")) {
            new FinestWebView.Builder(mContext)
                    .theme(R.style.FinestWebViewTheme)
                    .titleDefault(mLanguage.getText("teleyare"))
                    .showUrl(true)
                    .statusBarColorRes(R.color.colorPrimaryDark)
                    .toolbarColorRes(R.color.colorPrimary)
                    .titleColorRes(R.color.finestWhite)
                    .urlColorRes(R.color.white)
                    .iconDefaultColorRes(R.color.finestWhite)
                    .webViewSupportZoom(true)
                    .webViewDisplayZoomControls(true)
                    .progressBarColorRes(R.color.finestWhite)
                    .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                    .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                    .stringResCopiedToClipboard(R.string.copied_to_clipboard)
                    .showSwipeRefreshLayout(true)
                    .swipeRefreshColorRes(R.color.colorPrimaryDark)
                    .menuSelector(R.drawable.selector_light_theme)
                    .menuTextGravity(Gravity.CENTER)
                    .setCustomAnimations(R.anim.activity_open_enter, R.anim.activity_open_exit, R.anim.activity_close_enter, R.anim.activity_close_exit)
                    .menuTextPaddingRightRes(R.dimen.defaultMenuTextPaddingLeft)
                    .dividerHeight(0)
                    .gradientDivider(false)
                    .setCustomAnimations(R.anim.slide_up, R.anim.hold, R.anim.hold, R.anim.slide_down)
                    .show(link);

        } else {
            // Other modes open the link in PhotoViewActivity on tap, as in the Gcm version.
            intent = PhotoViewActivity.getIntent(mContext, link);
        }
        showNotification(id, gcm.getTitle(), gcm.getMessage(), null, intent, requestCode);

    }

    /**
     * show notification for turnover
     *
     * @param gcm               Gcm That comes from server
     * @param transactionAmount Transaction amount
     * @param credit            Credit of user
     * @param turnoverType      Type of Transaction (defined in localString)
     */
    public void showNotificationFor_turnover(Gcm gcm, long transactionAmount, long credit, int turnoverType) {
        // The message field holds a key into the language table, not display text. A null or empty
        // key means nothing is posted.
        String message_key = gcm.getMessage();
        if (message_key != null && !message_key.equals("")) {
            // The localized template is formatted with the amount first and the credit second.
            // With two %d slots and the values 500 and 1200, the first slot reads 500 and the
            // second 1200. A placeholder that cannot take a long, such as %f, makes String.format
            // throw.
            message_key = String.format(mLanguage.getText(message_key), transactionAmount, credit);
            Intent intent = new Intent(mContext, TurnoverActivity.class);

            // A random notification id keeps each turnover alert on screen beside earlier ones,
            // and every one of them uses request code 0.
            showNotification(m_getRandomId(), gcm.getTitle(), message_key, null, intent,0);
        }

    }

    public void showNotificationFor_turnover(PushNotificationModel gcm, long transactionAmount, long credit, int turnoverType) {
        String message_key = gcm.getMessage();
        if (message_key != null && !message_key.equals("")) {
            // Same key lookup and formatting as the Gcm version above.
            message_key = String.format(mLanguage.getText(message_key), transactionAmount, credit);
            Intent intent = new Intent(mContext, TurnoverActivity.class);

            showNotification(m_getRandomId(), gcm.getTitle(), message_key, null, intent,0);
        }

    }

    public void showNotificationFor_FreeConsultation(PushNotificationModel gcm){

    }

    private int m_getRandomId() {
        // A new Random on each call gives any int, including negative values and, rarely, a repeat
        // of an earlier id.
        return new Random().nextInt();
    }


    /**
     * Stores whether vibration of notification is enabled
     *
     * @param isEnableVibration true to mark vibration of notification as enabled
     */
    public void setVibration(boolean isEnableVibration) {
        mIsEnableVibration = isEnableVibration;
    }

    public boolean isEnableVibration() {
        return mIsEnableVibration;
    }


    /**
     * Resolves the intent for the uri of the gcm: "teleyare" scheme uris are routed by their authority,
     * other uris are opened with a view intent; on any error the main activity intent is passed.
     */
    public void m_getIntentByUriScheme(Gcm gcm, @NonNull OnIntent onIntent) {
        // All routing runs inside one try. A null uri, scheme or authority, or an empty path in
        // the experts or users routes, throws and lands in the catch, which hands over the main
        // activity intent instead. An exception thrown by the callback itself lands there too.
        try {
            Uri uri = gcm.getUri();
            if (uri.getScheme().toLowerCase().equals("teleyare")) {
                String uriHost = uri.getAuthority().toLowerCase();
                // An authority other than these three matches no branch, so onIntent is never
                // called and no notification results.
                if (uriHost.equals("categories")) {
                    m_getCategoriesIntent(gcm, onIntent);
                } else if (uriHost.equals("experts")) {
                    m_getExpertsIntent(gcm, onIntent);
                } else if (uriHost.equals("users")) {
                    m_getUsersIntent(gcm, onIntent);
                }

            } else {
                // Any uri without the "teleyare" scheme, such as an https link, goes to whichever
                // app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                onIntent.onIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The fallback comes from ViewManager, so even a malformed uri still produces a
            // notification.
            Intent intent = ViewManager.getInstance().getMainActivityIntent(mContext);
            onIntent.onIntent(intent);

        }
    }

    public void m_getIntentByUriScheme(PushNotificationModel gcm, @NonNull OnIntent onIntent) {
        // Same routing for the FCM model; see the Gcm version above.
        try {
            Uri uri = gcm.getUri();
            if (uri.getScheme().toLowerCase().equals("teleyare")) {
                String uriHost = uri.getAuthority().toLowerCase();
                if (uriHost.equals("categories")) {
                    m_getCategoriesIntent(gcm, onIntent);
                } else if (uriHost.equals("experts")) {
                    m_getExpertsIntent(gcm, onIntent);
                } else if (uriHost.equals("users")) {
                    m_getUsersIntent(gcm, onIntent);
                }

            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                onIntent.onIntent(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = ViewManager.getInstance().getMainActivityIntent(mContext);
            onIntent.onIntent(intent);

        }
    }

    private void m_getUsersIntent(Gcm gcm, OnIntent onIntent) {
        if (gcm.getUri().getPathSegments().get(0).equals("favorites")) {
            m_getFavoriteExpertIntent(gcm, onIntent);
        } else if (gcm.getUri().getPathSegments().get(0).equals("account")) {
            m_getUserAccountIntent(gcm, onIntent);
        } else if (gcm.getUri().getPathSegments().get(0).equals("calls")) {
            m_getUsersCallsIntent(gcm, onIntent);
        } else if (gcm.getUri().getPathSegments().get(0).equals("comments")) {
            // For comments, one segment (users/comments) opens the call log in comment mode. Two
            // segments open the comment screen only when the second is "rate" or "new", and any
            // other shape calls nothing.
            if (gcm.getUri().getPathSegments().size() == 1) {
                m_getUsersCommentsIntent(gcm, onIntent);
            } else if (gcm.getUri().getPathSegments().size() == 2) {
                if (gcm.getUri().getPathSegments().get(1).equals("rate") ||
                        gcm.getUri().getPathSegments().get(1).equals("new")) {
                    m_getUsersCommentOfUserIntent(gcm, onIntent);
                }

            }

        } else {
            String expertNumber = gcm.getUri().getLastPathSegment();
            Intent intent = new Intent(mContext, ExpertProfileActivity.class);
            intent.putExtra("EXTRA_EXPERT_NUMBER", expertNumber);
            onIntent.onIntent(intent);
        }
    }
        /**
         * FCM version of the users routing above, with the same branches.
         */
        private void m_getUsersIntent(PushNotificationModel gcm, OnIntent onIntent) {
        if (gcm.getUri().getPathSegments().get(0).equals("favorites")) {
            m_getFavoriteExpertIntent(gcm, onIntent);
        } else if (gcm.getUri().getPathSegments().get(0).equals("account")) {
            m_getUserAccountIntent(gcm, onIntent);
        } else if (gcm.getUri().getPathSegments().get(0).equals("calls")) {
            m_getUsersCallsIntent(gcm, onIntent);
        } else if (gcm.getUri().getPathSegments().get(0).equals("comments")) {
            if (gcm.getUri().getPathSegments().size() == 1) {
                m_getUsersCommentsIntent(gcm, onIntent);
            } else if (gcm.getUri().getPathSegments().size() == 2) {
                if (gcm.getUri().getPathSegments().get(1).equals("rate") ||
                        gcm.getUri().getPathSegments().get(1).equals("new")) {
                    m_getUsersCommentOfUserIntent(gcm, onIntent);
                }

            }

        } else {
            String expertNumber = gcm.getUri().getLastPathSegment();
            Intent intent = new Intent(mContext, ExpertProfileActivity.class);
            intent.putExtra("EXTRA_EXPERT_NUMBER", expertNumber);
            onIntent.onIntent(intent);
        }
    }


    /**
     * @param gcm      Gcm model that comes from server
     * @param onIntent the listener that will be called to pass the intent to it
     */
    private void m_getUsersCommentOfUserIntent(Gcm gcm, OnIntent onIntent) {
        // Guests get no intent. The call log record is parsed from the extra JSON, and a parse
        // failure is caught and printed here. It never reaches the outer fallback, so no
        // notification is posted.
        if (m_isUser()) {
            try {
                CallLogModel callLogModel = CallLogModel.fromJsonObject
                        (gcm.getExtra());
                // List mode is on only when the extra has no "mode" key at all; its value is not
                // read, so {"mode":0} still turns list mode off.
                boolean callLogListMode = (!gcm.getExtra().has("mode"));
                onIntent.onIntent(CommentActivity.getIntent(mContext, callLogModel, callLogListMode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    private void m_getUsersCommentOfUserIntent(PushNotificationModel gcm, OnIntent onIntent) {
        // Same guest check and parsing as the Gcm version above.
        if (m_isUser()) {
            try {
                CallLogModel callLogModel = CallLogModel.fromJsonObject
                        (gcm.getExtra());
                boolean callLogListMode = (!gcm.getExtra().has("mode"));
                onIntent.onIntent(CommentActivity.getIntent(mContext, callLogModel, callLogListMode));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param gcm      Gcm model that comes from server
     * @param onIntent the listener that will be called to pass the intent to it
     */
    private void m_getUsersCommentsIntent(Gcm gcm, OnIntent onIntent) {
        // Only signed-in users get the call log opened in comment mode.
        if (m_isUser()) {
            onIntent.onIntent(CallLogActivity.newIntentCommentMode(mContext));
        }
    }
    private void m_getUsersCommentsIntent(PushNotificationModel gcm, OnIntent onIntent) {
        if (m_isUser()) {
            onIntent.onIntent(CallLogActivity.newIntentCommentMode(mContext));
        }
    }

    private void m_getUsersCallsIntent(Gcm gcm, OnIntent onIntent) {
        // Opens the plain call log for users who are not guests.
        if (m_isUser()) {
            Intent intent = new Intent(mContext, CallLogActivity.class);
            onIntent.onIntent(intent);
        }
    }
    private void m_getUsersCallsIntent(PushNotificationModel gcm, OnIntent onIntent) {
        if (m_isUser()) {
            Intent intent = new Intent(mContext, CallLogActivity.class);
            onIntent.onIntent(intent);
        }
    }

    /**
     * @param uri      Uri of the gcm that comes from server
     * @param onIntent the listener that will be called to pass the intent to it
     */
    private void m_getCreditIntent(Uri uri, OnIntent onIntent) {
        Intent intent = new Intent(mContext, AccountActivity.class);
        onIntent.onIntent(intent);
    }

    private void m_getUserAccountIntent(Gcm gcm, OnIntent onIntent) {
        // Tests mSocial.isGuestMode directly, which is the same check as m_isUser.
        if (!mSocial.isGuestMode()) {
            Intent intent = new Intent(mContext, AccountActivity.class);
            onIntent.onIntent(intent);
        }
    }
    private void m_getUserAccountIntent(PushNotificationModel gcm, OnIntent onIntent) {
        if (!mSocial.isGuestMode()) {
            Intent intent = new Intent(mContext, AccountActivity.class);
            onIntent.onIntent(intent);
        }
    }


    private void m_getFavoriteExpertIntent(Gcm gcm, OnIntent onIntent) {
        // Favorites need a signed-in user; guests get no callback.
        if (!mSocial.isGuestMode()) {
            Intent intent = new Intent(mContext, FavoriteExpertListActivity.class);
            onIntent.onIntent(intent);
        }
    }
    private void m_getFavoriteExpertIntent(PushNotificationModel gcm, OnIntent onIntent) {
        if (!mSocial.isGuestMode()) {
            Intent intent = new Intent(mContext, FavoriteExpertListActivity.class);
            onIntent.onIntent(intent);
        }
    }

    private void m_getExpertsIntent(Gcm gcm, OnIntent onIntent) throws Exception {
        if (gcm.getUri().getPathSegments().get(0).equals("panel")) {
            m_getExpertPanelIntent(gcm, onIntent);

        } else {
            String expertNumber = gcm.getUri().getPathSegments().get(0);
            Intent intent = new Intent(mContext, ExpertProfileActivity.class);
            intent.putExtra("EXTRA_EXPERT_NUMBER", expertNumber);
            onIntent.onIntent(intent);
        }
    }
    private void m_getExpertsIntent(PushNotificationModel gcm, OnIntent onIntent) throws Exception {
        if (gcm.getUri().getPathSegments().get(0).equals("panel")) {
            m_getExpertPanelIntent(gcm, onIntent);

        } else {
            String expertNumber = gcm.getUri().getPathSegments().get(0);
            Intent intent = new Intent(mContext, ExpertProfileActivity.class);
            intent.putExtra("EXTRA_EXPERT_NUMBER", expertNumber);
            onIntent.onIntent(intent);
        }
    }

    private void m_getExpertPanelIntent(Gcm gcm, OnIntent onIntent) throws Exception {
        // Only accounts that Social marks as experts get the panel intent; other accounts get no
        // callback.
        if (mSocial.isExpert()) {
            Intent intent = new Intent(mContext, ExpertPageActivity.class);
            onIntent.onIntent(intent);
        }
    }
    private void m_getExpertPanelIntent(PushNotificationModel gcm, OnIntent onIntent) throws Exception {
        if (mSocial.isExpert()) {
            Intent intent = new Intent(mContext, ExpertPageActivity.class);
            onIntent.onIntent(intent);
        }
    }

    /**
     * The last path segment is the category id sent to GetCategoryById. The callback is called
     * only from onSuccess, with the fetched CatModel under EXTRA_CATEGORY; on failure or error no
     * intent is passed, so no notification appears.
     */
    private void m_getCategoriesIntent(Gcm gcm, final OnIntent onIntent) throws Exception {

        String categoryId = gcm.getUri().getLastPathSegment();
        new GetCategoryById(mContext).sendRequest(categoryId, new GetCategoryById.Listener() {
            @Override
            public void onSuccess(CatModel categoryModel) {
                Intent intent = new Intent(mContext, ExpertListActivity.class);
                intent.putExtra("EXTRA_CATEGORY", categoryModel);
                onIntent.onIntent(intent);
            }

            @Override
            public void onFail(Throwable error) {

            }

            @Override
            public void onError(String message) {

            }


        });


    }
    /**
     * FCM version of the category lookup above.
     */
    private void m_getCategoriesIntent(PushNotificationModel gcm, final OnIntent onIntent) throws Exception {

        String categoryId = gcm.getUri().getLastPathSegment();
        new GetCategoryById(mContext).sendRequest(categoryId, new GetCategoryById.Listener() {
            @Override
            public void onSuccess(CatModel categoryModel) {
                Intent intent = new Intent(mContext, ExpertListActivity.class);
                intent.putExtra("EXTRA_CATEGORY", categoryModel);
                onIntent.onIntent(intent);
            }

            @Override
            public void onFail(Throwable error) {

            }

            @Override
            public void onError(String message) {

            }


        });


    }

    /**
     * Signed-in means not in guest mode; the comment and call routes use this check.
     */
    private boolean m_isUser() {
        return !mSocial.isGuestMode();
    }



    /**
     * Receives the resolved Intent. Depending on the route it is called once, or not at all when a
     * check fails or no branch matches. For categories it is called from the request's success
     * listener.
     */
    public interface OnIntent {
        void onIntent(Intent intent);

    }


}
