/*
 * Holds one push message payload, parsed from a JSON string into a title, a message, a command and
 * optional fields such as extra data, target user ids, a URI and image URLs. fromJson does the
 * parsing, and the String constructor copies each field from its result, so both routes give the
 * same values. Callers then test the command string with the is... methods against the constants
 * declared here to pick an action. hasCommand must be true before any of those methods is called,
 * because each one calls equals on command.
 */
package com.talmetec.teleyare.classes.common.firebase.fcm;

import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNotificationModel {

    // Notification Commands:
    public static final String FCM_COMMAND_TEST = "test";
    public static final String FCM_COMMAND_UPDATE_CREDIT = "updateCredit";
    public static final String FCM_COMMAND_SHOW_EXPERT_LIST = "showExpertList";
    public static final String FCM_COMMAND_SHOW_SMART_SEARCH = "showSmartSearch";
    public static final String FCM_COMMAND_SHOW_EXPERT_PROFILE = "showExpertProfile";
    public static final String FCM_COMMAND_SHOW_MY_QUESTIONS = "showMyQuestions";
    public static final String FCM_COMMAND_SHOW_QUESTION_SUBSCRIPTION = "showQuestionSubscription";
    public static final String FCM_COMMAND_SHOW_NEW_QUESTION = "showNewQuestion";
    public static final String FCM_COMMAND_SHOW_GIFT_ACTIVITY = "showGiftActivity";
    public static final String FCM_COMMAND_SHOW_FREE_CONSULTAION = "showFreeConsultation";
    public static final String FCM_COMMAND_CALL_REQUEST = "callRequest";
    /**
     * This value is snake case, unlike most commands here, and matching is exact and
     * case-sensitive, so "callbackRequest" would match no method.
     */
    public static final String FCM_COMMAND_CALLBACK_REQUEST = "callback_request";
    public static final String FCM_COMMAND_OPEN_WEB_LINK = "openUrlLink";
    public static final String FCM_COMMAND_NEW_CHAT_MESSAGE = "newChatMessage";
    public static final String FCM_COMMAND_COMMENT_AND_RATE = "showRateAndCommentDialog";
    /**
     * This is a second spelling of the rate-and-comment command; isCommentAndRateExpertCommand
     * accepts both it and the camel-case form above.
     */
    public static final String FCM_COMMAND_COMMENT_AND_RATE2 = "show_rate_and_comment_dialog";
    public static final String FCM_COMMAND_NOTIFICATION = "notification";
    public static final String FCM_COMMAND_SHOW_QUESTION_ANSWER = "show_question_answers";
    public static final String FCM_COMMAND_SHOW_ALL_QUESTUONS = "show_all_questions";
    public static final String FCM_COMMAND_SERVICE_UNDER_MAINTENANCE = "serviceUnderMaintenance";

    private String title;
    private String message;
    /**
     * fromJson never reads this value, so it stays 0 unless setUnreadCount is called.
     */
    private int unreadCount;
    private String receiverUserUuid;
    private String receiverUserId;
    /**
     * This stays null unless the payload carries a non-empty "extra" value that is a JSON object.
     */
    private JSONObject extra;
    private String id;
    /**
     * There is no setter, so this is set only by fromJson and copied by the String constructor.
     */
    private Uri uri;

    private String command;


    /**
     * This stays false when the payload has no "show_notification" key.
     */
    private boolean showNotification;

    private String iconUrl;

    private String bannerUrl;

    /**
     * Parses into a temporary instance and copies every field from it. Bad JSON does not throw
     * here; the object just keeps whatever fromJson managed to set before it stopped.
     */
    public PushNotificationModel(String json) {

        PushNotificationModel parsed = fromJson(json);
        this.title = parsed.title;
        this.message = parsed.message;
        this.unreadCount = parsed.unreadCount;
        this.receiverUserUuid = parsed.receiverUserUuid;
        this.receiverUserId = parsed.receiverUserId;
        this.extra = parsed.extra;
        this.id = parsed.id;
        this.uri = parsed.uri;
        this.command = parsed.command;
        this.showNotification = parsed.showNotification;
        this.iconUrl = parsed.iconUrl;
        this.bannerUrl = parsed.bannerUrl;
    }

    /**
     * Leaves every field null, 0 or false; fromJson starts from this blank instance.
     */
    public PushNotificationModel() {

    }

    //--------------------------------------------------------------------------------------------------------------
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getReceiverUserUuid() {
        return receiverUserUuid;
    }

    public void setReceiverUserUuid(String receiverUserUuid) {
        this.receiverUserUuid = receiverUserUuid;
    }


    //--------------------------------------------------------------------------------------------------------------
    public String getReceiverUserId() {
        return receiverUserId;
    }

    public void setReceiverUserId(String receiverUserId) {
        this.receiverUserId = receiverUserId;
    }

    //--------------------------------------------------------------------------------------------------------------
    public JSONObject getExtra() {

        return extra;
    }

    public void setExtra(JSONObject extra) {

        this.extra = extra;
    }

    //--------------------------------------------------------------------------------------------------------------
    public String getId() {

        return id;
    }

    public void setId(String id) {

        this.id = id;
    }


    //--------------------------------------------------------------------------------------------------------------
    // Parses the optional "uri" field; returns null when it is absent or cannot be read.
    private static Uri m_getUri(JSONObject json) {
        // The has check comes first because getString throws on a missing key. The broad catch
        // covers both JSON and parse errors, so in either case the URI is simply null.
        if (json.has("uri")) {
            try {
                return Uri.parse(json.getString("uri"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    //--------------------------------------------------------------------------------------------------------------
    public Uri getUri() {

        return uri;
    }

    //--------------------------------------------------------------------------------------------------------------
    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }


    //--------------------------------------------------------------------------------------------------------------

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public static PushNotificationModel fromJson(String jsonString) {

        PushNotificationModel model = new PushNotificationModel();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            // The three required keys are read first and in this order. A missing one throws a
            // JSONException, which jumps to the catch and leaves that field and all later ones
            // unset. For example, {"command":"test","title":"T"} sets command to "test", then
            // fails on message, so title stays null while hasCommand is still true.
            model.setCommand(jsonObject.getString("command"));
            model.setMessage(jsonObject.getString("message"));
            model.setTitle(jsonObject.getString("title"));
            model.uri = m_getUri(jsonObject);

            // extra is skipped when the key is absent or its string form is empty. Otherwise
            // getJSONObject requires an object value; any other value throws and ends parsing
            // here, leaving id, the receiver ids, the flag and both URLs at their defaults.
            if (jsonObject.has("extra") && !jsonObject.getString("extra").equals(""))
                model.setExtra(jsonObject.getJSONObject("extra"));


            if (jsonObject.has("id")) {
                model.setId(jsonObject.getString("id"));
            }

            if (jsonObject.has("receiver_user_uuid")) {

                model.setReceiverUserUuid(jsonObject.getString("receiver_user_uuid"));
            }

            if (jsonObject.has("receiver_user_id")) {

                model.setReceiverUserId(jsonObject.getString("receiver_user_id"));
            }

            if (jsonObject.has("show_notification")) {

                model.setShowNotification(jsonObject.getBoolean("show_notification"));
            }

            if (jsonObject.has("icon_url")) {
                model.setIconUrl(jsonObject.getString("icon_url"));
            }

            if (jsonObject.has("banner_url")) {
                model.setBannerUrl(jsonObject.getString("banner_url"));
            }


        } catch (JSONException e) {
            // Errors are only printed, so callers always get a model back, never null. If the JSON
            // itself is invalid or has no command, command stays null and hasCommand reports
            // false.
            e.printStackTrace();
        }

        return model;

    }

    /**
     * Acts as the gate for every is... method: each one calls equals on command and throws
     * NullPointerException when it is null.
     */
    public boolean hasCommand() {

        return this.command != null;
    }

    public boolean isCommentAndRateExpertCommand() {

        // Either spelling counts. Both comparisons are exact and case-sensitive.
        return this.command.equals(FCM_COMMAND_COMMENT_AND_RATE) || this.command.equals(FCM_COMMAND_COMMENT_AND_RATE2);
    }

    public boolean isCallbackCommand() {

        return this.command.equals(FCM_COMMAND_CALLBACK_REQUEST);
    }

    public boolean isWebLinkCommand() {

        return this.command.equals(FCM_COMMAND_OPEN_WEB_LINK);
    }

    public boolean isShowQuestionAnswer() {
        return this.command.equals(FCM_COMMAND_SHOW_QUESTION_ANSWER);
    }

    public boolean isShowAllQuestions() {
        return this.command.equals(FCM_COMMAND_SHOW_ALL_QUESTUONS);
    }


    public boolean isShowGiftActivity() {

        return this.command.equals(FCM_COMMAND_SHOW_GIFT_ACTIVITY);
    }

    public boolean isShowFreeConsultation() {

        return this.command.equals(FCM_COMMAND_SHOW_FREE_CONSULTAION);
    }

    public boolean isShowExpertList() {

        return this.command.equals(FCM_COMMAND_SHOW_EXPERT_LIST);
    }

    public boolean isCallRequestCommand() {

        return this.command.equals(FCM_COMMAND_CALL_REQUEST);
    }

    public boolean isUpdateCreditCommand() {

        return this.command.equals(FCM_COMMAND_UPDATE_CREDIT);
    }

    public boolean isShowExpertProfileCommand() {

        return this.command.equals(FCM_COMMAND_SHOW_EXPERT_PROFILE);
    }

    public boolean isShowSmartSearch() {
        return this.command.equals(FCM_COMMAND_SHOW_SMART_SEARCH);
    }


    public boolean isShowNewQuestion() {
        return this.command.equals(FCM_COMMAND_SHOW_NEW_QUESTION);
    }

    public boolean isShowMyQuestions() {
        return this.command.equals(FCM_COMMAND_SHOW_MY_QUESTIONS);
    }


    public boolean isShowQuestionSubscription() {
        return this.command.equals(FCM_COMMAND_SHOW_QUESTION_SUBSCRIPTION);
    }


    /**
     * Matches only the exact "notification" command.
     */
    public boolean isSimpleNotificationCommand() {

        return this.command.equals(FCM_COMMAND_NOTIFICATION);
    }

    public boolean isUnderMaintenanceCommand() {

        return this.command.equals(FCM_COMMAND_SERVICE_UNDER_MAINTENANCE);
    }

    public boolean isNewChatMessage() {
        return this.command.equals(FCM_COMMAND_NEW_CHAT_MESSAGE);
    }

    public boolean isTestCommand() {
        return this.command.equals(FCM_COMMAND_TEST);
    }

    //--------------------------------------------------------------------------------------------------------------
}
