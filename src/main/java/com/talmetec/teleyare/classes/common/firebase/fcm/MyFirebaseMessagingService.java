/*
 * Receives Firebase Cloud Messaging data messages and parses the "message" entry into a
 * PushNotificationModel. Messages whose receiver uuid differs from the signed-in user's are
 * dropped; the rest are routed by command to handlers that post notifications through
 * NotificationController. Messages from one fixed sender get the full command set, while senders
 * under "/topics/global" get a smaller set that also includes raising the maintenance flag.
 * Several handlers first fetch data from web services (answers, category, expert profile and
 * image) and post only from the success callback, so their notification can arrive later or not at
 * all. A separate JSON path either broadcasts locally when the app is in the foreground or posts a
 * tray notification through the FCM helper.
 */
package com.talmetec.teleyare.classes.common.firebase.fcm;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.talmetec.teleyare.activities.ExpertListActivity;
import com.talmetec.teleyare.activities.GiftActivity;
import com.talmetec.teleyare.activities.MainActivity;
import com.talmetec.teleyare.activities.NotifyOptionActivity;
import com.talmetec.teleyare.classes.categories.GetCategoryById;
import com.talmetec.teleyare.classes.categories.models.CatModel;
import com.talmetec.teleyare.classes.notifyList.UpdateNotification;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.NotificationController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.question.and.answers.activity.BlankActivity;
import com.talmetec.teleyare.question.and.answers.activity.CustomerQuestionsActivity;
import com.talmetec.teleyare.question.and.answers.classes.GetAnswers;
import com.talmetec.teleyare.question.and.answers.models.AnswersModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;
import com.talmetec.teleyare.smart.search.activities.SmartSearchActivity;
import com.x.caching.UltraBitmapDiskCacheDownloaderController;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCM";
    /**
     * Request codes handed to NotificationController for the rate-and-comment, callback-request
     * and web-link notifications; each of these command kinds gets its own code.
     */
    private static final int REQUEST_CODE_RATE_AND_COMMENT = 10;
    private static final int REQUEST_CODE_CALLBACK_REQUEST = 11;
    private static final int REQUEST_CODE_OPEN_WEB_LINK = 12;


    /**
     * Replaced by a new FCM helper on every text or big-image notification, so it only ever holds
     * the helper from the most recent call.
     */
    private FCM fcmHelper;
    /**
     * Rebuilt for each accepted message in onMessageReceived; the rate, callback, web-link,
     * answer, credit and expert-profile handlers depend on that, while the other handlers build
     * their own controller from the base context.
     */
    private NotificationController mNotificationController;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i(TAG, "new push notification is received");
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        remoteMessage.getData();
        if (remoteMessage.getData().size() > 0) {
            Log.i("FCM", "Data Payload: " + remoteMessage.getData().toString());
            String message = remoteMessage.getData().get("message");
            PushNotificationModel model = PushNotificationModel.fromJson(message);
            String myUuid = Social.getInstance(getApplicationContext()).getUserUuid();
            // The uuid check runs before the read request and before any notification, so a
            // message meant for another account leaves no trace beyond the log.
            if (!model.getReceiverUserUuid().equals(myUuid)) {
                Log.e(TAG, "RECEIVED_PUSH_FROM_SERVER --> PUSH_OWNER_IS_ANOTHER_USER :) ");
                return;
            }

            // Handlers throw JSONException when a required extra key is missing, and
            // NumberFormatException on bad numbers; both end here, so a malformed payload only
            // prints a stack trace and shows nothing.
            try {
                mNotificationController = new NotificationController(this);
                Log.i(TAG, model.getCommand());
                if (model.hasCommand()) {
                    Log.i(TAG, model.getTitle());
                    // Every command-bearing message is reported as read before dispatch, whatever
                    // its sender; the listener ignores all outcomes, so this request never blocks
                    // or changes the routing.
                    m_makeRequestForReadNotification(model);
                    // messages sent directly by the app's own sender id
                    if (remoteMessage.getFrom().equals("YOUR_FCM_SENDER_ID")) {
                        Log.i(TAG, "1 step");
                        // The else-if chain is checked in order and only the first matching
                        // predicate runs, so if a model ever satisfied two command checks, the
                        // earlier branch would win.
                        if (model.isCommentAndRateExpertCommand()) {
                            m_startCommandFor_showAndRateDialog(model);

                        } else if (model.isCallbackCommand()) {
                            m_startCommandFor_callbackRequest(model);

                        } else if (model.isWebLinkCommand()) {
                            m_startCommandFor_openWebLink(model);
                        } else if (model.isShowQuestionAnswer()) {
                            m_startCommandFor_showAnswer(model);
                        } else if (model.isCallRequestCommand()) {
                            m_startCommandFor_callRequest(model);
                        } else if (model.isUpdateCreditCommand()) {
                            m_startCommandFor_updateCredit(model);
                        } else if (model.isShowGiftActivity()) {
                            m_startCommandFor_showGiftActivity(model);
                        } else if (model.isShowFreeConsultation()) {
                            m_startCommandFor_showFreeConsultation(model);
                        }else if (model.isShowExpertList()) {
                            m_startCommandFor_showExpertList(model);
                        } else if (model.isShowSmartSearch()) {
                            m_startCommandFor_showSmartSearch(model);
                        } else if (model.isShowNewQuestion()) {
                            m_startCommandFor_showNewQuestion(model);
                        } else if (model.isShowMyQuestions()) {
                            m_startCommandFor_showMyQuestions(model);
                        } else if (model.isShowQuestionSubscription()) {
                            m_startCommandFor_showQuestionSubscription(model);
                        } else if (model.isShowExpertProfileCommand()) {
                            Log.i(TAG, "SHOW EXPERT PROFILE");
                            m_startCommandFor_showExpertProfile(model);
                        } else if (model.isSimpleNotificationCommand()) {
                            // Simple notifications and the show-all-questions command both go to
                            // the generic showNotification(model) with no extra data fetched.
                            mNotificationController.showNotification(model);
                        } else if (model.isNewChatMessage()) {
                            mNotificationController.shwNewMessage(model);
                        } else if (model.isShowAllQuestions()) {
                            mNotificationController.showNotification(model);
                        }

                    } else {
                        // Any other sender is handled only when its path starts with
                        // "/topics/global"; a prefix match also accepts longer topic names that
                        // begin with that text. Other senders get the read request and nothing
                        // more.
                        if (remoteMessage.getFrom().startsWith("/topics/global")) {
                            if (model.isSimpleNotificationCommand()) {
                                mNotificationController.showNotification(model);
                            } else if (model.isNewChatMessage()) {
                                mNotificationController.shwNewMessage(model);
                            } else if (model.isShowFreeConsultation()) {
                                m_startCommandFor_showFreeConsultation(model);
                            } else if (model.isShowQuestionSubscription()) {
                                m_startCommandFor_showQuestionSubscription(model);
                            } else if (model.isShowMyQuestions()) {
                                m_startCommandFor_showMyQuestions(model);
                            } else if (model.isShowExpertList()) {
                                m_startCommandFor_showExpertList(model);
                            } else if (model.isShowGiftActivity()) {
                                m_startCommandFor_showGiftActivity(model);
                            } else if (model.isShowNewQuestion()) {
                                m_startCommandFor_showNewQuestion(model);
                            } else if (model.isShowSmartSearch()) {
                                m_startCommandFor_showSmartSearch(model);
                            } else if (model.isUnderMaintenanceCommand()) {
                                // Only raises the maintenance flag, and nothing on this path shows
                                // a notification or clears the flag again.
                                Social.getInstance(this).setIsServiceUnderMaintenance(
                                        true);
                            } else if (model.isShowQuestionAnswer()) {
                                m_startCommandFor_showAnswer(model);
                            }else if (model.isWebLinkCommand()) {
                                m_startCommandFor_openWebLink(model);
                            }else if (model.isUpdateCreditCommand()) {
                                m_startCommandFor_updateCredit(model);
                            } else {
                                // The result is discarded: test commands and any unrecognised
                                // command end here with nothing shown beyond the read request
                                // already sent.
                                model.isTestCommand();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Handle Data Message
     */
    private void handleDataMessage(JSONObject json) {
        Log.e(TAG, "push json: " + json.toString());

        // Expects a "data" object holding title, message, is_background, image, timestamp and
        // payload. Each getter throws JSONException when its key is missing, so one absent field
        // aborts the whole method into the catch below. is_background is only logged; the
        // foreground test comes from FCM.isAppIsInBackground.
        try {
            JSONObject data = json.getJSONObject("data");

            String title = data.getString("title");
            String message = data.getString("message");
            boolean isBackground = data.getBoolean("is_background");
            String imageUrl = data.getString("image");
            String timestamp = data.getString("timestamp");
            JSONObject payload = data.getJSONObject("payload");

            Log.e(TAG, "title: " + title);
            Log.e(TAG, "message: " + message);
            Log.e(TAG, "isBackground: " + isBackground);
            Log.e(TAG, "payload: " + payload.toString());
            Log.e(TAG, "imageUrl: " + imageUrl);
            Log.e(TAG, "timestamp: " + timestamp);


            // In the foreground no tray notification is posted: listeners registered for the local
            // "pushNotification" action receive the message text, and only a sound is played.
            if (!FCM.isAppIsInBackground(getApplicationContext())) {
                // app is in foreground, broadcast the push message
                Intent pushNotification = new Intent("pushNotification");
                pushNotification.putExtra("message", message);
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification);

                // play notification sound
                FCM notificationHelper = new FCM(getApplicationContext());
                notificationHelper.playNotificationSound();
            } else {
                // app is in background, show the notification in notification tray
                Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
                resultIntent.putExtra("message", message);

                // check for image attachment
                if (TextUtils.isEmpty(imageUrl)) {
                    showNotificationMessage(getApplicationContext(), title, message, timestamp, resultIntent);
                } else {
                    // image is present, show notification with image
                    showNotificationMessageWithBigImage(getApplicationContext(), title, message, timestamp, resultIntent, imageUrl);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Showing notification with text only
     */
    private void showNotificationMessage(Context context, String title, String message, String timeStamp, Intent intent) {
        this.fcmHelper = new FCM(context);
        // NEW_TASK together with CLEAR_TASK makes the tapped notification start MainActivity in a
        // fresh task, clearing any activities already in that task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fcmHelper.showNotificationMessage(title, message, timeStamp, intent);
    }

    /**
     * Showing notification with text and image
     */
    private void showNotificationMessageWithBigImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl) {
        this.fcmHelper = new FCM(context);
        // Same flags as the text-only variant, so both notification styles open the target the
        // same way.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        fcmHelper.showNotificationMessage(title, message, timeStamp, intent, imageUrl);
    }

    /**
     * Returns any int, negative and zero included. The callback and web-link handlers use it as an
     * id, so each such notification gets its own id rather than a fixed one, and a clash between
     * two ids is unlikely but possible.
     */
    private int m_getRandomId() {
        final int random = new Random().nextInt();

        return random;
    }

    /* *************************************************
     *                  COMMANDS                       *
     *                                                 *
     *                                                 *
     * ************************************************/
    private void m_startCommandFor_showAndRateDialog(PushNotificationModel model)
            throws JSONException {


        // The call log comes from the model's extra object, and rating notifications take all
        // their details from it.
        CallLogModel callLogModel = CallLogModel.fromJsonObject(model.getExtra());
        int callLogId = 0;


        try {

            // A null or non-numeric id such as "abc" makes parseInt throw NumberFormatException,
            // so callLogId stays 0 and the notification is still shown.
            callLogId = Integer.parseInt(callLogModel.getCallLogID());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        mNotificationController.showNotificationFor_rateAndComment(callLogId, model,
                callLogModel, REQUEST_CODE_RATE_AND_COMMENT);

    }

    private void m_startCommandFor_callbackRequest(PushNotificationModel model)
            throws JSONException {
        // "customerUuid" is required; if it is missing, getString throws JSONException and the
        // message ends in onMessageReceived's catch with no notification.
        String customerUuid = model.getExtra().getString("customerUuid");

        mNotificationController.showNotificationFor_callbackRequest(m_getRandomId(),
                customerUuid, model, REQUEST_CODE_CALLBACK_REQUEST);

    }


    private void m_startCommandFor_openWebLink(PushNotificationModel model)
            throws JSONException {
        // The mode defaults to "intent" and is replaced only when the extra carries a "mode" key;
        // "webLink" is required and throws if absent.
        String mode = "intent";
        JSONObject jsonObject = model.getExtra();
        String webLink = jsonObject.getString("webLink");

        if (jsonObject.has("mode")) {
            mode = jsonObject.getString("mode");
        }
        mNotificationController.showNotificationFor_openWebLink(m_getRandomId(), webLink,
                mode, model, REQUEST_CODE_OPEN_WEB_LINK);
    }

    private void m_startCommandFor_showAnswer(final PushNotificationModel model)
            throws JSONException {
        JSONObject jsonObject = model.getExtra();
        // Without "question_id" nothing happens. With it, the answers are fetched asynchronously
        // and the notification uses the question returned by the server; the answer list itself is
        // not used.
        if (jsonObject.has("question_id")) {
            int questionId = jsonObject.getInt("question_id");
            new GetAnswers(getApplicationContext()).sendRequest(questionId,
                    new GetAnswers.Listener() {
                        @Override
                        public void onSuccess(ArrayList<AnswersModel> answersList,
                                              QuestionsModel question) {
                            mNotificationController.showNotificationFor_showQuestionAnswer(question, model);
                        }

                        // The fail and error callbacks are empty, so a failed fetch shows no
                        // notification.
                        @Override
                        public void onFail(Throwable t) {

                        }

                        @Override
                        public void onError(String errorText) {

                        }

                    });
        }
    }

    /**
     * Sends the model id to the server to mark that notification read; success, error and failure
     * are all ignored.
     */
    private void m_makeRequestForReadNotification(PushNotificationModel model) {
        new UpdateNotification(this).sendRequest(model.getId(), new UpdateNotification.Listener() {
            public void onSuccess() {}
            public void onError(String s) {}
            public void onFail(Throwable t) {}
        });
    }

    /**
     * Smart search, new question, my questions and question subscription all follow one pattern:
     * their own controller, the model id and message text, an intent for the target screen, and a
     * final argument of 0.
     */
    private void m_startCommandFor_showSmartSearch(PushNotificationModel model) {
        NotificationController n = new NotificationController(getBaseContext());
        Intent intent = new Intent(getBaseContext(), SmartSearchActivity.class);
        n.showNotification(model.getId(), model.getMessage(), intent, 0 );
    }

    private void m_startCommandFor_showNewQuestion(PushNotificationModel model) {
        NotificationController n = new NotificationController(getBaseContext());
        // BlankActivity gets a DEP_NAME extra set to an empty string.
        Intent intent = new Intent(getBaseContext(), BlankActivity.class);
        intent.putExtra("DEP_NAME", "");
        n.showNotification(model.getId(), model.getMessage(), intent, 0 );
    }

    private void m_startCommandFor_showMyQuestions(PushNotificationModel model) {
        NotificationController n = new NotificationController(getBaseContext());
        Intent intent = new Intent(getBaseContext(), CustomerQuestionsActivity.class);
        n.showNotification(model.getId(), model.getMessage(), intent, 0 );
    }

    private void m_startCommandFor_showQuestionSubscription(PushNotificationModel model) {
        NotificationController n = new NotificationController(getBaseContext());
        Intent intent = new Intent(getBaseContext(), NotifyOptionActivity.class);
        n.showNotification(model.getId(), model.getMessage(), intent, 0 );
    }

    private void m_startCommandFor_showExpertList(final PushNotificationModel model)
            throws JSONException {
        JSONObject jsonObject = model.getExtra();

        // Without "category_id" nothing happens. Otherwise the int is sent as a string, so 7 is
        // requested as "7". The notification is posted only from onSuccess, with the fetched
        // category attached as EXTRA_CATEGORY for ExpertListActivity.
        if (jsonObject.has("category_id")) {
            int categoryId = jsonObject.getInt("category_id");
            new GetCategoryById(getBaseContext()).sendRequest(
                    "" + categoryId, new GetCategoryById.Listener() {
                        @Override
                        public void onFail(Throwable t) {

                        }

                        @Override
                        public void onError(String errorText) {

                        }

                        @Override
                        public void onSuccess(CatModel categoryModel) {
                            NotificationController n = new NotificationController(getBaseContext());
                            Intent intent = new Intent(getBaseContext(), ExpertListActivity.class);
                            intent.putExtra("EXTRA_CATEGORY", categoryModel);
                            n.showNotification(model.getId(), model.getMessage(), intent, 0);
                        }
                    }
            );
        }
    }

    private void m_startCommandFor_callRequest(PushNotificationModel model) throws JSONException {
        // "expertUuid" is required. The request is sent with "0" as its second argument, and every
        // callback is empty, so this path gives the user no notification or feedback either way.
        String expertUuid = model.getExtra().getString("expertUuid");
        new CallRequestWebserviceOld(getBaseContext()).makeRequest(expertUuid,
                "0", new CallRequestWebserviceOld.OnCallRequestListener() {
                    @Override
                    public void onWebServiceError(String expertUUID, String errorKey) {

                    }

                    @Override
                    public void onWebServiceErrorCreditIsNotEnough(String expertUUID, String credit) {

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailRequest(Exception e) {

                    }

                });
    }

    /**
     * WEB SERVICE REQUEST: سرور بعدازاینکه مبلغی رو از اکانت منم کسر کرد باید به من خبر بده
     * اطلاعاتش: مبلغ تراکنش و مبلغ الان کیف پول من و و نوع تراکنش
     */
    private void m_startCommandFor_updateCredit(PushNotificationModel model)
            throws JSONException {
        JSONObject jsonObject = model.getExtra();
        // Both amounts arrive as strings and are made non-negative, so "-5000" becomes 5000.
        // Non-numeric text throws NumberFormatException, which only the outer catch in
        // onMessageReceived handles.
        long transactionAmount = Math.abs(Long.parseLong(jsonObject.getString("transactionAmount")));
        long credit = Math.abs(Long.parseLong(jsonObject.getString("credit")));
        int type = jsonObject.getInt("type");
        boolean isDisplayable = true;
        // "show" defaults to true when the key is absent.
        if (jsonObject.has("show")) {
            isDisplayable = jsonObject.getBoolean("show");
        }
        // The stored credit is updated before the display check, so the balance changes even when
        // "show" is false and no notification appears.
        Social.getInstance(this).setCredit(credit+"");

        if (isDisplayable) {
            mNotificationController.showNotificationFor_turnover(model, transactionAmount, credit, type);
        }
    }

    /**
     * مخصص گرفتن هدیه
     */
    private void m_startCommandFor_showGiftActivity(PushNotificationModel model) {
        // Gift and free-consultation notifications both open GiftActivity with the same final
        // argument; only the TYPE extra differs, "GIFT" here and "VIEW_GIFT" below.
        NotificationController n = new NotificationController(getBaseContext());
        Intent intent = new Intent(getBaseContext(), GiftActivity.class);
        intent.putExtra("TYPE", "GIFT");
        n.showNotification(model.getId(), model.getMessage(), intent, 8585);


    }

    private void m_startCommandFor_showFreeConsultation(PushNotificationModel model) {
        NotificationController n = new NotificationController(getBaseContext());
        Intent intent = new Intent(getBaseContext(), GiftActivity.class);
        // Same target and final argument as the gift handler; only the TYPE value changes what
        // GiftActivity is asked to show.
        intent.putExtra("TYPE", "VIEW_GIFT");
        n.showNotification(model.getId(), model.getMessage(), intent, 8585);

    }


    private void m_startCommandFor_showExpertProfile(PushNotificationModel model) throws JSONException {
        // Two paths: a full expert parsed from the extra is shown at once. If parsing throws,
        // expert stays null and the code falls back to fetching the profile by "expertNum".
        User expert = null;
        JSONObject jsonObject = model.getExtra();
        try {
            expert = User.fromJsonObject_v2(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (expert != null) {

            // This path passes the expert number and the User and downloads no image.
            mNotificationController.showNotificationFor_expertProfile(expert.getExpertNumber(),
                    expert);

        } else if (jsonObject.has("expertNum")) {
            int expertNumber = jsonObject.getInt("expertNum");


            // The int expert number is sent as a string; when neither a parsed expert nor
            // "expertNum" is present, the command does nothing.
            new ExpertProfileWebService(this).makeRequestForExpertProfile(expertNumber + "",
                    new ExpertProfileWebService.OnWebServiceExpertListener() {
                        @Override
                        public void onReceiveUserProfile(final User expert) {
                            //check if this user is online or no

                            ExpertWorkingTimeController expertWorkingTimeController =
                                    new ExpertWorkingTimeController();
                            boolean isExpertInWorkingTime = expertWorkingTimeController.isExpertInWorking(expert);
                            boolean isExpertImmediatelyWorkingOff = expertWorkingTimeController.
                                    isExpertImmediatelyOff(expert);

                            // The notification is built only when the expert is in working time
                            // and not switched off immediately; otherwise the fetched profile is
                            // dropped silently.
                            if (isExpertInWorkingTime && !isExpertImmediatelyWorkingOff) {
                                //start downloading and show
                                String tempCacheFolderPath = Social.getInstance(getApplicationContext()).
                                        getCacheDir().getPath();
                                CacheControllerCompat cacheController = new CacheControllerCompat(
                                        tempCacheFolderPath);
                                // onFinish posts the notification with the cached bitmap, and
                                // onError posts it with a null image, so a failed image download
                                // still yields a profile notification.
                                cacheController.get(expert.getProfileImageIDLinks(),
                                        new UltraBitmapDiskCacheDownloaderController.UltraBitmapDiskCacheURLControllerListener() {
                                            @Override
                                            public void onStartingDownload(String url) {

                                            }

                                            @Override
                                            public void onDownloading(float percent) {

                                            }

                                            @Override
                                            public void onFinish(String url,
                                                                 Bitmap cachedBitmapFile, boolean isDownloading) {
                                                mNotificationController.showNotificationFor_expertProfile(expert, model,
                                                        cachedBitmapFile);
                                            }

                                            @Override
                                            public void onError(Exception e) {
                                                mNotificationController.showNotificationFor_expertProfile(expert, model,
                                                        null);
                                            }
                                        });

                            }

                        }

                        @Override
                        public void onNotFoundExpert() {

                        }

                        @Override
                        public void onFail(Exception exception) {

                        }
                    });
        }

    }

}
