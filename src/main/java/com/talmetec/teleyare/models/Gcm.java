/*
 * Parses a JSON string held under the "message" key of an Android Bundle into a command, title,
 * message text, optional Uri, optional extra object and optional id. All parsing happens in the
 * constructor. The is...Command predicates then compare the stored command with the public command
 * constants, so a caller checks hasCommand and then branches on the predicates. Setters can
 * replace any parsed value afterwards, and the predicates read whatever command is current at that
 * point.
 */
package com.talmetec.teleyare.models;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Gcm {

    /**
     * The payload's "command" field is compared with these names; two different spellings both
     * mean comment-and-rate.
     */
    public static final String GCM_COMMAND_TEST = "test";
    public static final String GCM_COMMAND_SERVICE_UNDER_MAINTENANCE = "serviceUnderMaintenance";
    public static final String GCM_COMMAND_CALL_REQUEST = "callRequest";
    public static final String GCM_COMMAND_NOTIFICATION = "notification";
    public static final String GCM_COMMAND_UPDATE_CREDIT = "updateCredit";
    public static final String GCM_COMMAND_NEW_CHAT_MESSAGE = "newChatMessage";
    public static final String GCM_COMMAND_OPEN_WEB_LINK = "openUrlLink";
    public static final String GCM_COMMAND_SHOW_QUESTION_ANSWER = "show_question_answers";
    public static final String GCM_COMMAND_COMMENT_AND_RATE = "showRateAndCommentDialog";
    public static final String GCM_COMMAND_COMMENT_AND_RATE2 = "show_rate_and_comment_dialog";
    public static final String GCM_COMMAND_SHOW_EXPERT_PROFILE = "showExpertProfile";
    public static final String GCM_COMMAND_CALLBACK_REQUEST = "callback_request";
    private Uri mUri;
    private String mMessage;
    private String mTitle;
    private String mCommand;
    private JSONObject mExtra;
    private String mId;



    /**
     * The keys "command", "message" and "title" are required, because org.json getString throws
     * JSONException when any of them is missing. The Bundle's "message" string must itself be
     * valid JSON, so a bad payload makes the constructor fail.
     */
    public Gcm(Bundle data) throws JSONException {
        final String jsonMessage = data.getString("message");
        Log.i("gcm", jsonMessage);

        final JSONObject jsonObject = new JSONObject(jsonMessage);
        this.mCommand = (jsonObject.getString("command"));
        this.mMessage = jsonObject.getString("message");
        this.mTitle = jsonObject.getString("title");
        // The uri is optional and never makes construction fail; see m_getUri.
        this.mUri = m_getUri(jsonObject);

        // An "extra" key that holds an empty string counts as absent and leaves mExtra null; any
        // other value must be a JSON object or getJSONObject throws.
        if (jsonObject.has("extra") && !jsonObject.getString("extra").equals(""))
            this.mExtra = (jsonObject.getJSONObject("extra"));
        // The id is optional; mId stays null when the payload has no "id".
        if (jsonObject.has("id"))
            this.mId = jsonObject.getString("id");
    }

    /**
     * The constructor either sets the command through getString or throws, so this is false only
     * after setCommand(null).
     */
    public boolean hasCommand() {
        return mCommand != null;
    }

    /**
     * Matches either comment-and-rate spelling, camelCase or snake_case. Like the other predicates
     * it calls equals on mCommand, so hasCommand must be true first.
     */
    public boolean isCommentAndRateExpertCommand(){
        return mCommand.equals(GCM_COMMAND_COMMENT_AND_RATE) || mCommand.equals(GCM_COMMAND_COMMENT_AND_RATE2);
    }

    public boolean isCallbackCommand(){
        return mCommand.equals(GCM_COMMAND_CALLBACK_REQUEST);
    }
    public boolean isWebLinkCommand(){
        return mCommand.equals(GCM_COMMAND_OPEN_WEB_LINK);
    }

    public boolean isShowQuestionAnswer(){
        return mCommand.equals(GCM_COMMAND_SHOW_QUESTION_ANSWER);
    }

    public boolean isCallRequestCommand(){
        return mCommand.equals(GCM_COMMAND_CALL_REQUEST);
    }

    public boolean isUpdateCreditCommand(){
        return mCommand.equals(GCM_COMMAND_UPDATE_CREDIT);
    }

    public boolean isShowExpertProfileCommand(){
        return mCommand.equals(GCM_COMMAND_SHOW_EXPERT_PROFILE);
    }

    public boolean isSimpleNotificationCommand(){
        return mCommand.equals(GCM_COMMAND_NOTIFICATION);
    }

    public boolean isUnderMaintenanceCommand(){
        return mCommand.equals(GCM_COMMAND_SERVICE_UNDER_MAINTENANCE);
    }

    public boolean isNewChatMessage(){
        return mCommand.equals(GCM_COMMAND_NEW_CHAT_MESSAGE);
    }

    public boolean isTestCommand(){
        return mCommand.equals(GCM_COMMAND_TEST);
    }

    /**
     * Returns null when "uri" is absent. Any exception raised while reading or parsing the uri is
     * printed and also gives null, so a bad uri never stops construction.
     */
    private Uri m_getUri(JSONObject jsonObject) {
        if (jsonObject.has("uri"))
            try {
                return Uri.parse(jsonObject.getString("uri"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        return null;
    }

    public Uri getUri() {
        return mUri;
    }

    public void setUri(Uri uri) {
        mUri = uri;
    }

    public String getMessage() {
        return mMessage;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getCommand() {
        return mCommand;
    }

    public void setCommand(String command) {
        mCommand = command;
    }

    public JSONObject getExtra() {
        return mExtra;
    }

    public void setExtra(JSONObject extra) {
        mExtra = extra;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }
}
