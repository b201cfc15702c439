/*
 * Sends a like or dislike on a question and reports the updated count. It shares all state and
 * dispatch with AnswerVote through Vote and differs only in the endpoint it calls.
 */
package com.talmetec.teleyare.question.and.answers.classes.vote;

import android.content.Context;

import com.talmetec.teleyare.activities.G;

import retrofit2.Call;
import retrofit2.Callback;

public class QuestionVote extends Vote {


    public QuestionVote(Context context) {
        super(context);
    }

    @Override
    public void sendRequest() {

        setBaseUrl(G.BASE_URL_COMMON_API_v2);

        Api apiService = getClient().create(Api.class);

        // getAnswerID returns whatever id was passed to sendLike or sendDisLike, so here that id
        // names the question. For example, sendDisLike(7, l) requests postQuestionVote/7/-1.
        Call<com.talmetec.teleyare.question.and.answers.classes.vote.Response> mCall = apiService.postQuestionVote(getAnswerID(), getLikeType());

        mCall.enqueue(new Callback<com.talmetec.teleyare.question.and.answers.classes.vote.Response>() {
            @Override
            public void onResponse(Call<com.talmetec.teleyare.question.and.answers.classes.vote.Response> call, retrofit2.Response<com.talmetec.teleyare.question.and.answers.classes.vote.Response> response) {

                // A 200 reply with SUCCESS and non-null data, or with ERROR, reaches onSuccess or
                // onError; any other status goes to onFail.
                if (response.code() == 200) {

                    // The same routing as AnswerVote applies: a SUCCESS reply without data calls
                    // no listener method.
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

            // Transport failures reach onFail unchanged, without logging.
            @Override
            public void onFailure(Call<com.talmetec.teleyare.question.and.answers.classes.vote.Response> call, Throwable t) {

                if (getListener() != null) {
                    getListener().onFail(t);
                }
            }

        });


    }
}
