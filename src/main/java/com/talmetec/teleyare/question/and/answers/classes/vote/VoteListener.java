/*
 * Receives the result of a vote: the new count, the server's error text, or a failure.
 */
package com.talmetec.teleyare.question.and.answers.classes.vote;

public interface VoteListener {
    void onSuccess(int voteCount);

    void onError(String err);

    void onFail(Throwable t);
}
