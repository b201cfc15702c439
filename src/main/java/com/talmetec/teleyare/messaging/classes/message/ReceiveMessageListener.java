/*
 * Callbacks for ReceiveMessage, which raises database updates, parse failures and refreshed expert
 * details.
 */
package com.talmetec.teleyare.messaging.classes.message;

public interface ReceiveMessageListener {
    void onDataBaseUpdate();
    void onChangeMessageStatus(String NEW_STATUS, long messageID);
    void onFail(Exception e);
    void onUpdateExpertInfo(String ExpertUUID);

}
