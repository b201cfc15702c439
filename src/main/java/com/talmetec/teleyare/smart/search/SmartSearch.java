/*
 * Keeps the state of a smart call in a SharedPreferences file named "SmartCall": whether a call is
 * running, the list of experts as JSON, and the call reference. Each getter reads the stored value
 * directly, and each setter writes it with apply, so separate instances on the same context see
 * the same state.
 */
package com.talmetec.teleyare.smart.search;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmetec.teleyare.core.BaseClass;
import com.talmetec.teleyare.smart.search.model.SmartExpertsModel;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class SmartSearch extends BaseClass {

    public static String REQUEST_OWNER_SMART_CALL = "SMART_CALL";

    private SharedPreferences.Editor editor;
    private SharedPreferences pref;
    private Activity activity;

    public SmartSearch(Activity context) {

        activity = context;

        // Mode 0 is private to the app.
        pref = context.getSharedPreferences("SmartCall", 0);
        editor = pref.edit();
    }


    private boolean isRunning;

    /**
     * Defaults to false when nothing has been stored.
     */
    public boolean isRunning() {
        return pref.getBoolean("_SMART_CALL_RUNNING", false);
    }

    public void setRunning(boolean running) {
        this.editor.putBoolean("_SMART_CALL_RUNNING", running);
        // apply writes to disk in the background; later reads through the same preferences already
        // see the new value.
        editor.apply();
    }

    public ArrayList<SmartExpertsModel> getExperts() {
        Gson gson = new Gson();
        // When nothing has been stored, the empty default makes Gson return null rather than an
        // empty list.
        String expertJson = pref.getString("_SMART_CALL_EXPERTS", "");
        Type type = new TypeToken<ArrayList<SmartExpertsModel>>() {
        }.getType();
        ArrayList<SmartExpertsModel> mExperts = gson.fromJson(expertJson, type);
        return mExperts;
    }

    private String experts;

    /**
     * Expects a JSON array of expert objects, since getExperts parses the stored string back into
     * a list of SmartExpertsModel.
     */
    public void setExperts(String experts) {
        this.editor.putString("_SMART_CALL_EXPERTS", experts);
        editor.apply();
    }

    private String refrence;

    public String getRefrence() {
        // Returns an empty string when no reference has been stored.
        return pref.getString("_SMART_CALL_REFRENCE", "");
    }

    public void setRefrence(String refrence) {
        this.editor.putString("_SMART_CALL_REFRENCE", refrence);
        editor.apply();
    }

}
