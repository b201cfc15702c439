package com.talmetec.teleyare.messaging.vm;

/**
 * A stored message as read back from the local messages table (DBHelper): the message row of
 * messaging.classes.message.MessageModel with its body, status and send time as text.
 */
public class MessageModel extends com.talmetec.teleyare.messaging.classes.message.MessageModel {
    private String mBody;
    private String mStatus;
    private String mDate;

    public void setBody(String body) {
        mBody = body;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public void setDate(String date) {
        mDate = date;
    }
}
