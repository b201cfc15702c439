/*
 * Holds the fixed search filters sent with a search request: name, languages, category IDs, a
 * price range and an in-work flag. Fields that can hold several values are kept as comma-joined
 * strings. It also builds a short readable summary of the name and languages. It is Serializable
 * because the request model writes it into a Parcel with writeSerializable.
 */
package com.talmetec.teleyare.models.srearch.freatures;

import java.io.Serializable;

public class StaticWebServiceSearchFeatureModel implements Serializable {

    private String name = "";
    private String languages = "";
    private String categoryIDs = "";
    private String price;
    private String inWork;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Double spaces are collapsed in a single pass, and then each space becomes a comma, so "a
        // b c" gives "a,b,c". A null name is stored as null.
        this.name =
                name != null ?
                        (name.replaceAll("  ", " ").replaceAll(" ", ","))
                        : name;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    private void addLanguage(String language) {
        if (!this.languages.equals(""))
            this.languages += ",";

        this.languages += language;
    }

    public String getCategoryIDs() {
        return categoryIDs;
    }

    public void setCategoryIDs(String categoryIDs) {
        this.categoryIDs = categoryIDs;
    }

    private void addCategoryID(String categoryID) {
        if (!this.categoryIDs.equals(""))
            this.categoryIDs += ",";

        this.categoryIDs += categoryID;

    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    /**
     * The flag is stored as the string "1" or "0". A value that was never set (null) reads as
     * false.
     */
    public boolean getInWork() {
        return inWork != null && inWork.equals("1");
    }

    public void setInWork(boolean inWork) {
        this.inWork = inWork ? "1" : "0";
    }

    @Override
    public String toString() {
        // Each non-empty part is followed by " , ", so name "a,b" with languages "en" gives "a b ,
        // en , ".
        String rt = "";

        if (name != null && !name.equals(""))
            rt = rt + m_getNameAsString() + " , ";

        if (languages != null && !languages.equals(""))
            rt += m_getLanguagesAsString() + " , ";

        if (price != null && !price.equals("0") && !price.equals("5000")) {
        }

        return rt;
    }

    private String m_getNameAsString() {
        // Turns the commas added by setName back into spaces for display.
        return name.replaceAll(",", " ");
    }

    private String m_getLanguagesAsString() {
        String rt = "";
        String[] splits = languages.split(",");
        for (String language : splits)
            rt += language + ",";

        // drop the trailing separator
        if (rt.length() > 1)
            rt = rt.substring(0, rt.length() - 1);

        return rt;
    }

}
