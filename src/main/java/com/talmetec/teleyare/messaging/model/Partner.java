/*
 * Models one chat partner row in the local partners table and moves data between that table,
 * in-memory fields and server JSON. save() picks insert or update by checking whether a row with
 * the current partnerUUID exists, and the update paths write only fields that hold non-default
 * values. The JSON save parses a partner array on a background thread, stores each partner's last
 * message through Message and then saves the partner with that message's server ID. The context,
 * database and current user's UUID are captured by the context constructor and shared by every
 * database method.
 */
package com.talmetec.teleyare.messaging.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.talmetec.teleyare.logic.Social;
import com.talmetec.teleyare.messaging.MessageEntity;
import com.talmetec.teleyare.messaging.classes.database.Database;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Doubles as a data holder filled from JSON or a cursor and as an accessor for the partners table,
 * so most instances built with a context are used for both.
 */
public class Partner {
    private String expertNum;
    private String partnerUUID;
    private String fromUUID;
    private String toUUID;
    private String fullname;
    private String userPhotoLink;
    private String lastMessage;
    private int totalCount;
    private boolean isBlocked;
    private int unSeenCount;
    /**
     * Server ID of the partner's most recent message, taken from the stored last message during
     * JSON sync.
     */
    private int lastServerMessageID;
    /**
     * Kept as a string; updatePartner() treats null, empty and "0" as no value.
     */
    private String lastSyncTime;
    private Context context;
    private Database database;
    /**
     * UUID of the signed-in user, compared with a message's sender to tell own messages from the
     * partner's.
     */
    private String userUUID;

    /**
     * Last message parsed by the JSON save, overwritten for each array element, so after a sync it
     * holds the final element's message.
     */
    private Message message;

    /**
     * Leaves context, database and userUUID unset, so instances made here, as find() makes them,
     * can only carry values.
     */
    Partner() {

    }

    /**
     * Resolves the shared Database instance and the current user's UUID once so later database and
     * sync calls can use them.
     */
    public Partner(Context context) {
        this.context = context;
        this.database = Database.getInstance(this.context);
        this.userUUID = Social.getInstance(context).getUserUuid();

    }

    /**
     * Upsert keyed on partnerUUID: a missing row gets every field inserted, an existing row gets
     * only the fields updatePartner() accepts.
     */
    public void save() {
        if (!isExistPartner()) {
            insertPartner();
        } else {
            updatePartner();
        }
    }

    public String getExpertNum() {
        return expertNum;
    }

    public void setExpertNum(String expertNum) {
        this.expertNum = expertNum;
    }

    public String getFromUUID() {
        return fromUUID;
    }

    public void setFromUUID(String fromUUID) {
        this.fromUUID = fromUUID;
    }

    public String getToUUID() {
        return toUUID;
    }

    public void setToUUID(String toUUID) {
        this.toUUID = toUUID;
    }

    public String getPartnerUUID() {
        return partnerUUID;
    }

    public void setPartnerUUID(String partnerUUID) {
        this.partnerUUID = partnerUUID;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUnSeenCount() {
        return unSeenCount;
    }

    public void setUnSeenCount(int unSeenCount) {
        this.unSeenCount = unSeenCount;
    }

    public int getLastServerMessageID() {
        return lastServerMessageID;
    }

    public void setLastServerMessageID(int lastServerMessageID) {
        this.lastServerMessageID = lastServerMessageID;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getUserPhotoLink() {
        return userPhotoLink;
    }

    public void setUserPhotoLink(String userPhotoLink) {
        this.userPhotoLink = userPhotoLink;
    }

    public String getLastSyncTime() {
        return lastSyncTime;
    }

    public void setLastSyncTime(String lastSyncTime) {
        this.lastSyncTime = lastSyncTime;
    }

    public void setBlocked(boolean blocked) {
        isBlocked = blocked;
    }

    public boolean isBlocked() {
        return isBlocked;
    }

    public boolean isExistPartner(String partnerUUID) {
        return this.database.EXIST(Database.TABLE_PARTNERS, "partnerUUID", partnerUUID);
    }

    /**
     * Same lookup as the overload, using this object's own partnerUUID.
     */
    public boolean isExistPartner() {
        return this.database.EXIST(Database.TABLE_PARTNERS, "partnerUUID", getPartnerUUID());
    }

    /**
     * Writes every field, including nulls and zeros, so a new row starts with exactly this
     * object's state.
     */
    public void insertPartner() {
        ContentValues cv = new ContentValues();
        cv.put("partnerUUID", getPartnerUUID());
        cv.put("fromUUID", getFromUUID());
        cv.put("toUUID", getToUUID());
        cv.put("ExpertNum", getExpertNum());
        cv.put("totalCount", getTotalCount());
        cv.put("isBlocked", isBlocked());
        cv.put("unSeenCount", getUnSeenCount());
        cv.put("lastServerMessageID", getLastServerMessageID());
        cv.put("lastSyncTime", getLastSyncTime());
        this.database.INSERT(cv, Database.TABLE_PARTNERS);
    }

    /**
     * Builds a partial update so unset fields in this object do not overwrite stored values; for
     * example, a totalCount of 0 or a null toUUID leaves those columns unchanged, which also means
     * this path cannot reset a counter to 0.
     */
    public void updatePartner() {
        ContentValues cv = new ContentValues();
        if (getPartnerUUID() != null)
            cv.put("partnerUUID", getPartnerUUID());
        if (getFromUUID() != null)
            cv.put("fromUUID", getFromUUID());
        if (getToUUID() != null)
            cv.put("toUUID", getToUUID());
        // expertNum and isBlocked are written unconditionally, so a null expertNum or false flag
        // replaces the stored value.
        cv.put("expertNum", getExpertNum());
        if (getTotalCount() != 0)
            cv.put("totalCount", getTotalCount());
        if (getFromUUID() != null)
            cv.put("unSeenCount", getUnSeenCount());
        cv.put("isBlocked", isBlocked());
        if (getLastServerMessageID() != 0)
            cv.put("lastServerMessageID", getLastServerMessageID());
        if (getLastSyncTime() != null && !getLastSyncTime().equals("") && !getLastSyncTime().equals("0"))
            cv.put("lastSyncTime", getLastSyncTime());
        // The row to change is chosen by this object's partnerUUID.
        this.database.UPDATE(cv, Database.TABLE_PARTNERS, "partnerUUID", getPartnerUUID());
    }

    /**
     * Copies the non-null and non-zero fields of another partner onto the row matching the given
     * UUID, so that UUID selects the row while partner's own UUID, if set, replaces the key
     * column.
     */
    public void updatePartner(Partner partner, String partnerUUID) {
        ContentValues cv = new ContentValues();

        if (partner.getPartnerUUID() != null)
            cv.put("partnerUUID", partner.getPartnerUUID());
        if (partner.getFromUUID() != null)
            cv.put("fromUUID", partner.getFromUUID());
        if (partner.getToUUID() != null)
            cv.put("toUUID", partner.getToUUID());
        if (partner.getTotalCount() != 0)
            cv.put("totalCount", partner.getTotalCount());
        if (partner.getUnSeenCount() != 0)
            cv.put("unSeenCount", partner.getUnSeenCount());
        if (partner.getLastServerMessageID() != 0)
            cv.put("lastServerMessageID", partner.getLastServerMessageID());
        if (partner.getLastSyncTime()  != null)
            cv.put("lastSyncTime", partner.getLastSyncTime());
        this.database.UPDATE(cv, Database.TABLE_PARTNERS, "partnerUUID", partnerUUID);
    }

    /**
     * Forwards profile details to the database's expert info storage rather than the partners
     * table.
     */
    protected void getPartnerInfo(String partnerUuid, String photoAddress, String name) {
        database.updateExpertInfo(partnerUuid, photoAddress, name);
    }

    protected void setMessage(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return this.message;
    }

    /**
     * Parsing runs on a new thread, so the method returns before any rows are written and the
     * listener is called on that thread, not the caller's.
     */
    public void save(final String JSONData, final boolean sync, final PartnerListener partnerListener) throws JSONException {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    // A JSONException from any required key stops the loop, leaving earlier
                    // elements saved and the rest skipped, and the listener is not called.
                    JSONArray jsonArray = new JSONArray(JSONData);

                    Log.i("PARTNERCOUNT", jsonArray.length() + "");

                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonRemotePartnerObj = jsonArray.getJSONObject(i);

                        // A fresh Partner per element so each one gets its own insert-or-update
                        // decision in save().
                        final Partner partner = new Partner(context);

                        partner.setFromUUID(jsonRemotePartnerObj.getString("fromUuid"));
                        partner.setToUUID(jsonRemotePartnerObj.getString("toUuid"));
                        partner.setPartnerUUID(jsonRemotePartnerObj.getString("partner_uuid"));
                        if (jsonRemotePartnerObj.has("expertNum"))
                            partner.setExpertNum(jsonRemotePartnerObj.getString("expertNum"));
                        partner.setTotalCount(jsonRemotePartnerObj.getInt("total_count"));
                        partner.setUnSeenCount(jsonRemotePartnerObj.getInt("un_seen_count"));

                        // Blocked state and profile details are applied only when userCommonInfo
                        // is present; inside it profileImageAddress and fullName are required.
                        if (jsonRemotePartnerObj.has("userCommonInfo")) {
                            JSONObject partnerObj = jsonRemotePartnerObj.getJSONObject("userCommonInfo");

                            if (partnerObj.has("is_blocked")) {
                                partner.setBlocked(Boolean.parseBoolean(partnerObj.getString("is_blocked")));
                            }

                            getPartnerInfo(partner.getPartnerUUID(), partnerObj.getString("profileImageAddress"), partnerObj.getString("fullName"));
                        }

                        // last_message is required for every element.
                        final JSONObject jsonLastMessageObj = jsonRemotePartnerObj.getJSONObject("last_message");

                        message = new Message(context);

                        if (jsonLastMessageObj.has("message"))
                            message.setMessage(jsonLastMessageObj.getString("message"));

                        if (jsonLastMessageObj.has("systemMessage"))
                            message.setSystemMessage(jsonLastMessageObj.getString("systemMessage"));

                        if (jsonLastMessageObj.has("type"))
                            message.setMessageType(jsonLastMessageObj.getString("type"));

                        if (jsonLastMessageObj.has("to"))
                            message.setTo(jsonLastMessageObj.getString("to"));

                        if (jsonLastMessageObj.has("threadID"))
                            message.setThreadID(jsonLastMessageObj.getString("threadID"));

                        if (jsonLastMessageObj.has("from"))
                            message.setFrom(jsonLastMessageObj.getString("from"));

                        // Decides whose side the message is on: if userUUID is "A" and from is
                        // "A", to is "B", the message is marked as mine and its partner is "B";
                        // otherwise the sender is the partner.
                        if (userUUID.equals(message.getFrom())) {
                            message.setType(MessageEntity.USER_TYPE_IS_MINE);
                            message.setPartnerUUID(jsonLastMessageObj.getString("to"));
                        } else {
                            message.setType(MessageEntity.USER_TYPE_OPPONENT);
                            message.setPartnerUUID(jsonLastMessageObj.getString("from"));
                        }

                        if (jsonLastMessageObj.has("messageID"))
                            message.setServerMessageID(jsonLastMessageObj.getInt("messageID"));

                        if (jsonLastMessageObj.has("sendTime"))
                            message.setDate(jsonLastMessageObj.getString("sendTime"));

                        if (jsonLastMessageObj.has("status"))
                            message.setStatus(jsonLastMessageObj.getString("status"));

                        // The message is stored before the partner so its server ID is available
                        // for lastServerMessageID below.
                        message.save();

                        // lastSyncTime is taken from the message's time only on a non-sync save;
                        // during a sync it stays null, so updatePartner() keeps the stored time.
                        if (!sync)
                            partner.setLastSyncTime(jsonLastMessageObj.getString("time"));

                        partner.setLastServerMessageID(message.getServerMessageID());
                        partner.save();

                    }

                    // Fires once after all elements are stored.
                    if (partnerListener != null)
                        partnerListener.onPartnerSync();

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Never returns null: when no row matches, the result is an empty Partner with default fields,
     * so callers must check a field such as partnerUUID to detect a miss.
     */
    public Partner find(String partnerUUID) {
        Partner partner;
        Cursor cursor = database.FIND(Database.TABLE_PARTNERS, "partnerUUID", partnerUUID);
        // Only the first matching row is read.
        cursor.moveToFirst();

        partner = new Partner();

        if (!cursor.isAfterLast()) {

            partner.setFromUUID(cursor.getString(cursor.getColumnIndex("fromUUID")));
            partner.setPartnerUUID(cursor.getString(cursor.getColumnIndex("partnerUUID")));
            partner.setLastServerMessageID(cursor.getInt(cursor.getColumnIndex("lastServerMessageID")));
            partner.setLastSyncTime(cursor.getString(cursor.getColumnIndex("lastSyncTime")));
            partner.setTotalCount(cursor.getInt(cursor.getColumnIndex("totalCount")));
            partner.setToUUID(cursor.getString(cursor.getColumnIndex("toUUID")));
            partner.setUnSeenCount(cursor.getInt(cursor.getColumnIndex("unSeenCount")));
        }
        cursor.close();
        return partner;
    }

    /**
     * Sets the unseen counter directly, so unlike updatePartner() it can store 0.
     */
    public void updateUnSeenCount(int count, String partnerUUID) {
        ContentValues cv = new ContentValues();
        cv.put("partnerUUID", partnerUUID);
        cv.put("unSeenCount", count);
        this.database.UPDATE(cv, Database.TABLE_PARTNERS, "partnerUUID", partnerUUID);
    }

    /**
     * Callback for the JSON save; only onPartnerSync is called here.
     */
    public interface PartnerListener {
        void onPartnerSync();

        void onDatabaseUpdated();
    }

}
