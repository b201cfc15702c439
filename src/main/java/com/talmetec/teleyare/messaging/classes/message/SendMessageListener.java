/*
 * Callbacks through which SendMessage reports a send's outcome, server system messages and local
 * database updates.
 */
package com.talmetec.teleyare.messaging.classes.message;

public interface SendMessageListener {
    void onSentMessage();
    void onFail(Exception exception);
    void onDataBaseUpdated();
    void onReceiveSystemMessage(String systemMessage,long messageID);
    void onReceiveSystemMessageError(String systemMessage);
}
