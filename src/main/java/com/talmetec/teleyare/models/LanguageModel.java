/*
 * Describes a language and is built in three ways: from a JSON array of records (fromJSON), from a
 * database Cursor row (fromCursor), or from the fixed factories for four built-in languages. Each
 * route fills a different set of fields, so a consumer cannot assume every field is set. For
 * example, only fromJSON sets link and languageKey, and only fromCursor sets id. The class
 * implements Serializable, so all fields travel together when it is serialized.
 */
package com.talmetec.teleyare.models;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageModel implements Serializable {

    /**
     * Fixed date values passed to setDate by the matching built-in language factory below.
     */
    public static final long FA_MODIFIED_DATE = 1474462939;

    public static final long EN_MODIFIED_DATE = 1471428472;

    public static final long IRKR_MODIFIED_DATE = 1467720005;

    public static final long IRAZ_MODIFIED_DATE = 1468133375;

    private Long id;
    private String name;
    private String languageKey;
    private int version;
    private String flagIconUrl;
    private String direction;
    private long date;
    private String abbreviation;
    private int defaultLang;
    private String link;

    /**
     * Starts true, so models from fromCursor and from the factories count as activated; only
     * fromJSON changes this, using the "enable" field.
     */
    private boolean activated = true;


    @Override
    public String toString() {
        // Leaves out direction, abbreviation and version, so two models can print the same and
        // still differ.
        return "id : " + id + "     name : " + name + "     date : " + date + "     link : " + link;
    }

    /**
     * Each array element must be an object with name, version, flag, link, date, abbr, enable,
     * direction and langName. If any is missing, JSONException ends the whole parse and no list is
     * returned. An empty array gives an empty list. Some keys differ from the fields they fill:
     * "flag" fills flagIconUrl, "abbr" fills abbreviation and "langName" fills languageKey.
     */
    public static List<LanguageModel> fromJSON(String content) throws JSONException {
        List<LanguageModel> rt = new ArrayList<>();
        JSONArray jArray = new JSONArray(content);
        for (int i = 0; i < jArray.length(); i++) {
            JSONObject object = jArray.getJSONObject(i);
            LanguageModel model = new LanguageModel();
            model.name = object.getString("name");
            model.version = object.getInt("version");
            model.flagIconUrl = object.getString("flag");
            model.link = object.getString("link");
            model.date = object.getLong("date");
            model.abbreviation = object.getString("abbr");
            // Only the exact text "1" activates the language; any other value, such as "0" or
            // "true", deactivates it.
            model.setActivated(object.getString("enable").equals("1"));
            model.direction = object.getString("direction");
            model.languageKey = object.getString("langName");

            rt.add(model);
        }
        return rt;
    }


    /**
     * Returns a model whose name and abbreviation are empty strings, with every other field at its
     * default: id null, version 0, date 0, activated true.
     */
    public static LanguageModel getEmptyLanguage() {
        LanguageModel rt = new LanguageModel();
        rt.setAbbreviation("");
        rt.setName("");
        return rt;
    }

    /**
     * Reads only the row the cursor is on; the caller must position the cursor first. link,
     * languageKey and activated are not read, so activated stays true.
     */
    public static LanguageModel fromCursor(Cursor cursor) {
        LanguageModel language = new LanguageModel();
        language.id = cursor.getLong(cursor.getColumnIndex("id"));
        language.name = cursor.getString(cursor.getColumnIndex("name"));
        language.direction = cursor.getString(cursor.getColumnIndex("direction"));
        language.flagIconUrl = cursor.getString(cursor.getColumnIndex("flag"));
        // The date column is read with getInt and widened into the long field.
        language.date = cursor.getInt(cursor.getColumnIndex("date"));
        language.version = cursor.getInt(cursor.getColumnIndex("version"));
        language.abbreviation = cursor.getString(cursor.getColumnIndex("abbr"));
        language.defaultLang = cursor.getInt(cursor.getColumnIndex("def"));
        return language;
    }

    /**
     * All four built-in factories follow one pattern: version 0, defaultLang 1, a flag URL and a
     * fixed date constant. They differ in name key, abbreviation and text direction, which is
     * "rtl" here and for Kurdi and Azari, and "ltr" for English.
     */
    public static LanguageModel getPersianLanguage() {
        LanguageModel languageModel = new LanguageModel();
        languageModel.setName("language_farsi");
        languageModel.setAbbreviation("fa");
        languageModel.setVersion(0);
        languageModel.setFlagIconUrl("http://core.example/assets/files/img/1456743257174241.jpg");
        languageModel.setDate(FA_MODIFIED_DATE);
        languageModel.setDefaultLang(1);
        languageModel.setDirection("rtl");
        return languageModel;
    }

    public static LanguageModel getEnglishLanguage() {
        LanguageModel languageModel = new LanguageModel();
        languageModel.setName("language_en");
        languageModel.setAbbreviation("en");
        languageModel.setVersion(0);
        languageModel.setFlagIconUrl("http://core.example/assets/files/img/1456743287707392.png");
        languageModel.setDate(EN_MODIFIED_DATE);
        languageModel.setDefaultLang(1);
        languageModel.setDirection("ltr");
        return languageModel;
    }

    public static LanguageModel getKurdiLanguage() {
        LanguageModel languageModel = new LanguageModel();
        languageModel.setName("language_kurdi");
        languageModel.setAbbreviation("irkr");
        languageModel.setVersion(0);
        languageModel.setFlagIconUrl("http://core.example/assets/files/img/1456744992588256.jpg");
        languageModel.setDate(IRKR_MODIFIED_DATE);
        languageModel.setDefaultLang(1);
        languageModel.setDirection("rtl");
        return languageModel;
    }

    public static LanguageModel getTurkeyAzariLanguage() {
        LanguageModel languageModel = new LanguageModel();
        languageModel.setName("language_azari");
        languageModel.setAbbreviation("iraz");
        languageModel.setVersion(0);
        languageModel.setFlagIconUrl("http://core.example/assets/files/img/1456744840222897.jpg");
        languageModel.setDate(IRAZ_MODIFIED_DATE);
        languageModel.setDefaultLang(1);
        languageModel.setDirection("rtl");
        return languageModel;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFlagIconUrl() {
        return flagIconUrl;
    }

    public void setFlagIconUrl(String flagIconUrl) {
        this.flagIconUrl = flagIconUrl;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getDirection() {
        return direction;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    /**
     * The getter is named getDefault while the setter is setDefaultLang; both use the defaultLang
     * field.
     */
    public int getDefault() {
        return defaultLang;
    }

    public void setDefaultLang(int defaultLang) {
        this.defaultLang = defaultLang;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLanguageKey() {
        return languageKey;
    }

    public void setLanguageKey(String languageKey) {
        this.languageKey = languageKey;
    }


    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }
}
