/*
 * Holds one tag of a question and turns a JSON array of tag objects into a list of them. Each
 * element may carry id, title and name; the checked flag is never filled from JSON.
 */
package com.talmetec.teleyare.question.and.answers.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagModel {

    private long id;
    private String name;
    private String title;
    private boolean checked;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Builds one model per array element, leaving a field at its default when its key is absent,
     * and returns an empty list for an empty array.
     */
    public static ArrayList<TagModel> fromJsonArray(JSONArray jsonArray) {
        ArrayList<TagModel> tagModels = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                TagModel tagModel = new TagModel();
                JSONObject jobj = jsonArray.getJSONObject(i);
                if (jobj.has("id"))
                    tagModel.setId(jobj.getInt("id"));

                if (jobj.has("title"))
                    tagModel.setTitle(jobj.getString("title"));

                if (jobj.has("name"))
                    tagModel.setName(jobj.getString("name"));

                tagModels.add(tagModel);
            }
        } catch (JSONException e) {
            // A failure, such as an element that is not an object, ends the loop; the tags parsed
            // before it are still returned.
            e.printStackTrace();
        }
        return tagModels;
    }

    /**
     * Parsing never sets this flag, so every parsed tag starts unchecked.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
