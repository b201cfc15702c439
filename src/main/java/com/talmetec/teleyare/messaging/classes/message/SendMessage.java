/*
 * Sends one chat message. sendMessage first stores it in the local Database with the sending
 * status and refreshes the recipient's cached info, then posts the message fields as a JSON "data"
 * parameter to the sendMessage endpoint. onDataReceive reads the server reply: on SUCCESS it
 * records the server ID and send time with the sent status, and on ERROR it marks the message
 * failed; both update the row found through localMessageID. Request and parse failures go through
 * onFail, which also marks the row failed. Callers fill the fields with setters before sendMessage
 * and get results through SendMessageListener.
 */
package com.talmetec.teleyare.messaging.classes.message;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.classes.database.Database;
import com.talmetec.teleyare.models.user.User;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SendMessage extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener{

    private String to;
    private String type;
    private String from;
    private String messageType;
    private String message;
    private String threadID;
    private String sendTime;
    private String status;
    private String linkData;
    private String fileID;
    private String messageID;
    /**
     * Row ID returned by insertMessageToLocalDB; only sendMessage sets it, so calling
     * sendMessageViaCore on its own leaves it null when a reply later updates the row.
     */
    private Long localMessageID;
    /**
     * Stays null until a SUCCESS reply; updateMessageInLocalDB stores 0 in its place.
     */
    private Long serverMessageID;
    private String systemMessage;
    private Database database;
    private Context mContext;
    private User recipientUserInfo;
    private SendMessageListener sendMessageListener;
    private File file;
    public SendMessage(Context context) {
        super(context);
        this.mContext = context;
        initDatabase();
    }

    @Override
    public void onDataReceive(String data, boolean isFromCache) {
        Log.i("messaging","send message response = "+data);
        try {
            JSONObject obj = new JSONObject(data);
            String result = obj.getString("result");
            if(result.equals("SUCCESS")) {
                messageID = obj.getString("messageID");
                // On success the system message reaches the listener before the status is changed
                // and before onSentMessage.
                if(obj.has("systemMessage")){
                    setSystemMessage(obj.getString("systemMessage"));
                    if(sendMessageListener!=null){
                        if(getSystemMessage()!=null){
                            sendMessageListener.onReceiveSystemMessage(getSystemMessage(),Long.parseLong(messageID));
                        }
                    }
                }
                // This local shadows the sendTime field; setSendTime copies it into the field that
                // updateMessageInLocalDB writes.
                String sendTime = obj.getString("sendTime");
                setStatus(MessageEntity.MESSAGE_SENT_STATUS);
                setSendTime(sendTime);
                serverMessageID = Long.parseLong(messageID);
                // Uses the status, sendTime, serverMessageID and systemMessage values set just
                // above.
                updateMessageInLocalDB();
                if(sendMessageListener!=null){
                    sendMessageListener.onSentMessage();
                }
            }else if(result.equals("ERROR")){
                setStatus(MessageEntity.MESSAGE_FAILED_STATUS);
                updateMessageInLocalDB();
                if(sendMessageListener!=null){
                    sendMessageListener.onSentMessage();
                }
                if(obj.has("systemMessage")){
                    setSystemMessage(obj.getString("systemMessage"));
                    if(sendMessageListener!=null){
                        if(getSystemMessage()!=null){
                            sendMessageListener.onReceiveSystemMessageError(getSystemMessage());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // The listener gets onFail here and again inside onFail(e), which also writes the
            // failed status to the row. A parse error therefore produces two onFail callbacks.
            setStatus(MessageEntity.MESSAGE_FAILED_STATUS);
            if(sendMessageListener!=null){
                sendMessageListener.onFail(e);
            }
            e.printStackTrace();
            onFail(e);
        }
    }


    @Override
    public void onFail(Exception exception) {
        exception.printStackTrace();
        setStatus(MessageEntity.MESSAGE_FAILED_STATUS);
        if (sendMessageListener != null) {
            sendMessageListener.onFail(exception);
        }
        // Writes the failed status; serverMessageID is stored as 0 if no success reply set it.
        updateMessageInLocalDB();
    }

    public void sendMessage(){

        // The status is set before the insert so the new row is stored as sending.
        setStatus(MessageEntity.MESSAGE_SENDING_STATUS);
        localMessageID = insertMessageToLocalDB();
        // recipientUserInfo must be set first, because its getUuid is called here and a null value
        // throws NullPointerException.
        updateRecipientUserInfoInLocalDB();
        // Both branches call sendMessageViaCore, so a file only changes what
        // insertMessageToLocalDB stores.
        if(getFile()!=null){
            sendMessageViaCore();
        }else {
            sendMessageViaCore();
        }

    }
    private void uploadFile() {

    }
    public  void sendMessageViaCore(){
        HashMap<String,String> paramsMap = new HashMap<>();

        paramsMap.put("to", to);
        // A null messageType becomes the text "null" here, but the equals check below would throw
        // NullPointerException first.
        paramsMap.put("type", messageType + "");
        paramsMap.put("message", message);
        paramsMap.put("threadID",threadID);
        // fileID is sent only for messages of type "file" that have an ID set.
        if(messageType.equals("file") && fileID!=null){
            paramsMap.put("fileID",fileID);
        }



        Gson gsonData = new Gson();
        String jsonData = gsonData.toJson(paramsMap);


        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("data", jsonData));

        setUrl(G.BASE_URL_MOBILE_API_v1 + "sendMessage");
        setParameters(params);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_POST);
        request();
    }
    /**
     * Gets the shared Database instance and registers a callback on it that forwards
     * onDateBaseUpdated to sendMessageListener. The listener field is read when the callback
     * fires, so a listener set after construction still receives it.
     */
    protected void initDatabase(){
        database = Database.getInstance(mContext);
        database.setListener(new Database.MessagingDataBaseListener() {
            @Override
            public void onDateBaseUpdated() {
                if(sendMessageListener!=null){
                    sendMessageListener.onDataBaseUpdated();
                }
            }
        });
    }
    protected long insertMessageToLocalDB(){
        long id;
        if(getFile()!=null){
            // to is passed twice. The two branches differ only in the file argument, and getFile()
            // is null in the else branch anyway.
            id = database.sendMessage(to,from,to,type,fileID,linkData,message,messageType,threadID,status,"","",sendTime,"",getFile(),systemMessage);
        }else {
            id = database.sendMessage(to,from,to,type,fileID,linkData,message,messageType,threadID,status,"","",sendTime,"",null,systemMessage);
        }
        return id;
    }
    protected void updateMessageInLocalDB(){
        // For example, a failure before any success reply stores 0 as the server ID.
        if(serverMessageID==null){
            serverMessageID= Long.parseLong("0");
        }
        database.updateMessageStatus(localMessageID,status,sendTime,serverMessageID,systemMessage);
    }
    protected void updateRecipientUserInfoInLocalDB(){
        database.updateExpertInfo(recipientUserInfo.getUuid(),recipientUserInfo.getProfileImageIDLinks(),recipientUserInfo.getFullName());
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getThreadID() {
        return threadID;
    }

    public void setThreadID(String threadID) {
        this.threadID = threadID;
    }

    public String getSendTime() {
        return sendTime;
    }

    public void setSendTime(String sendTime) {
        this.sendTime = sendTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLinkData() {
        return linkData;
    }

    public void setLinkData(String linkData) {
        this.linkData = linkData;
    }
    public String getFileID() {
        return fileID;
    }

    public void setFileID(String fileID) {
        this.fileID = fileID;
    }
    private void SystemMessage() {

    }
    public String getSystemMessage() {
        return systemMessage;
    }

    public void setSystemMessage(String systemMessage) {
        this.systemMessage = systemMessage;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Changes only mContext; the Database was already taken from the constructor's context.
     */
    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public User getRecipientUserInfo() {
        return recipientUserInfo;
    }

    public void setRecipientUserInfo(User recipientUserInfo) {
        this.recipientUserInfo = recipientUserInfo;
    }

    public SendMessageListener getSendMessageListener() {
        return sendMessageListener;
    }

    public void setSendMessageListener(SendMessageListener sendMessageListener) {
        this.sendMessageListener = sendMessageListener;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
