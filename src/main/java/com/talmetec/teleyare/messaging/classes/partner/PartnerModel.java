/*
 * Holds one partner entry as mapped from JSON; each @SerializedName key ties a server field name,
 * whether snake_case or camelCase, to a Java field. GetAllPartner receives lists of these objects.
 * The nested UserModel holds display and chat-permission data from the "userCommonInfo" object,
 * and "last_message" nests a MessageModel. The getters and setters read and write fields directly,
 * with no checks, and cUuid has no accessor here.
 */
package com.talmetec.teleyare.messaging.classes.partner;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.messaging.classes.message.MessageModel;

public class PartnerModel {
    @SerializedName("partner_uuid")
    private String partnerUuid;
    @SerializedName("this_uuid")
    private String thisUuid;
    /**
     * Takes its JSON key unchanged as the field name.
     */
    @SerializedName("TC")
    private String TC;
    /**
     * The JSON key "lastID" is stored under the name lastMessageId.
     */
    @SerializedName("lastID")
    private long lastMessageId;
    /**
     * The count fields are primitive longs, so a missing key leaves them at 0 rather than null.
     */
    @SerializedName("total_count")
    private long totalCount;
    @SerializedName("un_seen_count")
    private long unSeenCount;
    /**
     * Null when the JSON has no "userCommonInfo" object, so getUserModel callers must check for
     * null.
     */
    @SerializedName("userCommonInfo")
    private UserModel userModel;
    @SerializedName("message")
    private String message;
    @SerializedName("fromUserID")
    private long fromUserID;
    @SerializedName("toUserID")
    private long toUserID;
    @SerializedName("fromUuid")
    private String fromUuid;
    /**
     * A nested message object, unlike message above, which is plain text.
     */
    @SerializedName("last_message")
    private MessageModel lastMessage;
    @SerializedName("expertNum")
    private int expertNum;
    /**
     * Only deserialization can fill this field, since the class has no getter or setter for it.
     */
    @SerializedName("cuuid")
    private String cUuid;

    public String getPartnerUuid() {
        return partnerUuid;
    }

    public void setPartnerUuid(String partnerUuid) {
        this.partnerUuid = partnerUuid;
    }

    public String getThisUuid() {
        return thisUuid;
    }

    public void setThisUuid(String thisUuid) {
        this.thisUuid = thisUuid;
    }

    public String getTC() {
        return TC;
    }

    public void setTC(String TC) {
        this.TC = TC;
    }

    public long getLastMessageId() {
        return lastMessageId;
    }

    public void setLastMessageId(long lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getUnSeenCount() {
        return unSeenCount;
    }

    public void setUnSeenCount(long unSeenCount) {
        this.unSeenCount = unSeenCount;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getFromUserID() {
        return fromUserID;
    }

    public void setFromUserID(long fromUserID) {
        this.fromUserID = fromUserID;
    }

    public long getToUserID() {
        return toUserID;
    }

    public void setToUserID(long toUserID) {
        this.toUserID = toUserID;
    }

    public String getFromUuid() {
        return fromUuid;
    }

    public void setFromUuid(String fromUuid) {
        this.fromUuid = fromUuid;
    }

    public MessageModel getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(MessageModel lastMessage) {
        this.lastMessage = lastMessage;
    }

    public int getExpertNum() {
        return expertNum;
    }

    public void setExpertNum(int expertNum) {
        this.expertNum = expertNum;
    }

    public class UserModel {
        @SerializedName("fullName")
        private String fullName;
        @SerializedName("profileImageAddress")
        private String profileImageAddress;
        @SerializedName("profileImageThumbnail")
        private String profileImageThumbnail;
        /**
         * A primitive boolean, so a missing key reads as false.
         */
        @SerializedName("hasChatPermission")
        private boolean hasChatPermission;
        @SerializedName("chatPermissionCause")
        private String chatPermissionCause;
        /**
         * is_blocked and you_are_blocked come from separate keys and are stored independently of
         * each other.
         */
        @SerializedName("is_blocked")
        private boolean isBlocked;
        @SerializedName("you_are_blocked")
        private boolean youAreBlocked;

        public String getFullName() {
            return fullName;
        }

        public void setFullName(String fullName) {
            this.fullName = fullName;
        }

        public String getProfileImageAddress() {
            return profileImageAddress;
        }

        public void setProfileImageAddress(String profileImageAddress) {
            this.profileImageAddress = profileImageAddress;
        }

        public String getProfileImageThumbnail() {
            return profileImageThumbnail;
        }

        public void setProfileImageThumbnail(String profileImageThumbnail) {
            this.profileImageThumbnail = profileImageThumbnail;
        }

        public boolean isHasChatPermission() {
            return hasChatPermission;
        }

        public void setHasChatPermission(boolean hasChatPermission) {
            this.hasChatPermission = hasChatPermission;
        }

        public String getChatPermissionCause() {
            return chatPermissionCause;
        }

        public void setChatPermissionCause(String chatPermissionCause) {
            this.chatPermissionCause = chatPermissionCause;
        }

        /**
         * The accessor keeps the field's name, and its setter is setBlocked.
         */
        public boolean isBlocked() {
            return isBlocked;
        }

        public void setBlocked(boolean blocked) {
            isBlocked = blocked;
        }

        public boolean isYouAreBlocked() {
            return youAreBlocked;
        }

        public void setYouAreBlocked(boolean youAreBlocked) {
            this.youAreBlocked = youAreBlocked;
        }
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }
}
