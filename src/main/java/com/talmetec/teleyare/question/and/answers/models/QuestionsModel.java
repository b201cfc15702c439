/*
 * Carries one Q&A question between screens as a Parcelable: writeToParcel flattens the fields in a
 * fixed order, CREATOR rebuilds an instance through the Parcel constructor, and the image and
 * voice attachments travel as Serializable objects. Only the like and subscribe flags can change
 * after an instance is filled, through their setters.
 */
package com.talmetec.teleyare.question.and.answers.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One question of the Q&A lists. timeMiliSecond is the post time in ms as text; is_liked and
 * is_subscribed are "true" or "false"; published is 0 (waiting), 1 or 2 (shown). Passed to
 * AnswerActivity as a Parcelable.
 */
public class QuestionsModel implements Parcelable {
    private long questionID;
    private String title;
    private String question;
    private int voteCount;
    private int answerCount;
    private int viewCount;
    private String timeMiliSecond;
    private String userName;
    private String avatar;
    private String is_liked;
    private String is_subscribed;
    private int published;
    private QuestionImageModel imageModel;
    private QuestionVoiceModel voiceModel;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field on one side only shifts every later value.
     */
    protected QuestionsModel(Parcel in) {
        questionID = in.readLong();
        title = in.readString();
        question = in.readString();
        voteCount = in.readInt();
        answerCount = in.readInt();
        viewCount = in.readInt();
        timeMiliSecond = in.readString();
        userName = in.readString();
        avatar = in.readString();
        is_liked = in.readString();
        is_subscribed = in.readString();
        published = in.readInt();
        // Casts each Serializable back to its model type; an attachment written as null reads back
        // as null.
        imageModel = (QuestionImageModel) in.readSerializable();
        voiceModel = (QuestionVoiceModel) in.readSerializable();
    }

    public static final Creator<QuestionsModel> CREATOR = new Creator<QuestionsModel>() {
        @Override
        public QuestionsModel createFromParcel(Parcel in) {
            return new QuestionsModel(in);
        }

        @Override
        public QuestionsModel[] newArray(int size) {
            // Required by Parcelable for typed arrays; every slot starts as null.
            return new QuestionsModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Primitives and strings go first and the two Serializable attachments last, matching the
        // read order of the constructor.
        dest.writeLong(questionID);
        dest.writeString(title);
        dest.writeString(question);
        dest.writeInt(voteCount);
        dest.writeInt(answerCount);
        dest.writeInt(viewCount);
        dest.writeString(timeMiliSecond);
        dest.writeString(userName);
        dest.writeString(avatar);
        dest.writeString(is_liked);
        dest.writeString(is_subscribed);
        dest.writeInt(published);
        dest.writeSerializable(imageModel);
        dest.writeSerializable(voiceModel);
    }

    @Override
    public int describeContents() {
        // No field holds a file descriptor, so no content flags are reported.
        return 0;
    }

    public long getQuestionID() {
        return questionID;
    }

    public String getTitle() {
        return title;
    }

    public String getQuestion() {
        return question;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public int getViewCount() {
        return viewCount;
    }

    public String getTimeMiliSecond() {
        return timeMiliSecond;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getIs_liked() {
        return is_liked;
    }

    /**
     * is_liked and is_subscribed are the only fields with setters; every other field keeps the
     * value it was filled with.
     */
    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getIs_subscribed() {
        return is_subscribed;
    }

    public void setIs_subscribed(String is_subscribed) {
        this.is_subscribed = is_subscribed;
    }

    public int getPublished() {
        return published;
    }

    public QuestionImageModel getImageModel() {
        return imageModel;
    }

    public QuestionVoiceModel getVoiceModel() {
        return voiceModel;
    }
}
