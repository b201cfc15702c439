/*
 * Declares both vote endpoints as GETs whose id and like type are path segments, so a vote sends
 * no query string or body.
 */
package com.talmetec.teleyare.question.and.answers.classes.vote;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface Api {

    @GET("postQuestionVote/{questionId}/{likeType}")
    Call<com.talmetec.teleyare.question.and.answers.classes.vote.Response> postQuestionVote(
            @Path("questionId") long questionID,
            @Path("likeType") int likeType
    );

    @GET("postAnswerVote/{answerId}/{likeType}")
    Call<com.talmetec.teleyare.question.and.answers.classes.vote.Response> postAnswerVote(
            @Path("answerId") long answerId,
            @Path("likeType") int likeType
    );
}
