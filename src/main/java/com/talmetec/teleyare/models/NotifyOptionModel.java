/*
 * Mutable holder for a notification option; notificationType is stored as given and is reformatted
 * only when read.
 */
package com.talmetec.teleyare.models;

public class NotifyOptionModel {
    private int id;
    private String subject;
    private String question;
    private String catTitle;
    private String period;
    private String notificationType;
    private String notifyTypeValue;

    private static final String TYPE_SPLITTER = ";";

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Splits the stored type on ";" and keeps at most the first two parts, joined by a comma:
     * "a;b;c" gives "a,b" and "a" gives "a". The result is cached in notifyTypeValue. If the
     * stored type is null, the exception is printed and the previous cached value is returned,
     * which starts as null.
     */
    public String getNotificationType() {
        try {
            String[] linkDataArray = notificationType.split(TYPE_SPLITTER);
            if (linkDataArray.length == 1)
                notifyTypeValue = linkDataArray[0];
            else if (linkDataArray.length > 1)
                notifyTypeValue = linkDataArray[0] + "," + linkDataArray[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
        return notifyTypeValue;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

   public void setNotificationType(String notificationType) {
        this.notificationType = notificationType;
    }
}
