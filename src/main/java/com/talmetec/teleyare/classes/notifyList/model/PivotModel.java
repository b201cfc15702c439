/*
 * Carries the per-recipient side of a notification: its status, title, message text key and string
 * timestamps. read() and unRead() decide status by comparing against the three string constants.
 * getMessageBody looks up the stored key through Language. When the notification's metaData holds
 * a nonzero transactionAmount, it formats that text with the absolute amount and the credit.
 * getAmount and getCredit each scan the same metaData string separately, from the start.
 */
package com.talmetec.teleyare.classes.notifyList.model;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.language.Language;

import org.json.JSONObject;

public class PivotModel {

    /**
     * These are the status values compared by read() and unRead(). UpdateNotification sends
     * STATUS_READ as the new status.
     */
    public static String STATUS_READ = "read";
    public static String STATUS_UNREAD = "unread";
    public static String STATUS_SENT = "sent";

    @SerializedName("contact_lists_id")
    private long contactListsId;

    @SerializedName("notifications_id")
    private long notificationsId;

    @SerializedName("id")
    private long pivotId;

    private String status;

    @SerializedName("message_title")
    private String messageTitle;

    @SerializedName("message_body")
    private String messageBody;

    @SerializedName("updated_at")
    private String updatedAt;

    @SerializedName("created_at")
    private String createdAt;

    private long amount;
    private long credit;

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCredit(long credit) {
        this.credit = credit;
    }

    public long getContactListsId() {
        return contactListsId;
    }

    public void setContactListsId(long contactListsId) {
        this.contactListsId = contactListsId;
    }

    public long getNotificationsId() {
        return notificationsId;
    }

    public void setNotificationsId(long notificationsId) {
        this.notificationsId = notificationsId;
    }

    public long getPivotId() {
        return pivotId;
    }

    public void setPivotId(long id) {
        this.pivotId = id;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        this.messageTitle = messageTitle;
    }

    /**
     * The two comparisons hold together only when the amount is exactly 0, and then the localized
     * text is returned unformatted. Otherwise the text is used as a format string with two long
     * arguments. For example, transactionAmount -500 with credit 1200 gives the arguments 500 and
     * 1200. metaData is parsed up to three times for the amount plus once for the credit.
     */
    public String getMessageBody(Language language, String metaData) {
        if (getAmount(metaData) <= 0 && getAmount(metaData) >= 0)
            return language.getText(this.messageBody);
        else
            return String.format(language.getText(this.messageBody), Math.abs(getAmount(metaData)), getCredit(metaData));
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public boolean read() {
        return this.getStatus().equals(STATUS_READ);
    }

    /**
     * Both unread and sent count as unread, and any other status, including read, returns false.
     */
    public boolean unRead(){
            if (this.getStatus().equals(STATUS_UNREAD)||this.getStatus().equals(STATUS_SENT))
                return true;
            else
                return false;
    }

    /**
     * metaData is split on semicolons. Each item containing extra is parsed as JSON after skipping
     * its first six characters, the length of extra=, so the item is expected to begin with
     * extra=. The first such item that has the key decides the result: for
     * a=1;extra={"transactionAmount":250} this returns 250. A missing key gives 0. Any exception,
     * such as a null metaData or unparsable JSON, ends the scan and also gives 0.
     */
    public long getAmount(String metaData) {
        try {
            String[] items = metaData.split(";");
            for (String item : items) {
                if (item.contains("extra")) {
                    String dataString = item.substring("extra=".length());
                    JSONObject object = new JSONObject(dataString);
                    if (object.has("transactionAmount"))
                        return object.getInt("transactionAmount");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Uses the same parsing as getAmount but reads the credit key. Because the scans are separate,
     * a metaData that has credit but no transactionAmount still yields its credit here.
     */
    public long getCredit(String metaData) {
        try {
            String[] items = metaData.split(";");
            for (String item : items) {
                if (item.contains("extra")) {
                    String dataString = item.substring("extra=".length());
                    JSONObject object = new JSONObject(dataString);
                    if (object.has("credit"))
                        return object.getInt("credit");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
