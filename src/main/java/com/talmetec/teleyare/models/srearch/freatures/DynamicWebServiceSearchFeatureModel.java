/*
 * Carries one search feature between screens as a Parcelable. The Parcel constructor reads the
 * four strings in the same order that writeToParcel writes them, and CREATOR is the factory
 * Android uses to rebuild the object and its arrays.
 */
package com.talmetec.teleyare.models.srearch.freatures;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the "dynamic" list of an expert search (getExpertsBySearchParam): the feature's
 * key, its selection mode, the chosen value and the value's type.
 */
public class DynamicWebServiceSearchFeatureModel implements Parcelable {
    private String selectionMode;
    private String key;
    private String value;
    private String valueType;

    public DynamicWebServiceSearchFeatureModel() {
    }

    /**
     * The read order must match writeToParcel exactly (selectionMode, key, value, valueType).
     * Swapping two lines would silently swap fields, because all four are strings.
     */
    protected DynamicWebServiceSearchFeatureModel(Parcel in) {
        selectionMode = in.readString();
        key = in.readString();
        value = in.readString();
        valueType = in.readString();
    }

    public static final Creator<DynamicWebServiceSearchFeatureModel> CREATOR = new Creator<DynamicWebServiceSearchFeatureModel>() {
        @Override
        public DynamicWebServiceSearchFeatureModel createFromParcel(Parcel in) {
            return new DynamicWebServiceSearchFeatureModel(in);
        }

        @Override
        public DynamicWebServiceSearchFeatureModel[] newArray(int size) {
            return new DynamicWebServiceSearchFeatureModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null field is written as a null string and reads back as null.
        dest.writeString(selectionMode);
        dest.writeString(key);
        dest.writeString(value);
        dest.writeString(valueType);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, so the result is 0.
        return 0;
    }

    public void setSelectionMode(String selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
