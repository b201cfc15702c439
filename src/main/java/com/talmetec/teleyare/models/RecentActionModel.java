/*
 * Models one recent action record parsed from a JSON array. Each array element becomes a model
 * through the private from(JSONObject), which also splits the linkData string into a mode and a
 * value. The class implements Parcelable and writes and reads its fields in one fixed order, so an
 * instance can be rebuilt from a Parcel.
 */
package com.talmetec.teleyare.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.talmetec.teleyare.activities.G;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecentActionModel implements Parcelable {

    /**
     * Possible actionType values. from(JSONObject) stores the "type" integer as given and does not
     * check it against these.
     */
    public static final int ACTION_TYPE_ALL = 0;
    public static final int ACTION_TYPE_NEW_EXPERT = 1;
    public static final int ACTION_TYPE_EXPERT_COMMENT = 2;
    public static final int ACTION_TYPE_FAVORITE = 3;
    public static final int ACTION_TYPE_GOOD_RATE = 4;
    public static final int ACTION_TYPE_CALL = 5;

    private static final String LINK_DATA_SPLITTER = ";";

    private String photoURL;
    private long date;
    private int actionType;
    private String contentHTML;
    private String title;
    private String linkData;
    private String linkDataMode;
    private String linkDataValue;


    public RecentActionModel() {

    }

    public String getPhotoURL() {
        return this.photoURL;
    }

    public void setPhotoURL(String photoLink) {
        this.photoURL = photoLink;
    }

    public int getActionType() {
        return this.actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getContentHTML() {
        return this.contentHTML;
    }

    public void setContentHTML(String contentHTML) {
        this.contentHTML = contentHTML;
    }

    public long getDate() {
        return this.date;
    }

    public void setDate(long dateInMilliSecond) {
        this.date = dateInMilliSecond;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLinkData() {
        return this.linkData;
    }

    /**
     * Expects the form "mode;key=value". The part before the first ";" becomes linkDataMode, and
     * the segment after the first "=" in the second part becomes linkDataValue, so "profile;id=42"
     * gives mode "profile" and value "42". If there is no second part or no "=", the index error
     * is printed, linkDataMode is still set and linkDataValue keeps its previous value. A null
     * linkData leaves both unchanged.
     */
    public void setLinkData(String linkData) {
        this.linkData = linkData;
        try {
            String[] linkDataArray = linkData.split(LINK_DATA_SPLITTER);
            this.linkDataMode = linkDataArray[0];
            this.linkDataValue = linkDataArray[1].split("=")[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the value parsed by setLinkData; it stays null until a link with a "key=value" part
     * has been set.
     */
    public String getExpertNumber() {
        return this.linkDataValue;
    }

    public static ArrayList<RecentActionModel> fromJson(String originalString) {
        ArrayList<RecentActionModel> rt = new ArrayList<RecentActionModel>();
        try {
            String[] workingTimes = originalString.split(";");
            for (String workingTime: workingTimes) {
                if (!workingTime.trim().equals("")) {
                    RecentActionModel calendarModel = RecentActionModel.fromFormat(workingTime);
                    if (calendarModel != null)
                        rt.add(calendarModel);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    public static RecentActionModel fromFormat(String originalString) {
        RecentActionModel rt = null;
        try {
            rt = new RecentActionModel();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rt;
    }

    /**
     * Parses the whole string as a JSON array. If any element lacks a required key, JSONException
     * is thrown and no partial list is returned.
     */
    public static ArrayList<RecentActionModel> from(String jString) throws JSONException {
        ArrayList<RecentActionModel> rt = new ArrayList<>();
        JSONArray users = new JSONArray(jString);
        for (int i = 0; i < users.length(); i++) {
            JSONObject jason = users.getJSONObject(i);
            RecentActionModel recentActionModel = RecentActionModel.from(jason);
            rt.add(recentActionModel);
        }
        return rt;
    }

    private static RecentActionModel from(JSONObject jsonObject) throws JSONException {
        RecentActionModel recentActionModel = new RecentActionModel();
        // The stored photo URL is G.BASE_URL followed by the imageFileLink text.
        recentActionModel.setPhotoURL(G.BASE_URL + jsonObject.getString("imageFileLink"));
        recentActionModel.setActionType(jsonObject.getInt("type"));
        recentActionModel.setContentHTML(jsonObject.getString("messageBody"));
        // setLinkData also fills linkDataMode and linkDataValue, so the derived fields are set
        // here as well.
        recentActionModel.setLinkData(jsonObject.getString("linkData"));
        recentActionModel.setTitle(jsonObject.getString("title"));
        // "dataDate" is multiplied by 1000 before it is stored, so 1700 becomes 1700000; the
        // setter names its argument as milliseconds.
        recentActionModel.setDate(jsonObject.getLong("dataDate") * 1000);

        return recentActionModel;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here must match the Parcel constructor exactly, because Parcel values are
     * read back by position. A new field must be added at the same place in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.photoURL);
        dest.writeInt(this.actionType);
        dest.writeString(this.contentHTML);
        dest.writeString(this.title);
        dest.writeString(this.linkData);
        dest.writeLong(this.date);
        dest.writeString(this.linkDataMode);
        dest.writeString(this.linkDataValue);
    }

    /**
     * Restores the derived linkDataMode and linkDataValue directly and does not run setLinkData
     * again.
     */
    protected RecentActionModel(Parcel in) {
        this.photoURL = in.readString();
        this.actionType = in.readInt();
        this.contentHTML = in.readString();
        this.title = in.readString();
        this.linkData = in.readString();
        this.date = in.readLong();
        this.linkDataMode = in.readString();
        this.linkDataValue = in.readString();
    }

    /**
     * Parcelable requires this creator so Android can rebuild instances and arrays of this class
     * from a Parcel.
     */
    public static final Parcelable.Creator<RecentActionModel> CREATOR = new Parcelable.Creator<RecentActionModel>() {
        @Override
        public RecentActionModel createFromParcel(Parcel source) {
            return new RecentActionModel(source);
        }

        @Override
        public RecentActionModel[] newArray(int size) {
            return new RecentActionModel[size];
        }
    };
}
