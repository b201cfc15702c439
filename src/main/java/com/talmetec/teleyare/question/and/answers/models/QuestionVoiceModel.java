package com.talmetec.teleyare.question.and.answers.models;

import java.io.Serializable;

/**
 * The voice recording attached to a question and its size in bytes.
 */
public class QuestionVoiceModel implements Serializable {
    private String originalUrl;
    private long size;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public long getSize() {
        return size;
    }
}
