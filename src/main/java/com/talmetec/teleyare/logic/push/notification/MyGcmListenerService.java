/*
 * Handles incoming push messages: each message that carries a command is first reported back to
 * the server as read, then sent to a handler chosen by its sender and command type. Each handler
 * parses the message's extra JSON and either shows a notification through NotificationController
 * or updates app-wide state in Social. Messages from the sender id string can trigger every
 * command, while those from a "/topics/global" topic get a narrower set that includes the
 * maintenance flag. Some handlers fetch more data over the network first (question answers, expert
 * profile, profile image) and show the notification from the callback. A missing JSON key makes a
 * handler throw, and onMessageReceived catches this, so a malformed message shows nothing.
 */
package com.talmetec.teleyare.logic.push.notification;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.talmetec.teleyare.classes.notifyList.UpdateNotification;
import com.talmetec.teleyare.logic.ExpertWorkingTimeController;
import com.talmetec.teleyare.logic.NotificationController;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.logic.caching.CacheControllerCompat;
import com.talmetec.teleyare.logic.webservice.CallRequestWebserviceOld;
import com.talmetec.teleyare.logic.webservice.ExpertProfileWebService;
import com.talmetec.teleyare.models.CallLogModel;
import com.talmetec.teleyare.models.Gcm;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.question.and.answers.classes.GetAnswers;
import com.talmetec.teleyare.question.and.answers.models.AnswersModel;
import com.talmetec.teleyare.question.and.answers.models.QuestionsModel;
import com.x.caching.UltraBitmapDiskCacheDownloaderController;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {
    private static final String TAG = "MyGcmListenerService";
    /**
     * Request codes passed to NotificationController for the rate-and-comment, callback and
     * web-link notifications respectively.
     */
    private static final int REQUEST_CODE_RATE_AND_COMMENT = 10;
    private static final int REQUEST_CODE_CALLBACK_REQUEST = 11;
    private static final int REQUEST_CODE_OPEN_WEB_LINK = 12;

    /**
     * Replaced on every received message; the handlers below read this field instead of taking it
     * as a parameter, so it must be set before any of them runs.
     */
    private NotificationController mNotificationController;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        try {
            // Assigned first, because every branch below uses the field.
            mNotificationController = new NotificationController(this);

            Gcm gcm = new Gcm(data);
            // Messages without a command are dropped completely; they are not even acknowledged as
            // read.
            if (gcm.hasCommand()) {
                // The read report goes out before dispatch, whatever the sender and whether or not
                // any command branch matches.
                m_makeRequestForReadNotification(gcm);
                
                // Exact match on the sender; a null sender throws NullPointerException here, which
                // the outer catch absorbs.
                if (from.equals("YOUR_GCM_SENDER_ID")) {
                    // Only the first matching predicate in this else-if chain runs, so a message
                    // that satisfies two of them is handled by whichever is tested earlier.
                    if (gcm.isCommentAndRateExpertCommand()) {
                        m_startCommandFor_showAndRateDialog(gcm);
                    }
                    else if (gcm.isCallbackCommand()) {
                        m_startCommandFor_callbackRequest(gcm);
                    }
                    else if (gcm.isWebLinkCommand()) {
                        m_startCommandFor_openWebLink(gcm);
                    }
                    else if (gcm.isShowQuestionAnswer()) {
                        m_startCommandFor_showAnswer(gcm);
                    }
                    else if (gcm.isCallRequestCommand()) {
                        m_startCommandFor_callRequest(gcm);
                    }
                    else if (gcm.isUpdateCreditCommand()) {
                        m_startCommandFor_updateCredit(gcm);
                    }
                    else if (gcm.isShowExpertProfileCommand()) {
                        m_startCommandFor_showExpertProfile(gcm);
                    }
                    else if (gcm.isSimpleNotificationCommand()) {
                        mNotificationController.showNotification(gcm);
                    }
                    else if (gcm.isNewChatMessage()) {
                        mNotificationController.shwNewMessage(gcm);
                    }
                }
                else if (from.startsWith("/topics/global")) {
                    if (gcm.isSimpleNotificationCommand()) {
                        mNotificationController.showNotification(gcm);
                    }
                    else if (gcm.isNewChatMessage()) {
                        mNotificationController.shwNewMessage(gcm);
                    }
                    else if (gcm.isUnderMaintenanceCommand()) {
                        // Only this path sets the maintenance flag, and nothing in this class
                        // clears it.
                        Social.getInstance(this).setIsServiceUnderMaintenance(true);
                    }
                    else if (gcm.isShowQuestionAnswer()) {
                        m_startCommandFor_showAnswer(gcm);
                    }
                    else if (gcm.isWebLinkCommand()) {
                        m_startCommandFor_openWebLink(gcm);
                    }
                    else if (gcm.isUpdateCreditCommand()) {
                        m_startCommandFor_updateCredit(gcm);
                    }
                    else if (gcm.isTestCommand()) {

                    }
                }
            }
        }
        catch (Exception e) {
            // A parse or handler failure ends processing of this one message without crashing the
            // service; the read report already sent is not undone.
            e.printStackTrace();
        }
    }

    /**
     * Reports gcm.getId() through UpdateNotification; both thrown exceptions and listener outcomes
     * are ignored, so dispatch goes on regardless.
     */
    private void m_makeRequestForReadNotification(Gcm gcm) {
        try {
            UpdateNotification updateNotification = new UpdateNotification(this);
            updateNotification.sendRequest(gcm.getId(), new UpdateNotification.Listener() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onFail(Throwable throwable) {

                }

                @Override
                public void onError(String error) {

                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean m_onMessageReceive_supportOldRelease_copy(String from, Bundle data) {
        return false;
    }

//==========================//
//==========================//
//==========================//
//    --                --    //
//    --  PUSH COMMANDS --    //
//    --                --    //
//==========================//
//==========================//
//==========================//


    private void m_startCommandFor_showAndRateDialog(Gcm gcm) throws JSONException {
        // A JSONException from parsing the call log propagates to onMessageReceived, and no
        // notification is shown.
        CallLogModel callLogModel = CallLogModel.fromJsonObject(gcm.getExtra());
        int callLogId = 0;
        try {
            // A non-numeric id such as "abc" leaves callLogId at 0; Integer.parseInt(null) also
            // throws NumberFormatException, so a null id falls back to 0 as well, and the
            // notification is still shown.
            callLogId = Integer.parseInt(callLogModel.getCallLogID());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mNotificationController.showNotificationFor_rateAndComment(callLogId, gcm, callLogModel, REQUEST_CODE_RATE_AND_COMMENT);
    }
    private void m_startCommandFor_callbackRequest(Gcm gcm) throws JSONException {
        // getString throws JSONException when "customerUuid" is absent, so no notification is
        // shown.
        String customerUuid = gcm.getExtra().getString("customerUuid");
        mNotificationController.showNotificationFor_callbackRequest(m_getRandomId(), customerUuid, gcm, REQUEST_CODE_CALLBACK_REQUEST);
    }
    /**
     * Places a call request for the expert named in the extra, with method "0"; no notification is
     * shown for this command whatever the outcome.
     */
    private void m_startCommandFor_callRequest(final Gcm gcm) throws JSONException {
        final String expertUuid = gcm.getExtra().getString("expertUuid");
        CallRequestWebserviceOld callRequestWebservice = new CallRequestWebserviceOld(getBaseContext());
        String method = "0";
        callRequestWebservice.makeRequest(expertUuid, method, new CallRequestWebserviceOld.OnCallRequestListener() {
            @Override
            public void onWebServiceErrorCreditIsNotEnough(String expertUUID, String errorResponseMessage) {

            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onWebServiceError(String expertUUID, String errorResponseMessage) {

            }

            @Override
            public void onFailRequest(Exception e) {

            }
        });
    }

    private void m_startCommandFor_openWebLink(Gcm gcm) throws JSONException {
        // Used when the extra has no "mode" key, so {"webLink": ...} alone opens in "intent" mode.
        String mode = "intent";
        JSONObject jsonObject = gcm.getExtra();
        // "webLink" is required; without it getString throws and nothing is shown.
        String webLink = jsonObject.getString("webLink");
        if (jsonObject.has("mode")) {
            mode = jsonObject.getString("mode");
        }
        mNotificationController.showNotificationFor_openWebLink(m_getRandomId(), webLink, mode, gcm, REQUEST_CODE_OPEN_WEB_LINK);
    }
    /**
     * Tries to build the expert straight from the extra and notify at once; if that fails, it
     * falls back to fetching the profile by "expertNum".
     */
    private void m_startCommandFor_showExpertProfile(final Gcm gcm) throws JSONException {
        User expert = null;
        JSONObject jsonObject = gcm.getExtra();
        try {
            // Any parse failure is swallowed so that expert stays null and the fallback below
            // runs.
            expert = User.fromJsonObject_v2(jsonObject);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (expert != null) {
            mNotificationController.showNotificationFor_expertProfile(expert.getExpertNumber(), expert);
        }
        else {
            // If parsing failed and "expertNum" is absent, nothing is shown.
            if (jsonObject.has("expertNum")) {
                final int expertNumber = jsonObject.getInt("expertNum");
                ExpertProfileWebService expertProfileWebService = new ExpertProfileWebService(this);
                // The number is sent as a decimal string, e.g. 42 becomes "42".
                expertProfileWebService.makeRequestForExpertProfile(expertNumber + "", new ExpertProfileWebService.OnWebServiceExpertListener() {
                    @Override
                    public void onReceiveUserProfile(User expert) {
                        ExpertWorkingTimeController expertWorkingTimeController = new ExpertWorkingTimeController();
                        // The notification is shown only if the fetched expert is within working
                        // time and not immediately off; otherwise the push has no visible effect.
                        if (expertWorkingTimeController.isExpertInWorking(expert) && !expertWorkingTimeController.isExpertImmediatelyOff(expert)) {
                            CacheControllerCompat cacheControllerCompat;
                            // The image cache is rooted at the path of Social's cache directory.
                            cacheControllerCompat = new CacheControllerCompat(Social.getInstance(MyGcmListenerService.this.getApplicationContext()).getCacheDir().getPath());
                            cacheControllerCompat.get(expert.getProfileImageIDLinks(), new UltraBitmapDiskCacheDownloaderController.UltraBitmapDiskCacheURLControllerListener() {
                                @Override
                                public void onFinish(String url, Bitmap bitmap, boolean isDownloaded) {
                                    // Passes the number taken from the push and the push itself,
                                    // not the fetched User object.
                                    mNotificationController.showNotificationFor_expertProfile(expertNumber, gcm, bitmap);
                                }

                                @Override
                                public void onError(Exception e) {
                                    // A failed image load still shows the notification, just with
                                    // a null bitmap.
                                    mNotificationController.showNotificationFor_expertProfile(expertNumber, gcm, null);
                                }

                                @Override
                                public void onStartingDownload(String url) {

                                }

                                @Override
                                public void onDownloading(float i) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onNotFoundExpert() {

                    }

                    @Override
                    public void onFail(Exception e) {

                    }
                });
            }
        }
    }

    private void m_startCommandFor_showAnswer(final Gcm gcm) throws JSONException {
        JSONObject jsonObject = gcm.getExtra();
        // Without "question_id" this command does nothing.
        if (jsonObject.has("question_id")) {
            int question_id = jsonObject.getInt("question_id");

            GetAnswers getAnswers = new GetAnswers(getApplicationContext());
            getAnswers.sendRequest(question_id, new GetAnswers.Listener() {
                @Override
                public void onSuccess(ArrayList<AnswersModel> answersModels, QuestionsModel questionsModel) {
                    // The notification is built from the returned question together with the push;
                    // on failure or error nothing is shown.
                    mNotificationController.showNotificationFor_showQuestionAnswer(questionsModel, gcm);
                }

                @Override
                public void onFail(Throwable throwable) {

                }

                @Override
                public void onError(String message) {

                }
            });
        }
    }
    private void m_startCommandFor_updateCredit(Gcm gcm) throws JSONException {
        JSONObject jsonObject;
        long creditDifference;
        long currentCredit;
        int transactionType;
        boolean showMessage = true;

        jsonObject = gcm.getExtra();
        // Both amounts arrive as strings; Math.abs drops any sign, so "-500" gives 500, and only
        // transactionType travels alongside to the notification. A non-numeric value throws
        // NumberFormatException, which is caught in onMessageReceived.
        creditDifference = Math.abs(Long.parseLong(jsonObject.getString("transactionAmount")));
        currentCredit = Math.abs(Long.parseLong(jsonObject.getString("credit")));
        transactionType = jsonObject.getInt("type");

        // "show" defaults to true when absent.
        if (jsonObject.has("show")) {
            showMessage = jsonObject.getBoolean("show");
        }

        // The credit is stored before the show check, so a silent update with "show": false still
        // changes the stored credit, e.g. 1200 is saved as "1200".
        Social.getInstance(this).setCredit("" + currentCredit);

        if (showMessage) {
            mNotificationController.showNotificationFor_turnover(gcm, creditDifference, currentCredit, transactionType);
        }
    }

    /**
     * Uses a new Random on each call and can return any int, including negative values.
     */
    private int m_getRandomId() {
        Random random = new Random();
        return random.nextInt();
    }
}
