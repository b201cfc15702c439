package com.talmetec.teleyare.models.shop;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * A product of an expert's shop (getExpertProducts). title and descriptions are language keys;
 * productName identifies it when buying; price is in tomans.
 */
public class ProductModel {
    private String productName;
    private String title;
    private String descriptions;
    private int price;

    /**
     * Reads the "data" array of the whole response body; an absent array gives an empty list.
     */
    public static ArrayList<ProductModel> fromJson(String json) {
        JsonElement data = JsonParser.parseString(json).getAsJsonObject().get("data");
        if (data == null || !data.isJsonArray()) return new ArrayList<>();
        return new Gson().fromJson(data, new TypeToken<ArrayList<ProductModel>>() {
        }.getType());
    }

    public String getProductName() {
        return productName;
    }

    public String getTitle() {
        return title;
    }

    public String getDescriptions() {
        return descriptions;
    }

    public int getPrice() {
        return price;
    }
}
