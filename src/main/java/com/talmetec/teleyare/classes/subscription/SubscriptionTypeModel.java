package com.talmetec.teleyare.classes.subscription;

import com.google.gson.annotations.SerializedName;

/**
 * A question-and-answer subscription plan (GetSubscriptionTypes): its id, title (language key)
 * and price.
 */
public class SubscriptionTypeModel {

    @SerializedName("id")
    private int id;

    @SerializedName("title")
    private String title;

    @SerializedName("price")
    private int price;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public int getPrice() {
        return price;
    }
}
