/*
 * Carries one gallery attachment as Gson parses it and passes it between Android components as a
 * Parcelable. writeToParcel writes the six fields in a fixed order, the Parcel constructor reads
 * them back in that order, and CREATOR is the entry point Android uses to rebuild it. Only the
 * address and thumbnail can change after creation.
 */
package com.talmetec.teleyare.classes.expert.docoument;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One attachment of an expert's gallery (getExpertAttachments). Its mime type tells image, video
 * and pdf apart. Models built locally from picture URLs carry only the addresses.
 */
public class DocoumentModel implements Parcelable {

    @SerializedName("fileID")
    private long fileID;

    @SerializedName("externalDocID")
    private long externalDocID;

    @SerializedName("fileAddress")
    private String fileAddress;

    @SerializedName("thumbnail")
    private String thumbnail;

    @SerializedName("viewCount")
    private int viewCount;

    @SerializedName("mime")
    private String mime;

    public DocoumentModel() {
    }

    /**
     * Reads must match writeToParcel type for type and in the same order (long, long, String,
     * String, int, String), or values land in the wrong fields.
     */
    protected DocoumentModel(Parcel in) {
        fileID = in.readLong();
        externalDocID = in.readLong();
        fileAddress = in.readString();
        thumbnail = in.readString();
        viewCount = in.readInt();
        mime = in.readString();
    }

    public long getFileID() {
        return fileID;
    }

    public long getExternalDocID() {
        return externalDocID;
    }

    public String getFileAddress() {
        return fileAddress;
    }

    public void setFileAddress(String fileAddress) {
        this.fileAddress = fileAddress;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public int getViewCount() {
        return viewCount;
    }

    /**
     * A null mime, as in models made with the empty constructor, makes this, isVideo and isPdf all
     * false.
     */
    public boolean isImage() {
        return mime != null && mime.startsWith("image/");
    }

    public boolean isVideo() {
        return mime != null && mime.startsWith("video/");
    }

    /**
     * Unlike the prefix tests above, this needs the exact text, so any parameter after the type
     * makes it false.
     */
    public boolean isPdf() {
        return "application/pdf".equals(mime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(fileID);
        dest.writeLong(externalDocID);
        dest.writeString(fileAddress);
        dest.writeString(thumbnail);
        dest.writeInt(viewCount);
        dest.writeString(mime);
    }

    /**
     * Android finds this public static field by its name when it rebuilds models from a Parcel.
     */
    public static final Creator<DocoumentModel> CREATOR = new Creator<DocoumentModel>() {
        @Override
        public DocoumentModel createFromParcel(Parcel in) {
            return new DocoumentModel(in);
        }

        @Override
        public DocoumentModel[] newArray(int size) {
            return new DocoumentModel[size];
        }
    };
}
