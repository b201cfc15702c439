package com.talmetec.teleyare.models;

/**
 * One of the expert's other features (getOtherFeatures): a title (a language key) and the page
 * that opens for it.
 */
public class FeaturesModel {
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
