/*
 * Describes one search filter and the value chosen for it. A filter is built either from a JSON
 * array of feature descriptions or from the fixed set of expert filters that getStaticFeatures
 * assembles. Parsing turns each object's selection mode and comma-separated option list into a
 * FIELD_TYPE_* code that picks the input widget, and the chosen value lives in a nested
 * MyFeatureValue tagged by its own VALUE_TYPE_*. getString and toString render the set filters as
 * a readable summary, and getChangedFieldBinaryCode sums flags per staticMode to tell whether
 * anything moved away from its default. Both classes are Parcelable, so their read and write
 * orders must stay paired.
 */
package com.talmetec.teleyare.models.srearch.freatures;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.talmetec.teleyare.language.Language;
import com.talmetec.teleyare.models.LanguageModel;
import com.talmetec.teleyare.views.MyMultiSelectView.MultiSelectItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Features with staticMode STATIC_MOD_NONE come from JSON, while the STATIC_MOD_* codes mark the
 * built-in filters (category, name, price, language, online-only) so change detection can apply a
 * default per filter.
 */
public class SearchFeaturesModel implements Parcelable{

    /**
     * Keys read from each JSON feature object by fromJsonObject; the id is read as a long, and
     * isRequired and isSearchable are read as ints where 1 means true.
     */
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_ID = "id";
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_TITLE = "title";
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_FIELDS = "fields";
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_FILED_TITLES = "fieldsTitles";
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_NAME = "name";
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_IS_REQUIRED = "isRequired";
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_SELECTION_MODE = "searchSelectionMode";
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_IS_SEARCHABLE = "isSearchable";
    @SuppressWarnings("unused")
    public static final String JSON_FIELD_VALUE_TYPE = "valueType";
    /**
     * Joins feature summaries in toString, which strips the three-character copy it leaves in
     * front of the first summary.
     */
    @SuppressWarnings("unused")
    public static final String TO_STRING_SEPARATOR = " | ";
    /**
     * Values of the searchSelectionMode key; m_getFieldTypeBySelectionModeFeature maps them to
     * FIELD_TYPE_* codes and getStringSelectionMode maps them back.
     */
    @SuppressWarnings("unused")
    public static final String JSON_SELECTION_MODE_TEXT = "TEXT";
    @SuppressWarnings("unused")
    public static final String JSON_SELECTION_MODE_MULTI_SELECT = "MULTI_SELECT";
    @SuppressWarnings("unused")
    public static final String JSON_SELECTION_MODE_NUMBER = "NUMBER";
    @SuppressWarnings("unused")
    public static final String JSON_SELECTION_MODE_SINGLE_SELECT = "SINGLE_SELECT";
    @SuppressWarnings("unused")
    public static final String JSON_SELECTION_MODE_RANGE = "RANGE";
    /**
     * Widget-level type of a feature. NUMBER and MULTI_SELECT each split into two codes depending
     * on whether more than one option is listed, and FIELD_TYPE_UNKNOWN is kept for modes that
     * match nothing.
     */
    public static final int
            FIELD_TYPE_INT = 0,
            FIELD_TYPE_INT_SEEK = 1,
            FIELD_TYPE_STRING = 2,
            FIELD_TYPE_SWITCH_COMPAT = 3,
            FIELD_TYPE_CHECK_BOX_MULTI_SELECT = 4,
            FIELD_TYPE_SPINNER = 5,
            FIELD_TYPE_UNKNOWN = -1
    ;

    //0-----------------------------------------------------------------------------------Static Mods
    @SuppressWarnings("unused")
    public static final int
            STATIC_MOD_NONE = -1,
            STATIC_MOD_CATEGORY_ID = 0,
            STATIC_MOD_EXPERT_NAME = 1,
            STATIC_MOD_EXPERT_PRICE = 2,
            STATIC_MOD_EXPERT_LANGUAGE = 3,
            STATIC_MOD_JUST_ONLINE_EXPERTS = 4
    ;

    /**
     * Empty model used by the static builders; staticMode starts as STATIC_MOD_NONE and
     * isSearchable as true.
     */
    public SearchFeaturesModel() {}

    /**
     * Reads in exactly the order writeToParcel writes; tag is not carried, so it is null after a
     * round trip.
     */
    protected SearchFeaturesModel(Parcel in) {
        id = in.readLong();
        name = in.readString();
        title = in.readString();
        fieldType = in.readInt();
        fields = in.createStringArrayList();
        fieldsTitles = in.createStringArrayList();
        isRequired = in.readByte() != 0;
        isSearchable = in.readByte() != 0;
        isHidden = in.readByte() != 0;
        staticMode = in.readInt();
        // A null value written by writeParcelable comes back as null here.
        value = in.readParcelable(MyFeatureValue.class.getClassLoader());
        valueType = in.readString();
    }

    public static final Creator<SearchFeaturesModel> CREATOR = new Creator<SearchFeaturesModel>() {
        @Override
        public SearchFeaturesModel createFromParcel(Parcel in) {
            return new SearchFeaturesModel(in);
        }

        @Override
        public SearchFeaturesModel[] newArray(int size) {
            return new SearchFeaturesModel[size];
        }
    };

    /**
     * Builds a one-line label such as "Price:300" for a feature that has both a value and a
     * non-empty title, otherwise returns "". Each branch either appends the rendered value after
     * "title:" or resets the result to "" when there is nothing to show, so toString and change
     * detection can treat "" as not set. A value whose type matches no case, such as
     * VALUE_TYPE_NONE, leaves just "title:".
     */
    public String getString(Context context) {
        Language mLanguage = Language.getInstance(context);
        String rt = "";
        if(value != null && title != null && !title.equals("")) {
            rt = title + ":";
            switch (value.getValueType()) {
                // A true boolean drops the "title:" prefix and shows the first field title
                // translated, for example the online-only label; false, or no titles, yields "".
                case MyFeatureValue.VALUE_TYPE_BOOLEAN: if(value._boolean) {
                    if(getFieldsTitles() != null && getFieldsTitles().size() > 0) {
                        rt = mLanguage.getText(getFieldsTitles().get(0));
                    }
                    else {
                        rt = "";
                    }
                } else {
                    rt = "";
                } break;
                // Integers are formatted with %d: title "Price" and _int 300 give "Price:300".
                case MyFeatureValue.VALUE_TYPE_INT: rt += String.format("%d", value._int); break;
                case MyFeatureValue.VALUE_TYPE_LONG: rt += String.format("%d", value._long); break;
                // String arrays show index 1 (STRING_ARRAY_TITLE), while getValueAsString sends
                // index 0 (STRING_ARRAY_KEY), so the array needs at least two elements here.
                case MyFeatureValue.VALUE_TYPE_STRING_ARRAY: if(value._strings[1] != null && !value._strings[1].equals("")) {
                    rt += value._strings[1];
                } else {
                    rt = "";
                } break;
                // Plain strings pass through Language.getText before being shown.
                case MyFeatureValue.VALUE_TYPE_STRING: if(value._string != null && !value._string.equals("")) {
                    rt += mLanguage.getText(value._string);
                } else {
                    rt = "";
                } break;
                // Multi-select values list the titles of checked items, comma-separated; when
                // nothing is checked the label resets to "".
                case MyFeatureValue.VALUE_TYPE_MULTI_SELECT:
                    String stringValue = m_getSelectedTitlesAsString(value._multiSelectItemList);
                    if (stringValue != null && !stringValue.equals("")) {
                        rt += stringValue;
                    } else {
                        rt = "";
                    }
                break;
            }
        }
        return rt;
    }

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

    public int getFieldType() {
        return fieldType;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public ArrayList<String> getFields() {
        return fields;
    }

    public void setFields(ArrayList<String> fields) {
        this.fields = fields;
    }

    public ArrayList<String> getFieldsTitles() {
        return fieldsTitles;
    }

    public void setFieldsTitles(ArrayList<String> fieldsTitles) {
        this.fieldsTitles = fieldsTitles;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public void setIsRequired(boolean isRequired) {
        this.isRequired = isRequired;
    }

    public MyFeatureValue getValue() {
        return value;
    }

    public void setValue(MyFeatureValue value) {
        this.value = value;
    }

    /**
     * Each overload wraps the raw value in a new MyFeatureValue whose constructor records the
     * matching VALUE_TYPE_*, so getString and getValueAsString choose their branch by which
     * overload was called; setValue(int) and setValue(long) produce different types.
     */
    public void setValue(long value) {
        this.value = new MyFeatureValue(value);
    }

    public void setValue(int value) {
        this.value = new MyFeatureValue(value);
    }

    public void setValue(String value) {
        this.value = new MyFeatureValue(value);
    }

    public void setValue(ArrayList<MultiSelectItem> value) {
        this.value = new MyFeatureValue(value);
    }

    public void setValue(boolean value) {
        this.value = new MyFeatureValue(value);
    }

    public void setValue(String[] value) {
        this.value = new MyFeatureValue(value);
    }

    public boolean isSearchable() {
        return isSearchable;
    }

    public void setSearchable(boolean searchable) {
        isSearchable = searchable;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setHidden(boolean hidden) {
        isHidden = hidden;
    }

    public int getStaticMode() {
        return staticMode;
    }

    public void setStaticMode(int staticMode) {
        this.staticMode = staticMode;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }

    public String getValueType() {
        return valueType;
    }

    //0-----------------------------------------------------------------------------------------members
    public static String getStringSelectionMode(int fieldType) {
        // Inverse of m_getFieldTypeBySelectionModeFeature. Both the switch and the check-box types
        // become MULTI_SELECT, and any other code, including FIELD_TYPE_UNKNOWN, falls back to
        // TEXT. For example, a MULTI_SELECT feature with one option parses to
        // FIELD_TYPE_SWITCH_COMPAT and maps back to MULTI_SELECT.
        String selectionMode;
        switch (fieldType) {
            case FIELD_TYPE_INT:
                selectionMode = JSON_SELECTION_MODE_NUMBER; break;
            case FIELD_TYPE_INT_SEEK:
                selectionMode = JSON_SELECTION_MODE_RANGE; break;
            case FIELD_TYPE_STRING:
                selectionMode = JSON_SELECTION_MODE_TEXT; break;
            case FIELD_TYPE_SWITCH_COMPAT:
                selectionMode = JSON_SELECTION_MODE_MULTI_SELECT; break;
            case FIELD_TYPE_CHECK_BOX_MULTI_SELECT:
                selectionMode = JSON_SELECTION_MODE_MULTI_SELECT; break;
            case FIELD_TYPE_SPINNER:
                selectionMode = JSON_SELECTION_MODE_SINGLE_SELECT; break;
            default:
                selectionMode = JSON_SELECTION_MODE_TEXT; break;
        }
        return selectionMode;
    }

    private long id;
    private String name;
    private String title;
    private int fieldType;
    /**
     * Option keys; for a range the two entries are the bounds, as in the price feature's "0" and
     * "5000".
     */
    private ArrayList<String> fields;
    /**
     * Display labels for the options, read by getString; a boolean feature shows element 0.
     */
    private ArrayList<String> fieldsTitles;
    private boolean isRequired;
    private MyFeatureValue value;
    /**
     * These defaults also apply to JSON-built features, since fromJsonObject overwrites
     * isSearchable but never isHidden.
     */
    private boolean isSearchable = true;
    private boolean isHidden = false;
    /**
     * STATIC_MOD_NONE marks a dynamic, JSON-built feature; getChangedFieldBinaryCode routes it to
     * the CHANGED_FIELD_DYNAMICS branch.
     */
    private int staticMode = STATIC_MOD_NONE;
    private String valueType;
    /**
     * Free slot for the caller; it is not written to the parcel.
     */
    private Object tag;

    /**
     * Parses JSON array text into models in array order. A JSONException anywhere is caught and
     * logged, and the list built so far is returned: an error at element 3 yields elements 0 to 2,
     * and an unparsable string yields an empty list.
     */
    public static ArrayList<SearchFeaturesModel> fromJson(String json) {
        ArrayList<SearchFeaturesModel> rt = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SearchFeaturesModel searchFeaturesModel = SearchFeaturesModel.fromJsonObject(jsonObject);
                rt.add(searchFeaturesModel);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Log.i("SEARCH", "error in parsing json : " + e.getMessage());
        }
        return rt;
    }

    /**
     * Reads every key with a throwing getter, so a missing or mistyped key stops the parse, and
     * the partly filled model is returned rather than null.
     */
    public static SearchFeaturesModel fromJsonObject(JSONObject jsonObject) {
        SearchFeaturesModel searchFeaturesModel = null;
        try {
            searchFeaturesModel = new SearchFeaturesModel();
            searchFeaturesModel.setId(jsonObject.getLong(JSON_FIELD_ID));
            searchFeaturesModel.setName(jsonObject.getString(JSON_FIELD_NAME));
            searchFeaturesModel.setTitle(jsonObject.getString(JSON_FIELD_TITLE));
            // fields must be set before the field type is computed, because the next line passes
            // searchFeaturesModel.fields to choose between the single-option and multi-option
            // types.
            searchFeaturesModel.setFields(m_getFieldsFromText(jsonObject.getString(JSON_FIELD_FIELDS)));
            searchFeaturesModel.setFieldType(m_getFieldTypeBySelectionModeFeature(jsonObject.getString(JSON_FIELD_SELECTION_MODE), searchFeaturesModel.fields));
            searchFeaturesModel.setFieldsTitles(m_getFiledTitlesFromText(jsonObject.getString(JSON_FIELD_FILED_TITLES)));
            searchFeaturesModel.setIsRequired(jsonObject.getInt(JSON_FIELD_IS_REQUIRED) == 1);
            searchFeaturesModel.setSearchable(jsonObject.getInt(JSON_FIELD_IS_SEARCHABLE) == 1);
            searchFeaturesModel.setValueType(jsonObject.getString(JSON_FIELD_VALUE_TYPE));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return searchFeaturesModel;
    }

    /**
     * Joins the non-empty getString labels of all features, prefixing each with " | ", then strips
     * the leading separator. For labels "Name:Ann" and "Price:300" the buffer is " | Name:Ann |
     * Price:300", and substring(3) yields "Name:Ann | Price:300". An empty result stays "" because
     * the length check passes only once a label was added.
     */
    public static String toString(Context context, List<SearchFeaturesModel> featuresList) {
        String rt = "";
        for(SearchFeaturesModel model : featuresList) {
            if(!model.getString(context).equals("")) {
                rt += TO_STRING_SEPARATOR + model.getString(context);
            }
        }
        if(rt.length() > TO_STRING_SEPARATOR.length()) {
            rt = rt.substring(TO_STRING_SEPARATOR.length());
        }
        return rt;
    }

    /**
     * Maps the short type names int, string, lst and chk to FIELD_TYPE_* codes with the same
     * option-count rule as the selection-mode mapper; any other text gives FIELD_TYPE_UNKNOWN, and
     * fields must be non-null for int and chk.
     */
    private static int m_getFieldTypeFromText(String fieldTypeText, List<String> fields) {
        int rt = FIELD_TYPE_UNKNOWN;
        if(fieldTypeText.equals("int"))
            rt = fields.size() > 1 ? FIELD_TYPE_INT_SEEK : FIELD_TYPE_INT;
        else if(fieldTypeText.equals("string"))
            rt = FIELD_TYPE_STRING;
        else if(fieldTypeText.equals("lst"))
            rt = FIELD_TYPE_SPINNER;
        else if(fieldTypeText.equals("chk"))
            rt = fields.size() > 1 ? FIELD_TYPE_CHECK_BOX_MULTI_SELECT : FIELD_TYPE_SWITCH_COMPAT;
        return rt;
    }

    /**
     * Converts searchSelectionMode to a FIELD_TYPE_* code. NUMBER with options "0,5000" (two
     * fields) becomes FIELD_TYPE_INT_SEEK and with one field FIELD_TYPE_INT. MULTI_SELECT with
     * several options becomes a check-box list and with one a single switch. RANGE is always a
     * seek bar, and unmatched text stays FIELD_TYPE_UNKNOWN.
     */
    private static int m_getFieldTypeBySelectionModeFeature(String selectionMode, List<String> fields) {
        int rt = FIELD_TYPE_UNKNOWN;
        if(selectionMode.equals(JSON_SELECTION_MODE_NUMBER))
            rt = fields.size() > 1 ? FIELD_TYPE_INT_SEEK : FIELD_TYPE_INT;
        else if(selectionMode.equals(JSON_SELECTION_MODE_TEXT))
            rt = FIELD_TYPE_STRING;
        else if(selectionMode.equals(JSON_SELECTION_MODE_SINGLE_SELECT))
            rt = FIELD_TYPE_SPINNER;
        else if(selectionMode.equals(JSON_SELECTION_MODE_MULTI_SELECT))
            rt = fields.size() > 1 ? FIELD_TYPE_CHECK_BOX_MULTI_SELECT : FIELD_TYPE_SWITCH_COMPAT;
        else if(selectionMode.equals(JSON_SELECTION_MODE_RANGE))
            rt = FIELD_TYPE_INT_SEEK;
        return rt;
    }

    /**
     * Splits comma-separated option text and drops empty pieces: "a,,b," gives [a, b]. Because
     * fields and titles are split separately, an empty piece in only one of them shifts later
     * positions against the other.
     */
    private static ArrayList<String> m_getFieldsFromText(String fieldsText) {
        ArrayList<String> rtValue = new ArrayList<>();
        if(fieldsText != null && !fieldsText.equals("")) {
            String[] fs = fieldsText.split(",");
            for (String f : fs) {
                if (!f.equals("")) {rtValue.add(f);}
            }
        }
        return rtValue;
    }

    private static ArrayList<String> m_getFiledTitlesFromText(String fieldTitlesText) {
        ArrayList<String> rtValue = new ArrayList<>();
        if(fieldTitlesText != null && !fieldTitlesText.equals("")) {
            String[] fs = fieldTitlesText.split(",");
            for (String f : fs) {
                if (!f.equals("")) {rtValue.add(f);}
            }
        }
        return rtValue;
    }

    //0--------------------------------------------------------------------------------------static
    public static List<SearchFeaturesModel> getStaticFeatures(Context context, String categoryId,
                                                              List<LanguageModel> languages,
                                                              boolean isTelefun) {
        // Builds the built-in filters in a fixed order: hidden category, name, language when a
        // list is given, price, and online-only unless isTelefun is true. isTelefun also switches
        // the title keys for name, language and price.
        List<SearchFeaturesModel> rt = new ArrayList<>();
        rt.add(m_getExpertCategoriesFeature(categoryId));
        rt.add(m_getExpertNameFeature(context, isTelefun));
        if(languages != null)
            rt.add(m_getExpertLanguageFeature(context, languages, isTelefun));
        rt.add(m_getExpertPriceFeature(context, isTelefun));
        if(!isTelefun)
            rt.add(m_getExpertOnLineStateFeature(context));
        return rt;
    }

    /**
     * Hidden filter that carries the category id as a preset string value; STATIC_MOD_CATEGORY_ID
     * has no case in getChangedFieldBinaryCode, so it never counts as a change.
     */
    private static SearchFeaturesModel m_getExpertCategoriesFeature(String categoryId) {
        SearchFeaturesModel rt = new SearchFeaturesModel();
        rt.setHidden(true);
        rt.setValue(new MyFeatureValue(categoryId));
        rt.setFieldType(FIELD_TYPE_STRING);
        rt.setStaticMode(STATIC_MOD_CATEGORY_ID);
        return rt;
    }

    private static SearchFeaturesModel m_getExpertNameFeature(Context context, boolean isTelefun) {
        Language mLanguage = Language.getInstance(context);
        SearchFeaturesModel rt = new SearchFeaturesModel();
        rt.setFieldType(FIELD_TYPE_STRING);
        if(isTelefun)
            rt.setTitle(mLanguage.getText("telefun_name"));
        else
        rt.setTitle(mLanguage.getText("expert_name"));
        rt.setStaticMode(STATIC_MOD_EXPERT_NAME);
        return rt;
    }

    /**
     * Spinner whose options are the language keys and whose titles are those keys translated, so
     * index i in fields and fieldsTitles describes the same language.
     */
    private static SearchFeaturesModel m_getExpertLanguageFeature(Context context, List<LanguageModel> languages,
                                                                  boolean isTelefun) {
        Language mLanguage = Language.getInstance(context);
        ArrayList<String> fields = new ArrayList<>();
        ArrayList<String> fieldsTitles = new ArrayList<>();
        for(LanguageModel language : languages) {
            fields.add(language.getLanguageKey());
            fieldsTitles.add(mLanguage.getText(language.getLanguageKey()));
        }
        SearchFeaturesModel rt = new SearchFeaturesModel();
        rt.setFieldType(FIELD_TYPE_SPINNER);
        if(isTelefun)
            rt.setTitle(mLanguage.getText("telefun_language"));
        else
            rt.setTitle(mLanguage.getText("expert_language"));
        rt.setFields(fields);
        rt.setFieldsTitles(fieldsTitles);
        rt.setStaticMode(STATIC_MOD_EXPERT_LANGUAGE);
        return rt;
    }

    /**
     * Seek-bar price filter with bounds 0 and 5000; getChangedFieldBinaryCode treats an _int of
     * 5000 as the untouched default. The titles hold a free label followed by the same per-minute
     * format key twice.
     */
    private static SearchFeaturesModel m_getExpertPriceFeature(Context context, boolean isTelefun) {
        Language mLanguage = Language.getInstance(context);
        SearchFeaturesModel rt = new SearchFeaturesModel();
        rt.setFieldType(FIELD_TYPE_INT_SEEK);
        if(isTelefun)
            rt.setTitle(mLanguage.getText("price_telefun"));
        else
            rt.setTitle(mLanguage.getText("price_consultation"));
        rt.setStaticMode(STATIC_MOD_EXPERT_PRICE);
        ArrayList<String> fieldTitles = new ArrayList<>();
        fieldTitles.add(mLanguage.getText("free"));
        fieldTitles.add(mLanguage.getText("format_free_price_per_min"));
        fieldTitles.add(mLanguage.getText("format_free_price_per_min"));
        rt.setFieldsTitles(fieldTitles);
        ArrayList<String> ranges = new ArrayList<>();
        ranges.add("0");
        ranges.add("5000");
        rt.setFields(ranges);
        return rt;
    }

    /**
     * Single switch whose one field title is what getString shows when the boolean value is true.
     */
    private static SearchFeaturesModel m_getExpertOnLineStateFeature(Context context) {
        Language mLanguage = Language.getInstance(context);
        SearchFeaturesModel rt = new SearchFeaturesModel();
        rt.setFieldType(FIELD_TYPE_SWITCH_COMPAT);
        rt.setTitle(mLanguage.getText("expert_state"));
        rt.setFieldsTitles(new ArrayList<>());
        rt.getFieldsTitles().add(mLanguage.getText("just_represent_onilne_experts"));
        rt.setStaticMode(STATIC_MOD_JUST_ONLINE_EXPERTS);

        return rt;
    }

    /**
     * Comma-joins the titles of checked items and strips the leading comma once the buffer holds
     * more than one character, so checked items A and C give "A,C".
     */
    private String m_getSelectedTitlesAsString(ArrayList<MultiSelectItem> multiSelectItemList) {
        String rt = "";
        for(MultiSelectItem item : multiSelectItemList) {
            if(item.checked)
                rt += "," + item.title;
        }
        if(rt.length() > 1) {
            rt = rt.substring(1);
        }
        return rt;
    }

    //0-----------------------------------------------------------------------------------two static
    @SuppressWarnings("WeakerAccess")
    public static final int
    CHANGED_FIELD_NO_CHANGE = 0,
    CHANGED_FIELD_JUST_ONLINE_EXPERTS_CHANGED = 1,
    CHANGED_FIELD_LANGUAGE = 2,
    CHANGED_FIELD_NAME = 4,
    CHANGED_FIELD_PRICE = 8,
    CHANGED_FIELD_DYNAMICS = 16;

    /**
     * True when any flag is set; for example, a single non-empty dynamic feature gives 16, which
     * is non-zero.
     */
    public static boolean isChangedDefaultSearchFeatures(Context context, ArrayList<SearchFeaturesModel> featuresList) {
        return getChangedFieldBinaryCode(context, featuresList) != 0;
    }

    /**
     * True only when the sum is exactly 1, meaning the online-only switch is on and nothing else
     * changed; online-only plus a price of 300 gives 1 + 8 = 9 and returns false.
     */
    public static boolean isJustChangedOnlineExpertFeatures(Context context, ArrayList<SearchFeaturesModel> featuresList) {
        boolean rt = false;
        int changedBinaryCode = getChangedFieldBinaryCode(context, featuresList);
        if(changedBinaryCode == CHANGED_FIELD_JUST_ONLINE_EXPERTS_CHANGED) {
            rt = true;
        }
        return rt;
    }

    // Adds a CHANGED_FIELD_* flag for each feature whose value differs from its default.
    public static int getChangedFieldBinaryCode(Context context, ArrayList<SearchFeaturesModel> featuresList) {
        // Flags are added rather than ORed, so each matching feature adds again: two non-empty
        // dynamic features give 32. The online case's increment adds
        // CHANGED_FIELD_JUST_ONLINE_EXPERTS_CHANGED, and modes with no case, such as the category,
        // add nothing.
        int changedItems = 0;
        for (SearchFeaturesModel model : featuresList) {
            switch (model.getStaticMode()) {
                case STATIC_MOD_JUST_ONLINE_EXPERTS:
                    if (model.getValue() != null && model.getValue()._boolean) {
                        changedItems++;
                    }
                    break;
                case STATIC_MOD_NONE:
                    // A dynamic feature counts only if getString renders something, so an empty
                    // string or a list with nothing checked is not a change.
                    boolean isEmptyDynamicFeatures = model.getString(context).equals("");
                    if(model.getValue() != null && !isEmptyDynamicFeatures) {
                        changedItems += CHANGED_FIELD_DYNAMICS;
                    }
                    break;
                case STATIC_MOD_EXPERT_PRICE:
                    // 5000 matches the price filter's upper bound, the value treated as untouched.
                    if (model.getValue() != null && model.getValue()._int != 5000) {
                        changedItems += CHANGED_FIELD_PRICE;
                    }
                    break;
                case STATIC_MOD_EXPERT_LANGUAGE:
                    if (model.getValue() != null && model.getValue()._string != null && !model.getValue()._string.equals("")) {
                        changedItems += CHANGED_FIELD_LANGUAGE;
                    }
                    break;
                case STATIC_MOD_EXPERT_NAME:
                    if (model.getValue() != null && model.getValue()._string != null && !model.getValue()._string.equals("")) {
                        changedItems += CHANGED_FIELD_NAME;
                    }
                    break;
            }
        }
        return changedItems;
    }

    //2------------------------------------------------------------------------------------my models
    public static class MyFeatureValue implements Parcelable {
        /**
         * Tagged value holder: each typed constructor stores one public field and records its
         * VALUE_TYPE_*, and readers switch on getValueType to know which field is meaningful; the
         * no-argument constructor leaves VALUE_TYPE_NONE.
         */
        public static final int
                VALUE_TYPE_NONE = -1,
                VALUE_TYPE_STRING = 0,
                VALUE_TYPE_INT = 1,
                VALUE_TYPE_LONG = 2,
                VALUE_TYPE_MULTI_SELECT = 3,
                VALUE_TYPE_BOOLEAN = 4,
                VALUE_TYPE_STRING_ARRAY = 5;

        /**
         * Positions in a two-element string array: the key sent by getValueAsString and the title
         * shown by getString.
         */
        public static final int
                STRING_ARRAY_KEY = 0,
                STRING_ARRAY_TITLE = 1;

        private int valueType = VALUE_TYPE_NONE;

        public MyFeatureValue(){}

        public MyFeatureValue(String value) {
            setValue(value);
            this.valueType = VALUE_TYPE_STRING;
        }

        public MyFeatureValue(String[] value){
            setValue(value);
            this.valueType = VALUE_TYPE_STRING_ARRAY;
        }
        public MyFeatureValue(int value) {
            setValue(value);
            this.valueType = VALUE_TYPE_INT;
        }

        public MyFeatureValue(long value) {
            setValue(value);
            this.valueType = VALUE_TYPE_LONG;
        }

        public MyFeatureValue(ArrayList<MultiSelectItem> value) {
            setValue(value);
            this.valueType = VALUE_TYPE_MULTI_SELECT;
        }

        public MyFeatureValue(boolean value) {
            setValue(value);
            this.valueType = VALUE_TYPE_BOOLEAN;
        }

        /**
         * A constructor sets only the field matching valueType; the others keep Java defaults
         * (null, 0, false), and equals compares all of them.
         */
        public String _string;
        public long _long;
        public String[] _strings;
        public int _int;
        public boolean _boolean;
        public ArrayList<MultiSelectItem> _multiSelectItemList;

        public int getValueType() {
            return valueType;
        }

        private void setValue(String value) {
            this._string = value;
        }

        private void setValue(String[] strings) {this._strings = strings;}

        private void setValue(int value) {
            this._int = value;
        }

        private void setValue(long value) {
            this._long = value;
        }

        private void setValue(ArrayList<MultiSelectItem> multiSelectItemList) {
            this._multiSelectItemList = multiSelectItemList;
        }

        private void setValue(boolean value) {
            this._boolean = value;
        }

        /**
         * Renders the value for sending: numbers and booleans as text, a string array as its key
         * at index 0, and a string unchanged, possibly null. A multi-select list becomes the keys
         * of checked items joined by commas, so checked keys en and fa give "en,fa".
         * VALUE_TYPE_NONE gives "".
         */
        public String getValueAsString() {
            String rt;
            switch (valueType) {
                case VALUE_TYPE_LONG:{rt = _long + "";break;}
                case VALUE_TYPE_INT:{rt = _int + "";break;}
                case VALUE_TYPE_STRING_ARRAY:{rt = _strings[0];break;}
                case VALUE_TYPE_STRING:{rt = _string;break;}
                case VALUE_TYPE_BOOLEAN:{rt = _boolean + "";break;}
                case VALUE_TYPE_MULTI_SELECT:
                    rt = "";
                    for(MultiSelectItem item : this._multiSelectItemList) {
                        if(item.checked)
                            rt += "," + item.key;
                    }
                    if(rt.length() > 1) {
                        rt = rt.substring(1);
                    }
                    break;
                default:{rt = "";break;}
            }
            return rt;
        }

        /**
         * Compares every payload field regardless of valueType. Strings are compared by value, the
         * array and the list first by null-ness and then element by element in order, and the
         * primitives directly. valueType itself is not compared, so new MyFeatureValue(0) equals a
         * no-argument instance.
         */
        @Override
        public boolean equals(Object o) {
            boolean result = false;
            if(o != null) {
                if(o instanceof MyFeatureValue) {
                    MyFeatureValue model = (MyFeatureValue) o;
                    if (this._string == null && model._string == null || this._string != null && this._string.equals(model._string)) {
                        if((this._strings == null) == (model._strings == null)) {
                            if ((this._multiSelectItemList == null) == (model._multiSelectItemList == null)) {
                                if (this._int == model._int) {
                                    if (this._long == model._long) {
                                        if (this._boolean == model._boolean) {
                                            result = true;
                                            if(this._strings != null && model._strings != null) {
                                                if(this._strings.length != model._strings.length) {
                                                    result = false;
                                                } else {
                                                    for (int i = 0; i < this._strings.length; i++) {
                                                        if (!this._strings[i].equals(model._strings[i])) {
                                                            result = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            if(result != false && this._multiSelectItemList != null && model._multiSelectItemList != null) {
                                                if(this._multiSelectItemList.size() != model._multiSelectItemList.size()) {
                                                    result = false;
                                                } else {
                                                    for (int i = 0; i < this._multiSelectItemList.size(); i++) {
                                                        if (!this._multiSelectItemList.get(i).equals(model._multiSelectItemList.get(i))) {
                                                            result = false;
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }
                }
            }
            return result;
        }

        /**
         * Reads in the order writeToParcel writes. The list is created before readList fills it,
         * so a null list that was written comes back empty rather than null, and equals then
         * compares it as unequal to a null list.
         */
        protected MyFeatureValue(Parcel in) {
            valueType = in.readInt();
            _string = in.readString();
            _strings = in.createStringArray();
            _long = in.readLong();
            _int = in.readInt();
            _multiSelectItemList = new ArrayList<>();
            in.readList(_multiSelectItemList, MultiSelectItem.class.getClassLoader());
            _boolean = in.readByte() != 0;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(valueType);
            dest.writeString(_string);
            dest.writeStringArray(_strings);
            dest.writeLong(_long);
            dest.writeInt(_int);
            dest.writeList(_multiSelectItemList);
            dest.writeByte((byte) (_boolean ? 1 : 0));
        }

        public static final Creator<MyFeatureValue> CREATOR = new Creator<MyFeatureValue>() {
            @Override
            public MyFeatureValue createFromParcel(Parcel in) {
                return new MyFeatureValue(in);
            }

            @Override
            public MyFeatureValue[] newArray(int size) {
                return new MyFeatureValue[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(title);
        dest.writeInt(fieldType);
        dest.writeStringList(fields);
        dest.writeStringList(fieldsTitles);
        dest.writeByte((byte)(isRequired ? 1 : 0));
        dest.writeByte((byte)(isSearchable ? 1 : 0));
        dest.writeByte((byte)(isHidden ? 1 : 0));
        dest.writeInt(staticMode);
        dest.writeParcelable(value, flags);
        dest.writeString(valueType);
    }
}
