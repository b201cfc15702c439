package com.talmetec.teleyare.question.and.answers.models;

import java.io.Serializable;

/**
 * The image attached to a question: the full picture, its thumbnail and its size in bytes.
 */
public class QuestionImageModel implements Serializable {
    private String originalUrl;
    private String thumbnailUrl;
    private int size;

    public String getOriginalUrl() {
        return originalUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getSize() {
        return size;
    }
}
