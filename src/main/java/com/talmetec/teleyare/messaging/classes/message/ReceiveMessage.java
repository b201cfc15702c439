/*
 * Turns one incoming message, given as a JSON string, into changes in the local database, and one
 * instance can be reused for many messages in a row. run() clears status and file info, parses the
 * JSON into instance fields through messageParser, and then takes one of three paths. An
 * "update_status" message marks the listed server IDs as seen. A message sent by the current user
 * updates the status of a copy already stored. A message from anyone else is stored as delivered
 * and triggers an expert-info lookup, an unseen-count update, a possible notification and a
 * delivery report, and file messages from others also get a file record. Callers must set
 * jsonMessage and userUUID before calling run().
 */
package com.talmetec.teleyare.messaging.classes.message;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.NotificationManager;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.messaging.classes.file.ReceiveFile;
import com.talmetec.teleyare.messaging.model.MessageMultiPart;
import com.talmetec.teleyare.messaging.model.Partner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveMessage {

    /**
     * run() parses this raw string, and receivedMessage also stores it unchanged in the database
     * row.
     */
    private String jsonMessage;
    private String userUUID;
    /**
     * Starts as G.COMPANY and changes only when a message carries "company". sendNotification
     * compares it against "kanoon".
     */
    private String company = G.COMPANY;
    private String threadID;
    /**
     * run() clears this first. The parser then fills it with the server's value, and run()
     * overwrites it with the status that gets written to the database.
     */
    private String status;
    private String fromUUID;
    private String toUUID;
    private String messageType;
    private String messageBody;
    private String sendTime;
    private String url;
    private String fileSize;
    private String fileName;
    private String fileType;
    private JSONObject fileObject;
    private int unSeenCount;
    /**
     * Server message IDs carried by an "update_status" message. They are read only on that path.
     */
    private JSONArray messageIDs;
    private String fileID;
    private Partner partner;

    /**
     * May be null. Every callback made through this field is null-checked first.
     */
    private ReceiveMessageListener ReceiveMessageListener;
    private Context mContext;
    private long serverMessageID;
    /**
     * Row ID returned by database.receiveMessage. It links file records to the stored message.
     */
    private long localMessageID;
    private Database database;
    private String systemMessage;

    /**
     * initDataBase runs before Partner is built. It registers this object's callback on the
     * Database returned by getInstance.
     */
    public ReceiveMessage(Context context) {
        this.mContext = context;
        initDataBase();
        partner = new Partner(context);
    }

    /**
     * Only keys that are present overwrite fields. An absent key keeps the value from the previous
     * message parsed by this instance, except status and fileInfo, which run clears before
     * parsing. On JSONException, fields read before the bad key are
     * already updated, onFail is raised, and run() still goes on with whatever the fields hold.
     */
    private void messageParser(String jsonMessage) {
        Log.i("messaging", "get Receive Message before parse = " + jsonMessage);
        try {
            JSONObject messageObject = new JSONObject(jsonMessage);
            if (messageObject.has("from"))
                fromUUID = messageObject.getString("from");
            if (messageObject.has("to"))
                toUUID = messageObject.getString("to");
            if (messageObject.has("type"))
                messageType = messageObject.getString("type");
            if (messageObject.has("message"))
                messageBody = messageObject.getString("message");
            if (messageObject.has("systemMessage"))
                systemMessage = messageObject.getString("systemMessage");
            if (messageObject.has("company"))
                company = messageObject.getString("company");
            if (messageObject.has("threadID"))
                threadID = messageObject.getString("threadID");
            // getLong accepts a number or a numeric string. Any other value throws, and parsing
            // stops at this key.
            if (messageObject.has("messageID"))
                serverMessageID = messageObject.getLong("messageID");
            if (messageObject.has("sendTime"))
                sendTime = messageObject.getString("sendTime");
            if (messageObject.has("status"))
                status = messageObject.getString("status");
            if (messageObject.has("un_seen_count"))
                unSeenCount = messageObject.getInt("un_seen_count");
            if (messageObject.has("fileID"))
                fileID = messageObject.getString("fileID");
            if (messageObject.has("messageIDs"))
                messageIDs = messageObject.getJSONArray("messageIDs");
            if (messageObject.has("fileInfo")) {
                fileObject = messageObject.getJSONObject("fileInfo");
                if (fileObject.has("fileName"))
                    fileName = fileObject.getString("fileName");
                if (fileObject.has("fileAddress"))
                    url = fileObject.getString("fileAddress");
                if (fileObject.has("mime"))
                    fileType = fileObject.getString("mime");
                if (fileObject.has("fileSizeByte"))
                    fileSize = fileObject.getString("fileSizeByte");
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (ReceiveMessageListener != null)
                ReceiveMessageListener.onFail(e);
        }
    }

    /**
     * Reads the user UUID once, then runs the same instance once per string, in list order. Fields
     * that a later message lacks keep the values left by earlier messages. An empty list does
     * nothing.
     */
    public void receivedMessagesBySync(ArrayList<String> jsonMessages) {
        String userUUID = Social.getInstance(mContext).getUserUuid();
        for (String jsonMessage : jsonMessages) {
            setJsonMessage(jsonMessage);
            setUserUUID(userUUID);
            run();
        }
    }

    /**
     * The callback reads the listener field when it fires, not when it is registered, so a
     * listener set after construction still receives database updates.
     */
    protected void initDataBase() {
        database = Database.getInstance(mContext);
        database.setListener(new Database.MessagingDataBaseListener() {
            @Override
            public void onDateBaseUpdated() {
                if (ReceiveMessageListener != null)
                    ReceiveMessageListener.onDataBaseUpdate();

            }
        });
    }

    public String getJsonMessage() {
        return jsonMessage;
    }

    public void setJsonMessage(String jsonMessage) {
        this.jsonMessage = jsonMessage;
    }

    public String getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(String systemMessage) {
        this.systemMessage = systemMessage;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public com.talmetec.teleyare.messaging.classes.message.ReceiveMessageListener getListener() {
        return ReceiveMessageListener;
    }

    public void setListener(com.talmetec.teleyare.messaging.classes.message.ReceiveMessageListener ReceiveMessageListener) {
        this.ReceiveMessageListener = ReceiveMessageListener;
    }

    public int getUnSeenCount() {
        return unSeenCount;
    }

    public void setUnSeenCount(int unSeenCount) {
        this.unSeenCount = unSeenCount;
    }

    private String getStatus() {
        return status;
    }

    private void setStatus(String status) {
        this.status = status;
    }

    /**
     * Callers must pass a non-null fromUUID, and run() checks this. If userUUID was never set, the
     * result is false, and the message is handled as one from the partner.
     */
    protected boolean checkMessageIsMine(String fromUUID) {
        return fromUUID.equals(userUUID);
    }

    protected boolean isExistMessage(long ServerMessageID) {
        boolean messageStatus = database.isExistMessage(ServerMessageID);
        return messageStatus;
    }

    /**
     * Writes whatever status currently holds, so callers call setStatus first.
     */
    protected void updateStatusMessageByServerMessageID(long ServerMessageID) {
        database.updateMessageStatus(ServerMessageID, getStatus());
    }

    /**
     * Stores the details first and notifies the listener afterwards, so a listener that reads the
     * database sees the new values.
     */
    protected void updateExpertInfoInLocalDB(String ExpertUUID, String profileImageLink, String fullName) {
        database.updateExpertInfo(ExpertUUID, profileImageLink, fullName);
        if (ReceiveMessageListener != null)
            ReceiveMessageListener.onUpdateExpertInfo(ExpertUUID);
    }

    /**
     * Only onReceived is acted on, and its result goes to updateExpertInfoInLocalDB. Failure and
     * database callbacks from ExpertInfo are ignored.
     */
    protected void m_request_updateExpertInfo(String ExpertUUID) {
        new ExpertInfo(mContext, ExpertUUID, new ExpertInfo.ExpertInfoListener() {
            @Override
            public void onReceived(String ExpertUUID, String profileImageLink, String fullName) {
                updateExpertInfoInLocalDB(ExpertUUID, profileImageLink, fullName);
            }


            @Override
            public void onDataBaseUpdate() {

            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Stores the message as coming from the opponent. fromUUID fills both of the first two
     * arguments. The status comes from getStatus(), so run() must set it before this call. The
     * server ID is passed as a string, and the returned row ID is kept for the file step.
     */
    protected void receivedMessage() {
        localMessageID = database.receiveMessage(
                fromUUID,
                fromUUID,
                toUUID,
                MessageEntity.USER_TYPE_OPPONENT,
                fileID,
                "",
                messageBody,
                messageType,
                threadID,
                getStatus(),
                jsonMessage,
                "",
                sendTime,
                serverMessageID + "",
                null,
                systemMessage);
    }

    /**
     * Reports delivery of the given server ID. Of the DeliverMessage callbacks, only
     * onDataBaseUpdated is passed on to this object's listener.
     */
    protected void sendDeliveredMessageStatusForCore(Long messageID) {
        DeliverMessage deliverMessage = new DeliverMessage(mContext, messageID);
        deliverMessage.sendRequest();
        deliverMessage.setListener(new DeliverMessage.DeliverMessageListener() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFail() {

            }

            @Override
            public void onDataBaseUpdated() {
                if (ReceiveMessageListener != null)
                    ReceiveMessageListener.onDataBaseUpdate();
            }
        });
    }

    protected int getUnreadMessageFromLocalDB() {
        return database.getUnReadMessageCount();
    }

    /**
     * Notifies only when the sender is not G.MESSAGING_CURRENT_PARTNER and company equals
     * "kanoon".
     */
    protected void sendNotification(String from) {
        Log.i("messaging", company);
        if (!G.MESSAGING_CURRENT_PARTNER.equals(from) && company.equals("kanoon")) {
            Log.i("messaging", "send notification");
            NotificationManager notificationManager = new NotificationManager(mContext, true, true);
        }
    }

    /**
     * Status and fileObject are reset before parsing, so both reflect only the current message.
     * Other fields may still hold values from an earlier message.
     */
    public void run() {
        setStatus(null);
        fileObject = null;
        messageParser(jsonMessage);
        // If no message ever supplied "type", messageType stays null and every branch below is
        // skipped.
        if (messageType != null) {
            // Each ID is parsed as a long and set to the seen status. A bad array entry is logged
            // and skipped. The early return means status messages never reach the file handling.
            if (messageType.equals("update_status")) {
                for (int i = 0; i <= messageIDs.length() - 1; i++) {
                    String messageID = null;
                    try {
                        messageID = messageIDs.getString(i);
                        setStatus(MessageEntity.MESSAGE_SEEN_STATUS);
                        updateStatusMessageByServerMessageID(Long.parseLong(messageID));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Own message: only rows already stored are updated. A missing status becomes sent,
            // delivered and seen are copied as they are, and any other status value leaves the row
            // untouched. For example, {"from": me, "messageID": 42} with no status sets row 42 to
            // sent.
            if (fromUUID != null && checkMessageIsMine(fromUUID)) {
                if (isExistMessage(serverMessageID)) {
                    if (status == null) {
                        setStatus(MessageEntity.MESSAGE_SENT_STATUS);
                        updateStatusMessageByServerMessageID(serverMessageID);
                    } else {
                        if (status.equals(MessageEntity.MESSAGE_DELIVERED_STATUS)) {
                            setStatus(MessageEntity.MESSAGE_DELIVERED_STATUS);
                            updateStatusMessageByServerMessageID(serverMessageID);
                        } else if (status.equals(MessageEntity.MESSAGE_SEEN_STATUS)) {
                            setStatus(MessageEntity.MESSAGE_SEEN_STATUS);
                            updateStatusMessageByServerMessageID(serverMessageID);
                        }
                    }
                }
            } else {
                if (fromUUID != null) {
                    // The delivered status is set before receivedMessage because that method
                    // stores getStatus().
                    setStatus(MessageEntity.MESSAGE_DELIVERED_STATUS);
                    m_request_updateExpertInfo(fromUUID);
                    receivedMessage();
                    // Passes un_seen_count from this message. If the message lacks that key, the
                    // count left by an earlier message (initially 0) is passed instead.
                    partner.updateUnSeenCount(getUnSeenCount(), fromUUID);
                    sendNotification(fromUUID);
                    sendDeliveredMessageStatusForCore(serverMessageID);
                }
            }
        }
        // localMessageID is assigned only in receivedMessage, so only a file message from the
        // partner gets its file part here.
        if (messageType != null && messageType.equals(MessageEntity.MESSAGE_TYPE_FILE)
                && fromUUID != null && !checkMessageIsMine(fromUUID)) {
            // A fileID without fileInfo saves an incomplete file record and starts a ReceiveFile
            // download, and that download's onReceived is passed on as a database update. For
            // example, {"type": file, "fileID": "17"} gives a record for file 17 on the new
            // localMessageID.
            if (fileID != null && fileObject == null) {
                MessageMultiPart messageMultiPart = new MessageMultiPart(mContext);
                messageMultiPart.setFileID(Long.parseLong(fileID));
                messageMultiPart.setLocalMessageID(localMessageID);
                messageMultiPart.setFileStatus(MessageEntity.FILE_NOT_COMPLETE_STATUS);
                messageMultiPart.save();
                ReceiveFile receiveFile = new ReceiveFile(mContext, Long.parseLong(fileID), new ReceiveFile.ReceiverFileListener() {
                    @Override
                    public void onReceived() {
                        if (ReceiveMessageListener != null)
                            ReceiveMessageListener.onDataBaseUpdate();
                    }

                    @Override
                    public void onFail() {

                    }
                });
            } else if (fileObject != null) {
                MessageMultiPart messageMultiPart = new MessageMultiPart(mContext);
                messageMultiPart.setFileID(Long.parseLong(fileID));
                messageMultiPart.setLocalMessageID(localMessageID);
                messageMultiPart.setFileSize(fileSize);
                messageMultiPart.setFileStatus(MessageEntity.FILE_COMPLETE_STATUS);
                messageMultiPart.setFileType(fileType);
                messageMultiPart.setFileName(fileName);
                messageMultiPart.setFileUrl(url);
                messageMultiPart.save();
            }
        }
    }
}
