/*
 * Downloads a conversation's message history from the server in pages of up to maxMessageCount,
 * starting at the partner's stored last sync time. The constructor looks up the partner, reads its
 * sync time and sends the first GET. onDataReceive hands the response body to jsonParser, which
 * reads total_count and then saves the messages and their file records on a background thread. As
 * it goes, it moves lastSyncTime forward and stores the last message's time on the partner. When
 * that thread finishes, synchronize() requests another page if the reported total is at least the
 * page size, and otherwise posts onFinish. onStart, onFinish and onMessagesRetrieved are posted to
 * the main thread, while onChangeDataBase and onFail are called directly.
 */
package com.talmetec.teleyare.messaging.classes.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.classes.file.ReceiveFile;
import com.talmetec.teleyare.messaging.model.Message;
import com.talmetec.teleyare.messaging.model.MessageMultiPart;
import com.talmetec.teleyare.messaging.model.Partner;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveMessages extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener {

    private RetrieveMessagesListener listener;
    private String partnerUUID;
    /**
     * Raw JSON of each message in the most recent page. It is replaced on each parse.
     */
    private ArrayList<String> messages;
    private Partner partner;
    /**
     * Cursor for the next page. It is -1 when the partner has no stored time or a stored 0, and it
     * moves to each parsed message's "time".
     */
    private long lastSyncTime;
    /**
     * Used both as the page size in the URL and as the threshold for asking for more.
     */
    private int maxMessageCount = 100;
    /**
     * total_count from the latest response. synchronize() compares it with maxMessageCount.
     */
    private int totalMessageCount;
    private String userUUID;
    private Context context;

    /**
     * The first request is sent inside the constructor, so a listener set afterwards only receives
     * callbacks that arrive after setListener.
     */
    public RetrieveMessages(Context context, String PartnerUUID) {
        super(context);
        this.partnerUUID = PartnerUUID;
        this.context = context;
        initPartner();
        lastSyncTime = getLastSyncTime();
        synchronize(lastSyncTime);
        userUUID = Social.getInstance(context).getUserUuid();
    }

    protected void initPartner() {
        Partner partner = new Partner(context);
        this.partner = partner.find(partnerUUID);
    }

    /**
     * For example, partner "abc", time -1 and page size 100 build
     * getConversationsByTime/abc/-1/100, sent as a GET with a null "data" parameter.
     */
    protected void synchronize(long LastSyncTime) {
        ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("data", null));
        setUrl(G.BASE_URL_MOBILE_API_v1 + "getConversationsByTime/" + partnerUUID + "/" + LastSyncTime + "/" + maxMessageCount);
        setParameters(nameValuePairs);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_GET);
        request();
    }

    /**
     * For example, a total_count of 250 is at least 100, so the next page is requested from the
     * updated lastSyncTime and onStart is posted. A total_count of 40 posts onFinish.
     */
    protected void synchronize() {
        if (maxMessageCount <= totalMessageCount) {
            synchronize(lastSyncTime);
            if (listener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onStart();
                    }
                });
        } else {
            if (listener != null)
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null)
                            listener.onFinish();
                    }
                });
        }
    }


    /**
     * A null or "0" stored time gives -1, and "1500" gives 1500.
     */
    protected long getLastSyncTime() {
        return partner.getLastSyncTime() != null && Long.parseLong(partner.getLastSyncTime()) != 0 ? Long.parseLong(partner.getLastSyncTime()) : -1;
    }

    /**
     * total_count and messages are read before the thread starts, so a missing key throws to
     * onDataReceive. Errors inside one message are caught per element and skip only the rest of
     * that message.
     */
    protected void jsonParser(String jsonString, ParserListener parserListener) throws JSONException {
        JSONObject responseObject = new JSONObject(jsonString);
        totalMessageCount = responseObject.getInt("total_count");
        final JSONArray array = responseObject.getJSONArray("messages");
        messages = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i <= array.length() - 1; i++) {
                    try {
                        JSONObject JsonMessage = array.getJSONObject(i);
                        Message message = new Message(context);

                        if (JsonMessage.has("message"))
                            message.setMessage(JsonMessage.getString("message"));

                        if (JsonMessage.has("systemMessage"))
                            message.setSystemMessage(JsonMessage.getString("systemMessage"));

                        if (JsonMessage.has("to"))
                            message.setTo(JsonMessage.getString("to"));

                        if (JsonMessage.has("messageID"))
                            message.setServerMessageID(JsonMessage.getInt("messageID"));

                        if (JsonMessage.has("type"))
                            message.setMessageType(JsonMessage.getString("type"));

                        if (JsonMessage.has("threadID"))
                            message.setThreadID(JsonMessage.getString("threadID"));

                        if (JsonMessage.has("from"))
                            message.setFrom(JsonMessage.getString("from"));

                        // Decides which side the partner is. The "to" or "from" key read here must
                        // exist, or getString throws and the message is not saved.
                        if (userUUID.equals(message.getFrom())) {
                            message.setType(MessageEntity.USER_TYPE_IS_MINE);
                            message.setPartnerUUID(JsonMessage.getString("to"));
                        } else {
                            message.setType(MessageEntity.USER_TYPE_OPPONENT);
                            message.setPartnerUUID(JsonMessage.getString("from"));
                        }

                        if (JsonMessage.has("sendTime"))
                            message.setDate(JsonMessage.getString("sendTime"));

                        if (JsonMessage.has("status"))
                            message.setStatus(JsonMessage.getString("status"));

                        messages.add(JsonMessage.toString());

                        // The time string is parsed as a long. After the loop, lastSyncTime holds
                        // the time of the last message that had one.
                        if (JsonMessage.has("time"))
                            lastSyncTime = Long.parseLong(JsonMessage.getString("time"));

                        long localMessageID = message.save();
                        // The last element's time is stored on a new Partner keyed by partnerUUID.
                        // If that element lacks "time", getString throws, and its file handling
                        // below is skipped.
                        if (i == array.length() - 1) {
                            Partner Lpartner = new Partner(context);
                            Lpartner.setLastSyncTime(array.getJSONObject(array.length() - 1).getString("time"));
                            Lpartner.setPartnerUUID(partnerUUID);
                            Lpartner.save();
                        }

                        // Only file messages whose save returned a row ID, not -1, get a file
                        // record.
                        if (message.getMessageType().equals(MessageEntity.MESSAGE_TYPE_FILE) && localMessageID != -1L) {
                            long fileID = 0;
                            JSONObject fileObject = null;
                            String fileSize = "";
                            String fileType = "";
                            String fileName = "";
                            String fileUrl = "";
                            if (JsonMessage.has("fileinfo")) {
                                fileObject = JsonMessage.getJSONObject("fileinfo");
                                if (fileObject.has("fileName"))
                                    fileName = fileObject.getString("fileName");
                                if (fileObject.has("fileAddress"))
                                    fileUrl = fileObject.getString("fileAddress");
                                if (fileObject.has("mime"))
                                    fileType = fileObject.getString("mime");
                                if (fileObject.has("fileSizeByte"))
                                    fileSize = fileObject.getString("fileSizeByte");
                            }

                            if (JsonMessage.has("fileID"))
                                fileID = JsonMessage.getLong("fileID");
                            // A non-zero fileID without "fileinfo" saves an incomplete record and
                            // starts a ReceiveFile download. A zero fileID with no info stores
                            // nothing.
                            if (fileID != 0 && fileObject == null) {
                                MessageMultiPart messageMultiPart = new MessageMultiPart(context);
                                messageMultiPart.setFileID(fileID);
                                messageMultiPart.setLocalMessageID(localMessageID);
                                messageMultiPart.setFileStatus(MessageEntity.FILE_NOT_COMPLETE_STATUS);
                                messageMultiPart.save();
                                ReceiveFile receiveFile = new ReceiveFile(context, fileID, new ReceiveFile.ReceiverFileListener() {
                                    @Override
                                    public void onReceived() {
                                        if (listener != null)
                                            listener.onChangeDataBase();
                                    }

                                    @Override
                                    public void onFail() {

                                    }
                                });
                            } else if (fileObject != null) {
                                // With "fileinfo" present, the record is saved as complete. fileID
                                // stays 0 if the "fileID" key is absent.
                                MessageMultiPart messageMultiPart = new MessageMultiPart(context);
                                messageMultiPart.setFileID(fileID);
                                messageMultiPart.setLocalMessageID(localMessageID);
                                messageMultiPart.setFileSize(fileSize);
                                messageMultiPart.setFileStatus(MessageEntity.FILE_COMPLETE_STATUS);
                                messageMultiPart.setFileType(fileType);
                                messageMultiPart.setFileName(fileName);
                                messageMultiPart.setFileUrl(fileUrl);
                                messageMultiPart.save();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Runs on the worker thread after the whole array is processed, so the next page
                // request also starts from that thread, before onMessagesRetrieved is posted.
                if (parserListener != null)
                    parserListener.onParseFinished();

                if (listener != null)
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMessagesRetrieved();
                        }
                    });
            }
        }).start();

    }

    public void setListener(RetrieveMessagesListener listener) {
        this.listener = listener;
    }

    /**
     * Only JSON errors from total_count or messages land in this catch.
     */
    @Override
    public void onDataReceive(String resultString, boolean isFromCache) {
        Log.i("messaging", "retrieving message data = " + resultString);
        try {
            jsonParser(resultString, new ParserListener() {
                @Override
                public void onParseFinished() {
                    synchronize();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            if (listener != null)
                listener.onFail();
        }

    }

    /**
     * The exception is not passed on. The listener learns only that the request failed.
     */
    @Override
    public void onFail(final Exception e) {
        if (listener != null)
            listener.onFail();
    }

    /**
     * onStart fires for each further page request, and onFinish fires when a response reports
     * fewer messages than maxMessageCount.
     */
    public interface RetrieveMessagesListener {
        void onStart();

        void onFinish();

        void onMessagesRetrieved();

        void onChangeDataBase();

        void onFail();
    }

    /**
     * Called on the parsing thread once every message in the page has been processed.
     */
    public interface ParserListener {
        void onParseFinished();
    }

}
