package com.talmetec.teleyare.classes.notifyList.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * "data" of getUserNotificationList: one page of the user's notifications and the unread count.
 */
public class Model {

    @SerializedName("notifications")
    private ArrayList<NotificationModel> notifications;

    @SerializedName("unreadCountNotifications")
    private int unreadCountNotifications;

    public ArrayList<NotificationModel> getNotifications() {
        return notifications;
    }

    public int getUnreadCountNotifications() {
        return unreadCountNotifications;
    }
}
