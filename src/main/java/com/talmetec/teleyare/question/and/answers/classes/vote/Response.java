/*
 * Maps a vote reply: its "data" object carries the updated count under the JSON key "voteCount",
 * which is read through getVote_count.
 */
package com.talmetec.teleyare.question.and.answers.classes.vote;

import com.google.gson.annotations.SerializedName;

public class Response extends com.talmetec.teleyare.core.api.Response {

    @SerializedName("data")
    private PostVoteModel data;

    public PostVoteModel getData() {
        return data;
    }

    public void setData(PostVoteModel data) {
        this.data = data;
    }


    /**
     * If the reply has no voteCount, the int keeps its default 0.
     */
    public class PostVoteModel {
        @SerializedName("voteCount")
        public int voteCount;

        public int getVote_count() {
            return voteCount;
        }

        public void setVote_count(int vote_count) {
            this.voteCount = vote_count;
        }
    }


}
