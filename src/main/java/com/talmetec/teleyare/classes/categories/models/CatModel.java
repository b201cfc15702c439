/*
 * Holds one category record that Java serialization can carry and Gson can fill, with only
 * smartPrice mapped to a different JSON key. Flags are stored raw and turned into booleans when
 * read: the numeric ones count as true only when they equal 1, and the end-node flag only when it
 * is the exact string "true". The experts count starts at the -1 sentinel, and the category type
 * defaults to expert, so isTeleFun is false until setCategoryType supplies "telefun".
 */
package com.talmetec.teleyare.classes.categories.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CatModel implements Serializable {

    private long id;
    private long parentID;

    private String title;
    private String name;

    private String imgFileID;

    private String featureIDs;

    /**
     * Read from the JSON key smart_price; the other fields use their own names as keys.
     */
    @SerializedName("smart_price")
    private long smartPrice;

    /**
     * Only the value 1 makes isDepartment() return true; 0, 2 or -1 all give false.
     */
    private int isDepartment;
    private String conditionIDs;
    private int active;
    /**
     * Kept as a string, so a JSON value of "true" or true both end up here.
     */
    private String isEndNode;

    public int getExpertsCount() {
        return expertsCount;
    }

    public void setExpertsCount(int expertsCount) {
        this.expertsCount = expertsCount;
    }

    /**
     * The -1 sentinel lets callers tell a count that was never set apart from a real count of
     * zero.
     */
    private int expertsCount = EXPERT_COUNT_NULL;
    public static final int EXPERT_COUNT_NULL = -1;

    private ArrayList<Long> lastCategoryIds;

    public ArrayList<CatModel> getLastCatModel() {
        return lastCatModel;
    }

    public void setLastCatModel(ArrayList<CatModel> lastCatModel) {
        this.lastCatModel = lastCatModel;
    }

    private ArrayList<CatModel> lastCatModel;


    private static final String CATEGORY_TYPE_TELE_FUN = "telefun";
    private static final String CATEGORY_TYPE_EXPERT = "expert";
    /**
     * Any record that never calls setCategoryType stays expert, so isTeleFun() returns false for
     * it.
     */
    private String categoryType = CATEGORY_TYPE_EXPERT;

    public CatModel() {
    }

    /**
     * Sets only the title and id; the int id widens to the long field.
     */
    public CatModel(String title, String price, int id) {
        setTitle(title);
        setId(id);
    }

    public ArrayList<Long> getLastCategoryIds() {
        return lastCategoryIds;
    }

    public void setLastCategoryIds(ArrayList<Long> lastCategoryIds) {
        this.lastCategoryIds = lastCategoryIds;
    }

    /**
     * Throws NullPointerException if setCategoryType(null) was called, since equals runs on the
     * field.
     */
    public boolean isTeleFun() {
        return categoryType.equals(CATEGORY_TYPE_TELE_FUN);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getParentID() {
        return parentID;
    }

    public void setParentID(long parentID) {
        this.parentID = parentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the name field, not title; the two are set separately.
     */
    public String getTitleKey() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgFileID() {
        return imgFileID;
    }

    public void setImgFileID(String imgFileID) {
        this.imgFileID = imgFileID;
    }

    public String getFeatureIDs() {
        return featureIDs;
    }

    public void setFeatureIDs(String featureIDs) {
        this.featureIDs = featureIDs;
    }

    public boolean isDepartment() {
        return isDepartment == 1;
    }

    public void setIsDepartment(int isDepartment) {
        this.isDepartment = isDepartment;
    }

    public String getConditionIDs() {
        return conditionIDs;
    }

    public void setConditionIDs(String conditionIDs) {
        this.conditionIDs = conditionIDs;
    }

    public boolean isActive() {
        return active == 1;
    }

    public void setActive(int active) {
        this.active = active;
    }

    /**
     * The match is case-sensitive: "True" or "1" both give false, and so does null.
     */
    public boolean isEndNode() {
        if (isEndNode == null)
            return false;
        else
            return isEndNode.equals("true");
    }

    public long getSmartPrice() {
        return smartPrice;
    }

    public void setSmartPrice(long smartPrice) {
        this.smartPrice = smartPrice;
    }

    public void setIsEndNode(String isEndNode) {
        this.isEndNode = isEndNode;
    }

    public String getCategoryType() {
        return categoryType;
    }


    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

}
