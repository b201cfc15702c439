/*
 * Turns a JSON array of feature descriptors into FeatureModel objects. fromJson walks the array,
 * and fromJsonObject copies each known key into a field through its setter. Every key is optional,
 * so a missing key leaves its string field null and its flag false. Values are kept as the
 * server's text, and the three boolean flags are derived from that text.
 */
package com.talmetec.teleyare.models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeatureModel implements Serializable {

        /**
         * Ids are kept as text, since getString turns a number 7 into "7". Compare them as
         * strings.
         */
        private String id;
        private String expertUserID;
        private String categoryID;
        private String featureID;
        private String featureName;
        private String value;
        /**
         * Filled from the JSON key "name", while title comes from the key "title".
         */
        private String titleKey;
        private String title;
        private String fieldType;
        /**
         * Raw text as sent. This class neither splits nor parses it, and the same holds for
         * fieldTitles.
         */
        private String fields;
        private boolean isRequired;
        private boolean isSearchable;
        private boolean showInProfile;
        /**
         * Filled from the JSON key "fieldsTitles".
         */
        private String fieldTitles;
        private String valueType;
        private String searchSelectionMode;

        /**
         * Text that is not a JSON array, or any element that is not an object, throws
         * JSONException and no list is returned. "[]" gives an empty list.
         */
        public static ArrayList<FeatureModel> fromJson(String json) throws JSONException {

            ArrayList<FeatureModel> rt = new ArrayList<>();

            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                rt.add(FeatureModel.fromJsonObject(jsonObject));
            }

            return rt;
        }
        /**
         * Each key is checked with has first, so a missing key never throws. A JSON null value is
         * stored as the text "null", which is what getString returns for it.
         */
        public static FeatureModel fromJsonObject(JSONObject jsonObject) throws JSONException {
            FeatureModel model = new FeatureModel();
            if (jsonObject.has("id")) {
                model.setId(jsonObject.getString("id"));
            }
            if (jsonObject.has("expertUserID")) {
                model.setExpertUserID(jsonObject.getString("expertUserID"));
            }
            if (jsonObject.has("categoryID")) {
                model.setCategoryID(jsonObject.getString("categoryID"));
            }
            if (jsonObject.has("featureID")) {
                model.setFeatureID(jsonObject.getString("featureID"));
            }
            if (jsonObject.has("featureName")) {
                model.setFeatureName(jsonObject.getString("featureName"));
            }
            if (jsonObject.has("value")) {
                model.setValue(jsonObject.getString("value"));
            }
            if (jsonObject.has("name")) {
                model.setTitleKey(jsonObject.getString("name"));
            }
            if (jsonObject.has("title")) {
                model.setTitle(jsonObject.getString("title"));
            }
            if (jsonObject.has("fieldType")) {
                model.setFieldType(jsonObject.getString("fieldType"));
            }
            if (jsonObject.has("fields")) {
                model.setFields(jsonObject.getString("fields"));
            }
            if (jsonObject.has("fieldsTitles")) {
                model.setFieldTitles(jsonObject.getString("fieldsTitles"));
            }
            if (jsonObject.has("isRequired")) {
                // Only the exact text "1" counts as true. A number 1 becomes "1" and is true, but
                // "true" or "yes" gives false.
                model.setIsRequired(jsonObject.getString("isRequired").equals("1"));
            }
            if (jsonObject.has("isSearchable")) {
                model.setIsSearchable(jsonObject.getString("isSearchable").equals("1"));
            }
            if (jsonObject.has("searchSelectionMode")) {
                model.setSearchSelectionMode(jsonObject.getString("searchSelectionMode"));
            }
            if (jsonObject.has("valueType")) {
                model.setValueType(jsonObject.getString("valueType"));
            }

            // Uses the same "1" rule as isRequired and isSearchable.
            if (jsonObject.has("showInProfile")) {
                model.setShowInProfile(jsonObject.getString("showInProfile").equals("1"));
            }

            return model;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getExpertUserID() {
            return expertUserID;
        }

        public void setExpertUserID(String expertUserID) {
            this.expertUserID = expertUserID;
        }

        public String getCategoryID() {
            return categoryID;
        }

        public void setCategoryID(String categoryID) {
            this.categoryID = categoryID;
        }

        public String getFeatureID() {
            return featureID;
        }

        public void setFeatureID(String featureID) {
            this.featureID = featureID;
        }

        public String getFeatureName() {
            return featureName;
        }

        public void setFeatureName(String featureName) {
            this.featureName = featureName;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getTitleKey() {
            return titleKey;
        }

        public void setTitleKey(String titleKey) {
            this.titleKey = titleKey;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getFieldType() {
            return fieldType;
        }

        public void setFieldType(String fieldType) {
            this.fieldType = fieldType;
        }

        public String getFields() {
            return fields;
        }

        public void setFields(String fields) {
            this.fields = fields;
        }

        /**
         * False when the key was absent or its text was not "1", which is also the case for
         * isSearchable and isShowInProfile.
         */
        public boolean isRequired() {
            return isRequired;
        }

        public void setIsRequired(boolean required) {
            isRequired = required;
        }

        public boolean isSearchable() {
            return isSearchable;
        }

        public void setIsSearchable(boolean searchable) {
            isSearchable = searchable;
        }

        public boolean isShowInProfile() {
            return showInProfile;
        }

        public void setShowInProfile(boolean showInProfile) {
            this.showInProfile = showInProfile;
        }

        public void setFieldTitles(String fieldTitles) {
            this.fieldTitles = fieldTitles;
        }

        public String getFieldTitles() {
            return fieldTitles;
        }

        public void setValueType(String valueType) {
            this.valueType = valueType;
        }

        public String getValueType() {
            return valueType;
        }

        public void setSearchSelectionMode(String searchSelectionMode) {
            this.searchSelectionMode = searchSelectionMode;
        }

        public String getSearchSelectionMode() {
            return searchSelectionMode;
        }
    }
