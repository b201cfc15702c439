/*
 * Holds one call log entry and builds lists of them from JSON array text. There are two parsers
 * that read the same fields under different key sets. fromJson hands each array element to
 * fromJsonObject, and fromJson_V1 hands each one to fromJsonObjectV1, which also joins a first
 * name and a family name. Both parsers create a fresh model and fill it only through setters, so
 * the null-to-empty rules of setName and setDuration apply either way. Fields are protected so
 * that ExpertCallLogModel can reuse them.
 */
package com.talmetec.teleyare.models;

import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallLogModel implements Serializable {
    protected String id;
    protected String callBackDescription;
    protected String uuid;
    /**
     * duration and name start as empty strings, and their setters turn null into "". Readers can
     * therefore call string methods on them without a null check.
     */
    protected String duration = "";
    protected String callLogID;
    protected String name = "";
    /**
     * Stays 0 when the server value is missing or is not an integer, because both parsers catch
     * that case and store 0.
     */
    protected int cost;
    protected String price;
    protected String shortBio;
    protected String profileImageIDLinks;
    protected String expertUUID;
    protected int expertNumber;
    protected int callBackRequestID;
    /**
     * Milliseconds after parsing (the server's seconds times 1000). It is null on a model that no
     * parser has filled.
     */
    protected Long date;
    protected String reason;
    protected int reminingReserve;


    /**
     * The wildcard return type lets ExpertCallLogModel declare its own static fromJson that
     * returns ArrayList<ExpertCallLogModel>. A malformed array, or any element that is not an
     * object, throws JSONException and no partial list is returned.
     */
    public static ArrayList<? extends CallLogModel> fromJson(String data) throws JSONException {
        ArrayList<CallLogModel> rt = new ArrayList<>();
        JSONArray users = new JSONArray(data);
        for (int i = 0; i < users.length(); i++) {
            JSONObject object = users.getJSONObject(i);
            CallLogModel user= fromJsonObject(object);
            rt.add(user);
        }
        return rt;
    }
    public static ArrayList<? extends CallLogModel> fromJson_V1(String data) throws JSONException {
        ArrayList<CallLogModel> rt = new ArrayList<>();
        JSONArray users = new JSONArray(data);
        for (int i = 0; i < users.length(); i++) {
            JSONObject object = users.getJSONObject(i);
            CallLogModel user= fromJsonObjectV1(object);
            rt.add(user);
        }
        return rt;
    }

    /**
     * Keys read with getString or getInt without a has check are required here, and a missing one
     * throws JSONException. Only descriptions and callBackRequestID are optional; cost and
     * timestamp fall back to 0.
     */
    private static CallLogModel fromJsonObjectV1(JSONObject object) throws JSONException {
        CallLogModel model = new CallLogModel();
        model.setId(object.getString("id"));

        String name = object.getString("expertName");
        String family= object.getString("expertFamily");

        // A space goes before the family name only when it is non-empty. So "A" and "B" give "A
        // B", while "A" and "" give "A" with no trailing space.
        if(family!= null && !family.equals(""))
            family= " " + family;

        model.setName(name + family);

        model.setProfileImageIDLinks(object.getString("expertProfileImage"));
        // A missing or non-integer cost is logged and replaced by 0 instead of failing the whole
        // entry.
        try {
            model.setCost(object.getInt("cost"));
        } catch (JSONException e) {
            model.setCost(0);
            e.printStackTrace();
        }

        model.setExpertNumber((object.getInt("expertNum")));

        model.setCallLogID(object.getString("callLogID"));

        model.setShortBio(object.getString("expertShortBio"));


        model.setDuration(object.getString("duration"));

        model.setUuid(object.getString("expertUuid"));
        if (object.has("descriptions")) {
            Log.i("test", "expert uuid= "+object.getString("descriptions"));
            model.setCallBackDescription(object.getString("descriptions"));
        }
        if (object.has("callBackRequestID")) {
            Log.i("test", "expert uuid= "+object.getString("callBackRequestID"));
            // The id is read as text and then parsed, so both 5 and "5" give 5. Non-numeric text
            // throws NumberFormatException, which is not caught here.
            model.setCallBackRequestID(Integer.parseInt(object.getString("callBackRequestID")));
        }
        try {
            // timestamp is in seconds, and times 1000 gives milliseconds: 1500 becomes 1500000. If
            // the key is missing, date is 0.
            model.setDate(object.getLong("timestamp") * 1000);
        } catch (JSONException e) {
            model.setDate((long) 0);
            e.printStackTrace();
        }

        return model;
    }
    /**
     * Reads the other key set: fullname, avatar, title and uuid instead of the expert-prefixed
     * keys, and date instead of timestamp. The name is taken as a single string.
     */
    public static CallLogModel fromJsonObject(JSONObject object) throws JSONException {
        CallLogModel model = new CallLogModel();
        model.setId(object.getString("id"));
        model.setName(object.getString("fullname"));
        model.setProfileImageIDLinks(object.getString("avatar"));
        try {
            model.setCost(object.getInt("cost"));
        } catch (JSONException e) {
            model.setCost(0);
            e.printStackTrace();
        }

        model.setExpertNumber((object.getInt("expertNum")));

        model.setCallLogID(object.getString("callLogID"));

        model.setShortBio(object.getString("title"));


        model.setDuration(object.getString("duration"));
        model.setUuid(object.getString("uuid"));

        if (object.has("descriptions")) {
            Log.i("test", "expert uuid= "+object.getString("descriptions"));
            model.setCallBackDescription(object.getString("descriptions"));
        }
        if (object.has("callBackRequestID")) {
            Log.i("test", "expert uuid= "+object.getString("callBackRequestID"));
            model.setCallBackRequestID(Integer.parseInt(object.getString("callBackRequestID")));
        }
        try {

            // Seconds to milliseconds, as in the V1 parser: 42 becomes 42000.
            model.setDate(object.getLong("date") * 1000);

        } catch (NumberFormatException e) {
            model.setDate((long) 0);
            e.printStackTrace();
        }

        return model;
    }
    public int getExpertNumber() {
        return expertNumber;
    }

    public void setExpertNumber(int expertNumber) {
        this.expertNumber = expertNumber;
    }

    public void setName(String name) {
        this.name = name==null?"":name;
    }
    public String getName() {
        return name;
    }

    public void setShortBio(String shortBio) {
        this.shortBio = shortBio;
    }

    public void setProfileImageIDLinks(String profileImageIDLinks) {
        this.profileImageIDLinks = profileImageIDLinks;
    }

    public String getProfileImageIDLinks() {
        return profileImageIDLinks;
    }

    /**
     * Returns the name without leading or trailing spaces, and "" rather than null when no name
     * was set.
     */
    public String getFullName() {
        return getName().trim();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCost() {
        return cost;
    }

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getCallLogID() {
        return callLogID;
    }

    public void setCallLogID(String callLogID) {
        this.callLogID = callLogID;
    }

    public String getShortBio() {
        return shortBio;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration==null?"":duration;
    }

    public String getExpertUUID() {
        return expertUUID;
    }

    public void setExpertUUID(String expertUUID) {
        this.expertUUID = expertUUID;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public int getCallBackRequestID() {
        return callBackRequestID;
    }

    public void setCallBackRequestID(int callBackRequestID) {
        this.callBackRequestID = callBackRequestID;
    }

    public String getCallBackDescription() {
        return callBackDescription;
    }

    public void setCallBackDescription(String callBackDescription) {
        this.callBackDescription = callBackDescription;
    }

    public int getReminingReserve() {
        return reminingReserve;
    }

    public void setReminingReserve(int reminingReserve) {
        this.reminingReserve = reminingReserve;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
