/*
 * Builds the request body for a search web service. from() maps a list of SearchFeaturesModel
 * filters into one StaticWebServiceSearchFeatureModel and a list of
 * DynamicWebServiceSearchFeatureModel entries, and getJson() serialises the whole object with
 * Gson. The Context constructor takes the user UUID from Social, starts at page 0 with 30 items,
 * and creates both filter containers so that from() can fill them directly. Parcelable support
 * writes and reads the same six fields in one fixed order. toString() joins the static and dynamic
 * summaries for display.
 */
package com.talmetec.teleyare.models.srearch.freatures;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.talmetec.teleyare.logic.Social;

import java.util.ArrayList;
import java.util.List;

public class WebserviceSearchFeatureModel implements Parcelable {

    /**
     * Placed between dynamic parts in toString(). Its length is also used there to strip the
     * leading copy.
     */
    public static final String STRING_SEPARATOR = " , ";

    /**
     * Sent as-is in both the JSON and the Parcel, and no setter changes it.
     */
    private String source = "ANDROID_SEARCH";
    private String userUuid;
    private int pageIndex = 0;
    private int pageSize = DEFAULT_PAGE_SIZE;
    private StaticWebServiceSearchFeatureModel static_;
    private ArrayList<DynamicWebServiceSearchFeatureModel> dynamic;

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a change to one method must
     * be made in the other.
     */
    protected WebserviceSearchFeatureModel(Parcel in) {
        source = in.readString();
        userUuid = in.readString();
        pageIndex = in.readInt();
        pageSize = in.readInt();
        static_ = (StaticWebServiceSearchFeatureModel) in.readSerializable();
        dynamic = in.createTypedArrayList(DynamicWebServiceSearchFeatureModel.CREATOR);
    }

    /**
     * Parcelable requires this static field to rebuild instances from a Parcel.
     */
    public static final Creator<WebserviceSearchFeatureModel> CREATOR = new Creator<WebserviceSearchFeatureModel>() {
        @Override
        public WebserviceSearchFeatureModel createFromParcel(Parcel in) {
            return new WebserviceSearchFeatureModel(in);
        }

        @Override
        public WebserviceSearchFeatureModel[] newArray(int size) {
            return new WebserviceSearchFeatureModel[size];
        }
    };

    public String getUserUuid() {
        return userUuid;
    }

    public void setUserUuid(String userUuid) {
        this.userUuid = userUuid;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }


    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public StaticWebServiceSearchFeatureModel getStatic_() {
        return static_;
    }

    public void setStatic_(StaticWebServiceSearchFeatureModel static_) {
        this.static_ = static_;
    }

    public ArrayList<DynamicWebServiceSearchFeatureModel> getDynamic() {
        return dynamic;
    }

    public void setDynamic(ArrayList<DynamicWebServiceSearchFeatureModel> dynamic) {
        this.dynamic = dynamic;
    }


    public static final int DEFAULT_PAGE_SIZE = 30;

    /**
     * static_ and dynamic are created here, never null, because from() calls getStatic_() and
     * getDynamic() on them without checks.
     */
    public WebserviceSearchFeatureModel(Context context) {
        this.userUuid = Social.getInstance(context).getUserUuid();

        this.static_ = new StaticWebServiceSearchFeatureModel();
        this.dynamic = new ArrayList<>();
    }

    public String getJson() {

        Gson gson = new Gson();

        // Gson serialises the instance fields by their Java names and skips static fields such as
        // CREATOR and DEFAULT_PAGE_SIZE.
        String rt = gson.toJson(this);

        // for avoid gson naming issue
        rt = rt.replaceAll("static_", "static");

        return rt;

    }

    @Override
    public String toString() {
        String rt = "";

        String dynamicsString = "";
        // Each non-empty dynamic part is prefixed with " , ". The leading separator is then
        // removed whole: " , a , b" becomes "a , b".
        for (DynamicWebServiceSearchFeatureModel dynamicWebServiceSearchFeatureModel : this.dynamic)
            if (!dynamicWebServiceSearchFeatureModel.toString().equals(""))
                dynamicsString += STRING_SEPARATOR + dynamicWebServiceSearchFeatureModel.toString();

        // The check leaves an empty string untouched. Otherwise substring removes exactly one
        // leading " , ".
        if (dynamicsString.length() > 1)
            dynamicsString = dynamicsString.substring(STRING_SEPARATOR.length());

        rt = this.static_.toString();

        // Both branches append the dynamic text. When the static summary is non-empty it already
        // ends in " , ", so "a , " plus "x , y" gives "a , x , y".
        if (!rt.equals("") && !dynamicsString.equals(""))
            rt += dynamicsString;
        else if (rt.equals("") && !dynamicsString.equals(""))
            rt += dynamicsString;

        return rt;
    }

    public static WebserviceSearchFeatureModel from(Context context, List<SearchFeaturesModel> searchFeaturesModel) {

        WebserviceSearchFeatureModel rt = new WebserviceSearchFeatureModel(context);

        for (SearchFeaturesModel model :
                searchFeaturesModel) {

            // Only dynamic features without a value are skipped. Static ones fall through to the
            // switch, which supplies defaults.
            if (model.getValue() == null && model.getStaticMode() == SearchFeaturesModel.STATIC_MOD_NONE)
                continue;

            // Each static case overwrites the previous value, so if a mode appears twice, the
            // later entry wins.
            switch (model.getStaticMode()) {
                case SearchFeaturesModel.STATIC_MOD_JUST_ONLINE_EXPERTS: // inWork
                    // A missing value is written back into the caller's model as false, which
                    // sends inWork "0".
                    if (model.getValue() == null)
                        model.setValue(new SearchFeaturesModel.MyFeatureValue(false));

                    rt.getStatic_().setInWork(model.getValue()._boolean);
                    break;
                case SearchFeaturesModel.STATIC_MOD_EXPERT_LANGUAGE: // language
                    // An empty or missing array is replaced with {"", ""}, so the languages filter
                    // becomes "". Only the first element is used.
                    if (model.getValue()._strings == null || model.getValue()._strings.length == 0)
                        model.getValue()._strings = new String[]{"", ""};

                    rt.getStatic_().setLanguages(model.getValue()._strings[0]);
                    break;
                case SearchFeaturesModel.STATIC_MOD_EXPERT_NAME: // name
                    // A missing name becomes "", which setName stores unchanged.
                    if (model.getValue() == null || model.getValue()._string == null)
                        model.setValue(new SearchFeaturesModel.MyFeatureValue(""));

                    rt.getStatic_().setName(model.getValue()._string);
                    break;
                case SearchFeaturesModel.STATIC_MOD_CATEGORY_ID: // category
                    rt.getStatic_().setCategoryIDs(model.getValue()._string);
                    break;
                case SearchFeaturesModel.STATIC_MOD_EXPERT_PRICE: // price
                    // A missing value defaults to 5000. The price is sent as a "0,max" range, so
                    // 1200 gives "0,1200".
                    if (model.getValue() == null)
                        model.setValue(new SearchFeaturesModel.MyFeatureValue(5000));

                    rt.getStatic_().setPrice("0," + model.getValue()._int);
                    break;
                case SearchFeaturesModel.STATIC_MOD_NONE: // dynamic
                    DynamicWebServiceSearchFeatureModel dynamicModel = m_getDynamicModelFrom(
                            context,
                            model
                    );

                    // m_getDynamicModelFrom returns null for empty values, and those filters are
                    // left out of the request.
                    if (dynamicModel != null)
                        rt.getDynamic().add(dynamicModel);
                    break;


            }
        }// for

        return rt;
    }

    /**
     * Key comes from the feature name, selection mode from its field type, and value from its
     * string form. An empty or null value yields null, and the value type is only set on entries
     * that are kept.
     */
    private static DynamicWebServiceSearchFeatureModel m_getDynamicModelFrom(
            Context context,
            SearchFeaturesModel model
    ) {
        DynamicWebServiceSearchFeatureModel rt = new DynamicWebServiceSearchFeatureModel();
        rt.setSelectionMode(
                SearchFeaturesModel.getStringSelectionMode(model.getFieldType())
        );
        rt.setKey(model.getName());
        rt.setValue(m_getValueOf(model));

        if (rt.getValue() == null || rt.getValue().equals(""))
            rt = null;
        else
            rt.setValueType(
                    model.getValueType()
            );

        return rt;

    }

    private static String m_getValueTypeOf(SearchFeaturesModel model) {
        return SearchFeaturesModel.getStringSelectionMode(model.getFieldType());
    }

    /**
     * A feature with no value gives "" instead of null, which the caller treats as "no filter".
     */
    private static String m_getValueOf(SearchFeaturesModel model) {
        String value = "";
        if (model.getValue() != null)
            value = model.getValue().getValueAsString();

        return value;
    }

    /**
     * Loads the static feature definitions for the category, passing its ID as a decimal string
     * (12 becomes "12"), and maps them through from(). The resulting static filters are therefore
     * filled with the defaults that from() applies.
     */
    public static WebserviceSearchFeatureModel getStaticFeatures(
            Context context,
            long categoryID,
            String userUuid,
            boolean isTelefun) {

        WebserviceSearchFeatureModel rt = new WebserviceSearchFeatureModel(context);

        List<SearchFeaturesModel> staticFields =
                SearchFeaturesModel.getStaticFeatures(
                        context,
                        "" + categoryID,
                        null,
                        isTelefun
                );
        rt = WebserviceSearchFeatureModel.from(
                context,
                staticFields
        );

        return rt;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the Parcelable contract expects 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the Parcel constructor field by field.
        dest.writeString(source);
        dest.writeString(userUuid);
        dest.writeInt(pageIndex);
        dest.writeInt(pageSize);
        dest.writeSerializable(static_);
        dest.writeTypedList(dynamic);
    }
}
