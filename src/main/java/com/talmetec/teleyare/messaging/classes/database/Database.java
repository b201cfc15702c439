/*
 * Wraps the inherited database helper so that each write method it exposes calls the one
 * registered MessagingDataBaseListener right after the inherited write returns. The writes are
 * message inserts, generic INSERT and UPDATE, status, seen and profile updates. The two
 * callback-based read methods run inherited queries on a new thread, hand the list to a callback
 * and store it in a field. One shared instance lives in a static field and is created on the first
 * getInstance call. setListener replaces any earlier listener, so only the last one set is
 * notified.
 */
package com.talmetec.teleyare.messaging.classes.database;

import android.content.ContentValues;
import android.content.Context;

import com.talmetec.teleyare.helper.DBHelper;
import com.talmetec.teleyare.messaging.model.Message;
import com.talmetec.teleyare.messaging.model.Partner;

import java.io.File;
import java.util.ArrayList;

public class Database extends DBHelper{


    /**
     * The single observer for every write below; while it is null, writes happen without any
     * notification.
     */
    private MessagingDataBaseListener listener;
    /**
     * Holds the last list delivered by getMessagingThreads; it is assigned from the worker thread.
     */
    private ArrayList<Message> messages;
    public static String TABLE_PARTNERS = "messaging_partner";
    private Context context;
    /**
     * The shared instance that getInstance returns; it stays null until the first call.
     */
    private static Database database;
    private ArrayList<Partner> partners;


    public Database(Context context) {
        super(context);
        this.context =context;
    }



    /**
     * Stores an outgoing message by passing every argument unchanged to the inherited
     * insertMessage, then notifies the listener and returns the id insertMessage produced. The
     * body is identical to receiveMessage.
     */
    public long sendMessage(String userID, String fromPartnerID,
                            String toPartnerID, String type,
                            String messageID, String description,
                            String message, String attachment,
                            String option, String status,
                            String latLng, String hasSentToServer,
                            String sendTime, String messagingId,
                            File cameraImages, String mime) {

        long messageInsertId = insertMessage(userID, fromPartnerID, toPartnerID,
                type, messageID, description, message, attachment, option, status,
                latLng,  hasSentToServer, sendTime, messagingId, cameraImages,mime);

        if (listener != null)
            listener.onDateBaseUpdated();
        return messageInsertId;
    }


    /**
     * listener must be non-null, because onStart is called on it without a check. onStart runs on
     * the caller's thread, while the inherited getPartners query and onFinish run on a new thread,
     * so UI work inside onFinish has to be moved to the main thread by the caller.
     */
    public void getPartners(final DatabaseSelectPartnerListener listener ){
        listener.onStart();
        // Reset before the thread starts, so until the result arrives the field holds an empty
        // list rather than the previous result.
        partners = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Partner> result = Database.this.getPartners();
                partners = result;
                if (listener != null) {
                    listener.onFinish(result);
                }
            }
        }).start();

    }


    /**
     * Follows the same pattern as getPartners for paged threads: seek and limit go unchanged to
     * the inherited query. Here onFinish is also called on the worker thread without a null check.
     */
    public void getMessagingThreads(final String userId,final int seek,final int limit ,final DatabaseSelectMessageListener listener ){
        listener.onStart();
        getMessagingThreads(userId,seek,limit);
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<Message> result = Database.this.getMessagingThreads(userId,seek,limit);
                messages = result;
                listener.onFinish(result);

            }
        }).start();

    }


    /**
     * Runs the same insert-then-notify sequence as sendMessage for incoming messages and returns
     * the insert id.
     */
    public long receiveMessage(String userID, String fromPartnerID,
                               String toPartnerID, String type,
                               String messageID, String description,
                               String message, String attachment,
                               String option, String status,
                               String latLng, String hasSentToServer,
                               String sendTime, String messagingId,
                               File cameraImages, String mime) {
        long messageInsertId = insertMessage(userID, fromPartnerID, toPartnerID,
                type, messageID, description, message, attachment, option, status,
                latLng,  hasSentToServer, sendTime, messagingId, cameraImages,mime);

        if (listener != null)
            listener.onDateBaseUpdated();
        return messageInsertId;

    }



    /**
     * The listener is notified after super.INSERT runs, so the new row is already written. UPDATE
     * below also notifies after writing.
     */
    @Override
    public long INSERT(ContentValues contentValues, String table_name) {

        long insertId = super.INSERT(contentValues, table_name);
        if (listener != null){
            listener.onDateBaseUpdated();
        }
        return insertId;
    }

    @Override
    public void UPDATE(ContentValues contentValues, String table_name, String key, String value) {
        super.UPDATE(contentValues, table_name, key, value);
        if (listener != null){
            listener.onDateBaseUpdated();
        }
    }

    /**
     * A read-only lookup by server message id; unlike the write methods, it does not notify the
     * listener.
     */
    public boolean isExistMessage(long messageId){

        boolean isExist = super.checkExistMessageByServerMessageID(messageId);
        return isExist;
    }


    public void updateMessageStatus(long messageId , String status){
        super.updateMessageStatus(messageId,status);
        if (listener != null){
            listener.onDateBaseUpdated();
        }
    }

    @Override
    public void setSeenMessagesStatus(String partnerId, long messageId) {
        super.setSeenMessagesStatus(partnerId,messageId);
        if (listener != null){
            listener.onDateBaseUpdated();
        }
    }

    /**
     * This overload and the next one forward to the inherited updateMessage, which also takes the
     * messaging id and send time; the next overload adds the mime type.
     */
    public void updateMessageStatus(long messagingId, String status, String sendTime, long messageId) {
        super.updateMessage(messagingId,  status,  sendTime,  messageId);

        if (listener != null){
            listener.onDateBaseUpdated();
        }
    }

    public void updateMessageStatus(long messagingId, String status, String sendTime, long messageId,String mime) {
        super.updateMessage(messagingId,  status,  sendTime,  messageId,mime);

        if (listener != null){
            listener.onDateBaseUpdated();
        }
    }


    @Override
    public void updateExpertInfo(String partnerId, String expertImageLink, String expertFullName) {
        super.updateExpertInfo(partnerId,expertImageLink,expertFullName);
        if (listener != null){
            listener.onDateBaseUpdated();
        }
    }

    /**
     * Writes recipient profile data through the same inherited updateExpertInfo call that
     * updateExpertInfo uses, so both kinds of partner share one write path.
     */
    public void updateRecipientUserInfo(String partnerId, String profileImageLink, String fullName) {
        super.updateExpertInfo(partnerId,profileImageLink,fullName);
        if (listener != null){
            listener.onDateBaseUpdated();
        }
    }




    /**
     * Only one listener is kept, so a later caller such as ExpertInfo.initDataBase replaces the
     * earlier one and it stops being notified.
     */
    public void setListener (MessagingDataBaseListener listener){
        this.listener = listener;
    }



    /**
     * Returns the inherited unread count unchanged.
     */
    public int getUnSeenMessageCount() {

        return getUnReadMessageCount();

    }






    /**
     * Called synchronously after each write, on whichever thread made the write.
     */
    public interface MessagingDataBaseListener {
        public void onDateBaseUpdated() ;

    }

    /**
     * Callbacks for getPartners: onStart runs on the calling thread and onFinish on the worker
     * thread.
     */
    public interface DatabaseSelectPartnerListener {
        void onStart();
        void onFinish(ArrayList<Partner> partners);
        void onFail();
    }



    /**
     * Callbacks for getMessagingThreads, with the same threading as the partner listener.
     */
    public interface DatabaseSelectMessageListener {
        void onStart();
        void onFinish(ArrayList<Message> messages);
        void onFail();
    }



    /**
     * Creates the shared instance lazily from the first context passed in; contexts passed on
     * later calls are ignored.
     */
    public static Database getInstance(Context context){
        if (database == null) {
            database = new Database(context);
        }
        return database;
    }



}
