/*
 * Maps one chat message onto a row of the messages table, keyed by the server's message id,
 * through the shared handle from Database.getInstance. Callers fill the fields with setters and
 * then call save. save checks isExistMessage, then either writes only the set fields with
 * updateMessage or inserts a full row with insertMessage. For file messages with a
 * MessageMultiPart attached, insertMessage also adds a message_files row tied to the new local id,
 * and find reads back only the local id for a server message id.
 */
package com.talmetec.teleyare.messaging.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.classes.database.Database;

import java.text.DateFormat;
import java.util.Calendar;

public class Message extends Database {

    /**
     * Handle used for every query; it comes from Database.getInstance rather than from this
     * object's own Database superclass.
     */
    private Database database;
    private Context context;
    /**
     * Local row id, set by insertMessage from the INSERT result or copied in by find; it is 0
     * until then.
     */
    private long id;
    private String from;
    private String to;
    private String message;
    private String linkData;
    private String status;
    private String date;
    private String systemMessage;
    private boolean lastMessage;
    private String type;
    private String messageType;
    private String threadID;
    /**
     * Server-side id and the key for every lookup and update; it is passed as a string, so 42 is
     * looked up as "42" and an unset value as "0".
     */
    private int serverMessageID;
    private String jsonData;
    private String buttonData;
    private String partnerUUID;
    /**
     * Neither mine nor lastMessage is written by insertMessage or updateMessage, so both live only
     * on this object.
     */
    private boolean mine;
    private int fileID;

    /**
     * Attachment details, read by insertMessage and updateMessage only when messageType is the
     * file type.
     */
    private MessageMultiPart messageMultiPart;

    public Message(Context context) {
        super(context);
        this.database = Database.getInstance(context);
        this.context = context;
    }

    /**
     * Returns the local row id. After an update it is read back through find, because
     * updateMessage returns nothing, and after an insert it comes from insertMessage; if find sees
     * no row, the result is 0.
     */
    public long save(){
        long id = 0;

        if (isExistMessage()){
            updateMessage();
            id = find(getServerMessageID()+"").getId();

        }else {
            id = insertMessage();
        }

        return id;

    }

    /**
     * Returns a new Message holding only the local id of the first row whose serverMessageID
     * equals the argument; every other field is unset, and the id stays 0 when no row matches.
     */
    public Message find(String serverMessageID){
        Cursor cursor = database.FIND("messages", "serverMessageID", serverMessageID);
        cursor.moveToFirst();
        Message message = new Message(context);

        // only the first matching row is used
        while (!cursor.isAfterLast()){
            message.setId(cursor.getLong(cursor.getColumnIndex("id")));
            break;
        }

        cursor.close();

        return message;
    }

    public String getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(String systemMessage) {
        this.systemMessage = systemMessage;
    }

    public boolean isLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(boolean lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isMine() {
        return mine;
    }

    public void setMine(boolean mine) {
        this.mine = mine;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getServerMessageID() {
        return serverMessageID;
    }

    public void setServerMessageID(int serverMessageID) {
        this.serverMessageID = serverMessageID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLinkData() {
        return linkData;
    }

    public void setLinkData(String linkData) {
        this.linkData = linkData;
    }

    public String getJsonData() {
        return jsonData;
    }

    public void setJsonData(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getButtonData() {
        return buttonData;
    }

    public void setButtonData(String buttonData) {
        this.buttonData = buttonData;
    }

    public String getPartnerUUID() {
        return partnerUUID;
    }

    public void setPartnerUUID(String partnerUUID) {
        this.partnerUUID = partnerUUID;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public MessageMultiPart getMessageMultiPart() {
        return messageMultiPart;
    }

    public void setMessageMultiPart(MessageMultiPart messageMultiPart) {
        this.messageMultiPart = messageMultiPart;
    }

    /**
     * True when a messages row already carries this serverMessageID; save uses it to choose update
     * over insert.
     */
    public boolean isExistMessage(){
        return this.database.EXIST("messages", "serverMessageID", getServerMessageID()+"");
    }


    /**
     * Writes every field, nulls included, as a new row; messageType must be set, since equals is
     * called on it directly.
     */
    public long insertMessage(){
        ContentValues values = new ContentValues();
        values.put("partnerUUID", getPartnerUUID());
        values.put("fromUUID", getFrom());
        values.put("toUUID", getTo());
        values.put("type", getType());
        values.put("serverMessageID", getServerMessageID());
        values.put("linkData", getLinkData());
        values.put("message", getMessage());
        values.put("systemMessage",getSystemMessage());
        values.put("messageType", getMessageType());
        values.put("threadID", getThreadID());
        values.put("status", getStatus());
        values.put("jsonData", getJsonData());
        values.put("sendTime", getDate());
        values.put("buttonData", getButtonData());
        // A file row is written only for the file message type with a MessageMultiPart attached;
        // otherwise fileID is left out of the message row.
        boolean hasFile = getMessageType().equals(MessageEntity.MESSAGE_TYPE_FILE) &&getMessageMultiPart() != null;
        if(hasFile){
            values.put("fileID", getMessageMultiPart().getFileID());
        }
        // The id must be stored before insertFile runs, because that row takes getId() as its
        // localMessageID.
        setId(database.INSERT(values ,"messages"));

        if(hasFile){
            insertFile(getMessageMultiPart());
        }

        return getId();

    }
    /**
     * Adds the attachment row for this message with serverFileID fixed at 0 and no fileUrl column;
     * createdAt is the current time in the default locale's date-time format.
     */
    protected long insertFile(MessageMultiPart messageMultiPart){
        ContentValues values = new ContentValues();
        values.put("serverFileID", 0);
        values.put("localMessageID", getId());
        values.put("fileName", messageMultiPart.getFileName());
        values.put("filePath", messageMultiPart.getFilePath());
        values.put("fileType", messageMultiPart.getFileType());
        values.put("fileSize", messageMultiPart.getFileSize());
        values.put("status", messageMultiPart.getFileStatus());
        Calendar c = Calendar.getInstance();
        String createdAt = DateFormat.getDateTimeInstance().format(c.getTime());
        values.put("createdAt", createdAt);

        return database.INSERT(values, "message_files");

    }


    /**
     * Writes only fields that are non-null, or non-zero for serverMessageID, so unset fields keep
     * their stored values and none can be cleared to null here. For example, with only status set
     * and serverMessageID 42, the row matched by "42" gets serverMessageID and status.
     */
    public void updateMessage(){
        ContentValues values = new ContentValues();
        if(getPartnerUUID() != null){
            values.put("partnerUUID", getPartnerUUID());
        }
        if (getFrom() != null){
            values.put("fromUUID", getFrom());
        }
        if (getTo() != null){
            values.put("toUUID", getTo());
        }
        if (getType() != null){
            values.put("type", getType());
        }
        if (getServerMessageID() != 0){
            values.put("serverMessageID", getServerMessageID());
        }
        if (getLinkData() != null){
            values.put("linkData", getLinkData());
        }
        if (getMessage() != null){
            values.put("message", getMessage());
        }
        if (getSystemMessage() != null){
            values.put("systemMessage",getSystemMessage());
        }
        if (getMessageType() != null){
            values.put("messageType", getMessageType());
            // fileID is added only for a file message whose attachment has a non-zero id, so an
            // attachment without a server id leaves the stored fileID alone.
            if(getMessageType().equals(MessageEntity.MESSAGE_TYPE_FILE) &&getMessageMultiPart() != null && messageMultiPart.getFileID() != 0){
                values.put("fileID", getMessageMultiPart().getFileID());
            }
        }
        if (getThreadID() != null){
            values.put("threadID", getThreadID());
        }
        if (getStatus() != null){
            values.put("status", getStatus());
        }
        if (getJsonData() != null){
            values.put("jsonData", getJsonData());
        }
        if (getDate() != null){
            values.put("sendTime", getDate());
        }
        if (getButtonData() != null){
            values.put("buttonData", getButtonData());
        }

        database.UPDATE(values, "messages", "serverMessageID", getServerMessageID()+"");

    }
}
