/*
 * Holds one call comment as plain fields, with two derived reads: getComment turns a missing or
 * literal "null" comment into an empty string, and isConfirmedComment checks the status against a
 * fixed confirmed value.
 */
package com.talmetec.teleyare.classes.expert.call.comment;

public class CallCommentModel {
    /**
     * isConfirmedComment treats only this status as confirmed; any other status, including null,
     * is not confirmed.
     */
    public static final String STATUS_CONFIRMED = "1";
    private String id;
    private String expertUserID;
    private String customerUserID;
    private String comment;
    private String status;
    private String isRating;
    private int rate;
    private String callLogID;

    public CallCommentModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExpertUserID() {
        return expertUserID;
    }

    public void setExpertUserID(String expertUserID) {
        this.expertUserID = expertUserID;
    }

    public String getCustomerUserID() {
        return customerUserID;
    }

    public void setCustomerUserID(String customerUserID) {
        this.customerUserID = customerUserID;
    }

    public String getComment() {
        // This rewrites the field itself, so after the first read the stored comment is "" instead
        // of null or the text "null"; for example, setComment("null") followed by getComment()
        // returns "".
        if(comment == null || comment.equals("null"))
            comment = "";

        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsRating() {
        return isRating;
    }

    public void setIsRating(String isRating) {
        this.isRating = isRating;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getCallLogID() {
        return callLogID;
    }

    public void setCallLogID(String callLogID) {
        this.callLogID = callLogID;
    }

    public boolean isConfirmedComment() {
        if(status != null && status.equals(STATUS_CONFIRMED))
            return true;

        else
            return false;
    }
}
