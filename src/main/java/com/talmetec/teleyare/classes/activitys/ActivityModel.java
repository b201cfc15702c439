/*
 * Holds one activity-feed item, which Gson deserializes and Android components pass to each other
 * as a Parcelable. The linkData string carries a destination and a value separated by ";". The
 * getters getExpertNumber, getLinkDestination and getQuestionID each re-parse it and cache both
 * parts in linkDataMode and linkDataValue. Those two cached fields are written to the parcel along
 * with the other fields.
 */
package com.talmetec.teleyare.classes.activitys;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.talmetec.teleyare.activities.G;

public class ActivityModel implements Parcelable {
    public static final int ACTION_TYPE_ALL = 0; //همه
    public static final int ACTION_TYPE_NEW_EXPERT = 1; //کارشناسان جدید
    public static final int ACTION_TYPE_EXPERT_COMMENT = 2; // نظریات کارشناسان
    public static final int ACTION_TYPE_FAVORITE = 3; // علاقه مندی ها
    public static final int ACTION_TYPE_GOOD_RATE = 4; // نظر بهتر مشتریان
    public static final int ACTION_TYPE_CALL = 5; // نوبت تماس
    public static final int ACTION_TYPE_NEW_QUESTION = 6; //فعالیت‌های شبکه

    /**
     * Separator between the destination part and the key=value part of linkData.
     */
    private static final String LINK_DATA_SPLITTER = ";";

    public static final Creator<ActivityModel> CREATOR = new Creator<ActivityModel>() {
        @Override
        public ActivityModel createFromParcel(Parcel in) {
            return new ActivityModel(in);
        }

        @Override
        public ActivityModel[] newArray(int size) {
            return new ActivityModel[size];
        }
    };
    @SerializedName("messageBody")
    private String messageBody;
    @SerializedName("imageFileLink")
    private String imageFileLink;
    @SerializedName("type")
    private int type;
    @SerializedName("title")
    private String title;

    private String linkDataMode;
    private String linkDataValue;
    @SerializedName("dataDate")
    private long dataDate;
    @SerializedName("languageID")
    private String languageID;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one method but not the other misaligns every value after it.
     */
    protected ActivityModel(Parcel in) {
        type = in.readInt();
        dataDate = in.readLong();
        imageFileLink = in.readString();
        title = in.readString();
        messageBody = in.readString();
        linkData = in.readString();
        languageID = in.readString();
        linkDataMode = in.readString();
        linkDataValue = in.readString();
    }

    @SerializedName("linkData")
    private String linkData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getDataDate() {
        return dataDate;
    }

    public void setDataDate(long dataDate) {
        this.dataDate = dataDate;
    }

    public String getImageFileLink() {
        // The stored value is relative and gets the base URL prepended on each read, e.g.
        // "img/a.png" becomes G.BASE_URL + "img/a.png"; writeToParcel stores the raw value, so a
        // parcel round trip does not prefix it twice.
        return G.BASE_URL + imageFileLink;
    }

    public void setImageFileLink (String imageFileLink) {
        this.imageFileLink = imageFileLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle (String title) {
        this.title = title;
    }

    public String getMessageBody() {
        return messageBody;
    }

    public void setMessageBody(String messageBody) {
        this.messageBody = messageBody;
    }

    public String getLinkData() {
        return linkData;
    }

    public void setLinkData(String linkData) {
        this.linkData = linkData;
    }

    /**
     * For linkData "expert;number=123" this sets mode "expert" and value "123" and returns "123";
     * any text after a second "=" is dropped. If linkData is null or lacks ";" or "=", the
     * exception is printed and the previously cached value is returned, which is null on a fresh
     * object.
     */
    public String getExpertNumber() {
        try {
            String[] linkDataArray = linkData.split(LINK_DATA_SPLITTER);

            linkDataMode = linkDataArray[0];
            linkDataValue = linkDataArray[1].split("=")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return linkDataValue; //number
    }
    /**
     * Same parse as getExpertNumber, but returns the part before ";", so "page;id=7" gives "page".
     * When ";" is missing, the whole string is stored as the mode before the index error, so that
     * whole string is returned.
     */
    public String getLinkDestination() {
        try {
            String[] linkDataArray = linkData.split(LINK_DATA_SPLITTER);

            linkDataMode = linkDataArray[0];
            linkDataValue = linkDataArray[1].split("=")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return linkDataMode; //address page
    }

    /**
     * Same parse again, returning the value part, so "question;id=42" yields "42".
     */
    public String getQuestionID() {
        try {
            String[] linkDataArray = linkData.split(LINK_DATA_SPLITTER);

            linkDataMode = linkDataArray[0];
            linkDataValue = linkDataArray[1].split("=")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return linkDataValue;
    }

    public String getLanguageID() {
        return languageID;
    }

    public void setLanguageID(String languageID) {
        this.languageID = languageID;
    }


    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The order here is the contract that the Parcel constructor must follow.
        parcel.writeInt(type);
        parcel.writeLong(dataDate);
        parcel.writeString(imageFileLink);
        parcel.writeString(title);
        parcel.writeString(messageBody);
        parcel.writeString(linkData);
        parcel.writeString(languageID);
        parcel.writeString(linkDataMode);
        parcel.writeString(linkDataValue);
    }
}
