/*
 * Plain holder for the three flags in the server's maintenance data; Maintenance copies voip into
 * call and chat into messaging.
 */
package com.talmetec.teleyare.module.maintrance;

public class MaintenanceModel {
    private boolean overall, voip, chat;

    public boolean isOverall() {
        return overall;
    }

    public void setOverall(boolean overall) {
        this.overall = overall;
    }

    public boolean isVoip() {
        return voip;
    }

    public void setVoip(boolean voip) {
        this.voip = voip;
    }

    public boolean isChat() {
        return chat;
    }

    public void setChat(boolean chat) {
        this.chat = chat;
    }
}
