/*
 * Maps one message attachment onto a row of the message_files table, keyed by the server file id
 * held in fileID. save checks isExistFile, then either inserts a complete row with empty strings
 * for missing text or updates only the fields that are set. find reads back just the status. Only
 * instances built with a Context have a database, so only those can be saved or queried.
 */
package com.talmetec.teleyare.messaging.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talmetec.teleyare.messaging.classes.database.Database;

import java.text.DateFormat;
import java.util.Calendar;

public class MessageMultiPart{
    private Context context;
    private Database database;
    /**
     * Server file id, written as serverFileID and used as the key for isExistFile, update and
     * find, passed as a string.
     */
    private long fileID;
    private long localMessageID;
    private String fileName;
    private String filePath;
    private String fileType;
    private String fileSize;
    private String fileStatus;
    private String fileUrl;

    /**
     * Takes the shared Database handle that save, isExistFile and find need.
     */
    public MessageMultiPart(Context context) {
        this.database = Database.getInstance(context);
    }

    /**
     * Leaves database null, so such an instance only carries values, as Message.insertFile reads
     * them, and cannot be saved or queried.
     */
    public MessageMultiPart() {
    }

    public long getFileID() {
        return fileID;
    }

    public void setFileID(long fileID) {
        this.fileID = fileID;
    }
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getFileStatus() {
        return fileStatus;
    }

    public void setFileStatus(String fileStatus) {
        this.fileStatus = fileStatus;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getLocalMessageID() {
        return localMessageID;
    }

    public void setLocalMessageID(long localMessageID) {
        this.localMessageID = localMessageID;
    }

    /**
     * Chooses insert or update by serverFileID; with fileID 0 it looks up "0".
     */
    public void save(){

        if (isExistFile()){
            update();
        }else {
            insertFile();
        }
    }
    /**
     * Each null text field is replaced by an empty string on this object as well as in the row, so
     * after the call the getters return "" rather than null. createdAt is the current time in the
     * default locale's date-time format.
     */
    protected long insertFile(){
        ContentValues values = new ContentValues();
        values.put("serverFileID", getFileID());
        values.put("localMessageID", getLocalMessageID());
        if (getFileName() == null){
            setFileName("");
        }
        values.put("fileName", getFileName());
        if (getFilePath() == null){
            setFilePath("");
        }
        values.put("filePath", getFilePath());
        if (getFileUrl() == null){
            setFileUrl("");
        }
        values.put("fileUrl", getFileUrl());
        if (getFileType() == null){
            setFileType("");
        }
        values.put("fileType", getFileType());
        if (getFileSize() == null){
            setFileSize("");
        }
        values.put("fileSize", getFileSize());
        if (getFileStatus() == null){
            setFileStatus("");
        }
        values.put("status", getFileStatus());
        Calendar c = Calendar.getInstance();
        String createdAt = DateFormat.getDateTimeInstance().format(c.getTime());
        values.put("createdAt", createdAt);

        return database.INSERT(values, "message_files");

    }

    /**
     * Writes only non-null text and non-zero ids, so unset fields keep their stored values. The
     * row is matched by serverFileID, so with fileID 0 the filter is "0", the value
     * Message.insertFile stores for serverFileID.
     */
    protected void update(){
        ContentValues values = new ContentValues();

        if (getFileID() != 0){
            values.put("serverFileID", getFileID());
        }
        if (getLocalMessageID() != 0){
            values.put("localMessageID", getLocalMessageID());
        }
        if (getFileName() != null){
            values.put("fileName", getFileName());
        }
        if (getFilePath() != null){
            values.put("filePath", getFilePath());
        }
        if (getFileType() != null){
            values.put("fileType", getFileType());
        }
        if (getFileUrl() != null){
            values.put("fileUrl", getFileUrl());
        }
        if (getFileSize() != null){
            values.put("fileSize", getFileSize());
        }
        if (getFileStatus() != null){
            values.put("status", getFileStatus());
        }

        database.UPDATE(values, "message_files", "serverFileID", getFileID()+"");
    }

    public boolean isExistFile(){
        return this.database.EXIST("message_files", "serverFileID", getFileID()+"");
    }

    /**
     * Returns a new instance holding only the status of the first row with the given serverFileID;
     * other fields stay unset, and status stays null when no row matches.
     */
    public MessageMultiPart find(long serverFileID){

        Cursor cursor = this.database.FIND("message_files", "serverFileID", serverFileID+"");
        cursor.moveToFirst();

        MessageMultiPart messageMultiPart = new MessageMultiPart(context);

        // only the first matching row is used
        while (!cursor.isAfterLast()){
            messageMultiPart.setFileStatus(cursor.getString(cursor.getColumnIndex("status")));
            break;
        }

        cursor.close();

        return messageMultiPart;
    }

}
