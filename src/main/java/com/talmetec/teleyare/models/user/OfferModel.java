package com.talmetec.teleyare.models.user;

import java.io.Serializable;

/**
 * An expert's offer box: a title (a language key) and its text and background colours.
 */
public class OfferModel implements Serializable {
    private String title;
    private String textColor;
    private String backColor;

    public OfferModel(String title, String textColor, String backColor) {
        this.title = title;
        this.textColor = textColor;
        this.backColor = backColor;
    }

    public String getTitle() {
        return title;
    }

    public String getBackColor() {
        return backColor;
    }
}
