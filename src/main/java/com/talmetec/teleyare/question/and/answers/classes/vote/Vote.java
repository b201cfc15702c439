/*
 * Holds the state shared by question and answer votes: the target id, the like type and the
 * listener. sendLike and sendDisLike set all three before calling sendRequest. The base
 * sendRequest does nothing, so only a subclass override actually sends.
 */
package com.talmetec.teleyare.question.and.answers.classes.vote;

import android.content.Context;

import com.talmetec.teleyare.core.api.Webservice;

public class Vote extends Webservice {

    /**
     * Sent as the likeType path segment; both constants are public and not final.
     */
    public static int LIKE = 1;
    public static int DISLIKE = -1;

    private long answerID;
    private int likeType;
    /**
     * Has no setter, so only sendLike and sendDisLike assign it.
     */
    private VoteListener listener;

    public Vote(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {
    }

    public void sendLike(long answerID, VoteListener listener) {
        this.listener = listener;
        setAnswerID(answerID);
        setLikeType(LIKE);
        sendRequest();
    }

    public void sendDisLike(long answerID, VoteListener listener) {
        this.listener = listener;
        setAnswerID(answerID);
        setLikeType(DISLIKE);
        sendRequest();
    }

    public int getLikeType() {
        return likeType;
    }

    public void setLikeType(int likeType) {
        this.likeType = likeType;
    }

    public long getAnswerID() {
        return answerID;
    }

    public void setAnswerID(long answerID) {
        this.answerID = answerID;
    }

    public VoteListener getListener() {
        return listener;
    }


}
