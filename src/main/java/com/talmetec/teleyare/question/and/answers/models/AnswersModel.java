package com.talmetec.teleyare.question.and.answers.models;

/**
 * One answer of GetAnswers. is_liked is "true" or "false"; userUUID is the author, compared with
 * the own uuid to allow edit and delete; expertNumber opens the author's profile.
 */
public class AnswersModel {
    private long answerId;
    private String answer;
    private int voteCount;
    private String userName;
    private String avatar;
    private long timeMiliSecond;
    private String is_liked;
    private String userUUID;
    private String expertNumber;
    private ImageModel imageModel;
    private VoiceModel voiceModel;

    public long getAnswerId() {
        return answerId;
    }

    public String getAnswer() {
        return answer;
    }

    public int getVoteCount() {
        return voteCount;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getTimeMiliSecond() {
        return timeMiliSecond;
    }

    public String getIs_liked() {
        return is_liked;
    }

    public void setIs_liked(String is_liked) {
        this.is_liked = is_liked;
    }

    public String getUserUUID() {
        return userUUID;
    }

    public String getExpertNumber() {
        return expertNumber;
    }

    public ImageModel getImageModel() {
        return imageModel;
    }

    public VoiceModel getVoiceModel() {
        return voiceModel;
    }

    /** An answer's image: the same fields as a question's. */
    public static class ImageModel extends QuestionImageModel {
    }

    /** An answer's voice note: the same fields as a question's. */
    public static class VoiceModel extends QuestionVoiceModel {
    }
}
