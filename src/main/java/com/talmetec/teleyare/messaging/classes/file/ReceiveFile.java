/*
 * Fetches metadata for one file id from the server and saves it locally as a completed file
 * record. The constructor first looks the id up in local storage and sends the request only when
 * the stored status is not complete. The reply is parsed into fields by jsonParser, then run saves
 * a new record and calls onReceived. Parse errors and network failures both end in the listener's
 * onFail.
 */
package com.talmetec.teleyare.messaging.classes.file;

import android.content.Context;
import android.util.Log;

import com.talmetec.teleyare.activities.G;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.model.MessageMultiPart;
import com.talmetec.teleyare.module.ModuleWebservice;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveFile extends ModuleWebservice implements ModuleWebservice.ModuleWebserviceListener {
    private long fileID;
    private String fileName;
    private String url;
    private String fileType;
    private String fileSize;
    private ReceiverFileListener listener;
    private Context context;
    private MessageMultiPart messageMultiPart;


    public ReceiveFile(Context context ,long fileID,ReceiverFileListener listener) {
        super(context);
        this.context = context;
        this.fileID = fileID;
        this.listener = listener;
        messageMultiPart = new MessageMultiPart(context);

        // When the file is already marked complete, nothing is sent and no listener method is ever
        // called.
        if (! messageMultiPart.find(fileID).getFileStatus().equals(MessageEntity.FILE_COMPLETE_STATUS))
        sendRequest();
    }

    protected void sendRequest() {
        ArrayList<NameValuePair> params = new ArrayList<>();
        // A single data parameter with a null value; the id travels in the URL path instead.
        params.add(new BasicNameValuePair("data", null));

        // For example, file id 42 appends getFileByID/42 to the base URL constant.
        String URL = G.BASE_URL_COMMON_API_v1 + "getFileByID/"+ fileID;

        setUrl(URL);
        setParameters(params);
        setOnModuleWebserviceListener(this);
        setMethod(METHOD_GET);
        request();
    }

    /**
     * Every key is optional. A missing key leaves its field at its previous value, which is null
     * for name, url, type and size. A fileID in the reply overwrites the id given to the
     * constructor.
     */
    protected void jsonParser(String cachedData) throws JSONException {
        JSONObject jsonObject = new JSONObject(cachedData);
        if (jsonObject.has("fileName")){
            fileName = jsonObject.getString("fileName");
        }
        if (jsonObject.has("fileID")){
            fileID = jsonObject.getLong("fileID");
        }
        if (jsonObject.has("fileAddress")){
            url = jsonObject.getString("fileAddress");
        }

        if (jsonObject.has("mime")){
            fileType = jsonObject.getString("mime");
        }

        if (jsonObject.has("fileSizeByte")){
            fileSize = jsonObject.getString("fileSizeByte");
        }

    }

    /**
     * Builds a fresh record instead of reusing the one from the constructor lookup, marks it
     * complete and saves every parsed field.
     */
    protected void run() {
        MessageMultiPart messageMultiPart = new MessageMultiPart(context);

        messageMultiPart.setFileID                  (fileID);
        messageMultiPart.setFileSize                (fileSize);
        messageMultiPart.setFileStatus              (MessageEntity.FILE_COMPLETE_STATUS);
        messageMultiPart.setFileType                (fileType);
        messageMultiPart.setFileName                (fileName);
        messageMultiPart.setFileUrl                 (url);
        messageMultiPart.save();
        // The listener is used without a null check here and in onFail, so the constructor must
        // receive a non-null one.
        listener.onReceived();
    }

    @Override
    public void onDataReceive(String cachedData, boolean isFromCache) {
        Log.i("messaging", "file data received = " + cachedData);
        try {
            jsonParser(cachedData);
            run();
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onFail();
        }
    }

    @Override
    public void onFail(Exception exception) {
        exception.printStackTrace();
        listener.onFail();

    }

    public interface ReceiverFileListener{
        void onReceived();
        void onFail();
    }
}
