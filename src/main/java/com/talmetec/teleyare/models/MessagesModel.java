/*
 * Serializable holder that pairs a person's id, full name, photo link and UUID with an
 * unread-message count and latest-message text. The fields are protected so subclasses can read
 * and set them directly.
 */
package com.talmetec.teleyare.models;

import java.io.Serializable;

public class MessagesModel implements Serializable{
    protected int id;
    protected String fullName;
    protected String userPhotoLink;
    protected String UUID;
    /**
     * Starts at zero, so a model whose count is never set reports no unread messages.
     */
    protected int unReadMessageCount = 0;
    protected String latestMessage;

    public void setID(int id) {
        this.id = id;
    }

    public int getID() {
        return id;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setUnReadMessageCount(int count) {
        this.unReadMessageCount = count;
    }

    public int getUnReadMessageCount() {
        return unReadMessageCount;
    }

    public void setLatestMessage(String message) {
        this.latestMessage = message;
    }

    public String getLatestMessage() {
        return latestMessage;
    }

    public void setUserPhotoLink(String photoLink) {
        this.userPhotoLink = photoLink;
    }

    public String getUserPhotoLink() {
        return userPhotoLink;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }
}
