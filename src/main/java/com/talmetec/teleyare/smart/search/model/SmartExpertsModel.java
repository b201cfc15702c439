/*
 * Holds one expert's identifier, profile image and name, filled from JSON by Gson through the
 * serialized names and passed between Android components as a Parcelable. writeToParcel writes the
 * three strings in the order expertUUID, profileImage, expertName, and the Parcel constructor
 * reads them back in that same order, so the two must always change together.
 */
package com.talmetec.teleyare.smart.search.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SmartExpertsModel implements Parcelable {
    @SerializedName("expertUUID")
    private String expertUUID;
    @SerializedName("profileImage")
    private String profileImage;
    @SerializedName("expertName")
    private String expertName;

    /**
     * Rebuilds an instance from a Parcel; each readString must line up with the matching
     * writeString in writeToParcel, or the values land in the wrong fields.
     */
    protected SmartExpertsModel(Parcel in) {
        expertUUID = in.readString();
        profileImage = in.readString();
        expertName = in.readString();
    }


    public String getExpertUUID() {
        return expertUUID;
    }

    public String getExpertName() {
        return expertName;
    }

    public void setExpertName(String expertName) {
        this.expertName = expertName;
    }

    public void setExpertUUID(String expertUUID) {
        this.expertUUID = expertUUID;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * Android finds this static CREATOR field by name to recreate instances; createFromParcel
     * hands the Parcel to the protected constructor.
     */
    public static final Creator<SmartExpertsModel> CREATOR = new Creator<SmartExpertsModel>() {
        @Override
        public SmartExpertsModel createFromParcel(Parcel in) {
            return new SmartExpertsModel(in);
        }

        @Override
        public SmartExpertsModel[] newArray(int size) {
            return new SmartExpertsModel[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written, with no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(expertUUID);
        parcel.writeString(profileImage);
        parcel.writeString(expertName);
    }
}
