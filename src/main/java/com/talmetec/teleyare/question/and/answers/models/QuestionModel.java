/*
 * Holds one question and its author details, built either from server JSON or from a Parcel.
 * fromJson unwraps a response envelope whose "result" decides the outcome, and hands each element
 * of "data" to fromJSONObject, which in turn gives the "tags" array to TagModel.fromJsonArray.
 * Outcomes are returned as a value and also reported through an optional QuestionModelHandler.
 * Parcelling covers only the scalar fields, written and read in one fixed order.
 */
package com.talmetec.teleyare.question.and.answers.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionModel implements Parcelable {

    private long questionID;
    private int totalCount;
    private String title;
    private String question;
    private ArrayList<TagModel> tags;
    private int voteCount;
    private String published;
    private int answerCount;
    private String timeSecond;
    private String timeMiliSecond;
    private String userUUID;
    private String fullname;
    private String avatar;
    private QuestionModelHandler listener;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one must be
     * mirrored in the other or values land in the wrong fields. Tags are not in the parcel, so a
     * model rebuilt here has null tags.
     */
    protected QuestionModel(Parcel in) {
        questionID = in.readLong();
        totalCount = in.readInt();
        title = in.readString();
        question = in.readString();
        published = in.readString();
        voteCount = in.readInt();
        answerCount = in.readInt();
        timeSecond = in.readString();
        timeMiliSecond = in.readString();
        userUUID = in.readString();
        fullname = in.readString();
        avatar = in.readString();
    }

    public QuestionModel() {

    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public long getQuestionID() {
        return questionID;
    }

    public void setQuestionID(long questionID) {
        this.questionID = questionID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public ArrayList<TagModel> getTags() {
        return tags;
    }

    public void setTags(ArrayList<TagModel> tags) {
        this.tags = tags;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public void setVoteCount(int voteCount) {
        this.voteCount = voteCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public String getTimeSecond() {
        return timeSecond;
    }

    public void setTimeSecond(String timeSecond) {
        this.timeSecond = timeSecond;
    }

    public String getTimeMiliSecond() {
        return timeMiliSecond;
    }

    public void setTimeMiliSecond(String timeMiliSecond) {
        this.timeMiliSecond = timeMiliSecond;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public void setUserUUID(String userUUID) {
        this.userUUID = userUUID;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }



    /**
     * Expects an object like {"result":"SUCCESS","data":[{...},{...}]}; that example yields a list
     * of two models and one onSuccess call with it. The list is returned whether or not a listener
     * is given.
     */
    public static ArrayList<QuestionModel> fromJson(String response, QuestionModelHandler listener) {
        ArrayList<QuestionModel> questionModels = new ArrayList<>();
        try {
            JSONObject o = new JSONObject(response);
            // getString throws when "result" is absent, which jumps to the catch block, so the
            // caller gets onFail and an empty list.
            String result = o.getString("result");

            if (result.equals("SUCCESS")) {

                if (o.has("data")) {
                    JSONArray array = o.getJSONArray("data");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject questionObject = array.getJSONObject(i);
                        questionModels.add(fromJSONObject(questionObject));
                    }
                } else {
                    // A SUCCESS without "data" reports NOT_EXIST_DATA, then still falls through to
                    // onSuccess below with an empty list.
                    if (listener != null)
                        listener.OnError("NOT_EXIST_DATA");
                }
            } else if (result.equals("ERROR")) {
                // An ERROR response without an "error" key triggers no OnError call at all, only
                // the onSuccess below.
                if (o.has("error"))
                    if (listener != null)
                        listener.OnError(o.getString("error"));
            } else {
                // Any result other than SUCCESS or ERROR lands here, for example "FAILED".
                if (listener != null)
                    listener.OnError("ERROR_FROM_SERVER");
            }

            // Runs on every path that did not throw, so a listener can receive OnError and then
            // onSuccess for the same response.
            if (listener != null)
                listener.onSuccess(questionModels);

        } catch (JSONException e) {
            // If an element of "data" is not an object, the loop stops here and the returned list
            // keeps only the elements parsed before it.
            if (listener != null)
                listener.onFail(e);
            e.printStackTrace();
        }
        return questionModels;
    }


    /**
     * Every key is optional; a missing key leaves the field at its default, 0 for numbers and null
     * for strings and tags. No listener is called from this overload.
     */
    public static QuestionModel fromJSONObject(JSONObject jsonObject) {
        QuestionModel questionModel = new QuestionModel();
        try {
            // The id is read as an int and widened to the long field.
            if (jsonObject.has("question_id"))
                questionModel.setQuestionID(jsonObject.getInt("question_id"));

            if (jsonObject.has("title"))
                questionModel.setTitle(jsonObject.getString("title"));

            if (jsonObject.has("question"))
                questionModel.setQuestion(jsonObject.getString("question"));

            if (jsonObject.has("published"))
                questionModel.setPublished(jsonObject.getString("published"));

            if (jsonObject.has("vote_count"))
                questionModel.setVoteCount(jsonObject.getInt("vote_count"));


            if (jsonObject.has("answers_count"))
                questionModel.setAnswerCount(jsonObject.getInt("answers_count"));

            if (jsonObject.has("time_sec"))
                questionModel.setTimeSecond(jsonObject.getString("time_sec"));

            if (jsonObject.has("time_milli"))
                questionModel.setTimeMiliSecond(jsonObject.getString("time_milli"));

            if (jsonObject.has("user_uuid"))
                questionModel.setUserUUID(jsonObject.getString("user_uuid"));


            if (jsonObject.has("user_name"))
                questionModel.setFullname(jsonObject.getString("user_name"));

            if (jsonObject.has("user_profile_image_address"))
                questionModel.setAvatar(jsonObject.getString("user_profile_image_address"));


            // Tag parsing is delegated, and tags stay null when the key is absent rather than
            // becoming an empty list.
            if (jsonObject.has("tags")) {
                JSONArray tagArray = jsonObject.getJSONArray("tags");
                questionModel.setTags(TagModel.fromJsonArray(tagArray));
            }


        } catch (JSONException e) {
            // A bad value stops parsing at that key: if "vote_count" were "abc", the vote count
            // and every later field would keep their defaults while the partly filled model is
            // still returned.
            e.printStackTrace();
        }
        return questionModel;
    }

    /**
     * Parses as the single-argument overload does, then reports the result through the
     * single-model onSuccess.
     */
    public static QuestionModel fromJSONObject(JSONObject jsonObject, QuestionModelHandler listener) {
        QuestionModel questionModel = fromJSONObject(jsonObject);
        if (listener != null)
            listener.onSuccess(questionModel);
        return questionModel;
    }


    /**
     * fromJson calls the list onSuccess, onFail and OnError; fromJSONObject with a listener calls
     * only the single-model onSuccess.
     */
    public interface QuestionModelHandler {
        void onSuccess(QuestionModel questionModel);

        void onSuccess(ArrayList<QuestionModel> questionModels);

        void onFail(Exception e);

        void OnError(String error);
    }


    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(questionID);
        dest.writeInt(totalCount);
        dest.writeString(title);
        dest.writeString(question);
        dest.writeString(published);
        dest.writeInt(voteCount);
        dest.writeInt(answerCount);
        dest.writeString(timeSecond);
        dest.writeString(timeMiliSecond);
        dest.writeString(userUUID);
        dest.writeString(fullname);
        dest.writeString(avatar);
    }

    /**
     * Required by Parcelable to rebuild instances through the protected Parcel constructor.
     */
    public static final Creator<QuestionModel> CREATOR = new Creator<QuestionModel>() {
        @Override
        public QuestionModel createFromParcel(Parcel in) {
            return new QuestionModel(in);
        }

        @Override
        public QuestionModel[] newArray(int size) {
            return new QuestionModel[size];
        }
    };
}
