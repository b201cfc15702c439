/*
 * Sends a like or dislike on an answer and reports the updated vote count. Vote.sendLike or
 * sendDisLike stores the id, the type and the listener, then calls this override. The override
 * issues GET postAnswerVote/{id}/{type} on the common v2 API and routes the reply to the
 * VoteListener.
 */
package com.talmetec.teleyare.question.and.answers.classes.vote;

import android.content.Context;

import com.talmetec.teleyare.activities.G;

import retrofit2.Call;
import retrofit2.Callback;

public class AnswerVote extends com.talmetec.teleyare.question.and.answers.classes.vote.Vote {

    public AnswerVote(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_COMMON_API_v2);

        Api apiService = getClient().create(Api.class);

        // For example, sendLike(42, l) requests postAnswerVote/42/1, and sendDisLike(42, l)
        // requests postAnswerVote/42/-1.
        Call<com.talmetec.teleyare.question.and.answers.classes.vote.Response> mCall = apiService.postAnswerVote(getAnswerID(), getLikeType());

        mCall.enqueue(new Callback<com.talmetec.teleyare.question.and.answers.classes.vote.Response>() {

            @Override
            public void onResponse(Call<com.talmetec.teleyare.question.and.answers.classes.vote.Response> call, retrofit2.Response<com.talmetec.teleyare.question.and.answers.classes.vote.Response> response) {

                // A non-200 status becomes an "HTTP <code>" exception for onFail. A 200 reply with
                // SUCCESS but no data, or with any other result, calls nothing.
                if (response.code() == 200) {

                    if (response.body().getResult().equals(SUCCESS)) {

                        if (response.body().getData() != null) {

                            int vote_count = response.body().getData().getVote_count();
                            if (getListener() != null) {
                                getListener().onSuccess(vote_count);
                            }
                        }
                    } else if (response.body().getResult().equals(ERROR)) {
                        if (getListener() != null) {
                            getListener().onError(response.body().getError());
                        }
                    }
                } else if (getListener() != null) {
                    getListener().onFail(new Exception("HTTP " + response.code()));
                }


            }

            // Transport errors go to onFail as the original Throwable and are not printed.
            @Override
            public void onFailure(Call<com.talmetec.teleyare.question.and.answers.classes.vote.Response> call, Throwable t) {

                if (getListener() != null) {
                    getListener().onFail(t);
                }
            }
        });


    }
}
