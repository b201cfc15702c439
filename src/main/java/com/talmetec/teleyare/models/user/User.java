/*
 * Represents a user or expert profile parsed from a web service JSON object. It holds counters,
 * prices, availability flags, languages, features, an optional offer box and a raw working-time
 * calendar string. fromJsonObject_v2 is the parsing entry point. Required keys throw
 * JSONException, optional ones are checked with has(), and a later block of price and flag fields
 * sits inside a catch-all. Derived values are computed on read: average rate from sum and count,
 * call price from the features list, and working times from the calendar string via
 * ExpertWorkingTimeModel.
 */
package com.talmetec.teleyare.models.user;

import com.talmetec.teleyare.models.ExpertWorkingTimeModel;
import com.talmetec.teleyare.models.FeatureModel;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class User implements Serializable {
    public static final long MAX_EXPERTS_PRICE = 5_000;
    private String uuid;
    /**
     * Both default to "", and their setters turn null into "", so getFullName can trim them
     * without null checks.
     */
    private String name = "", family = "";
    private String bio, shortBio;
    /**
     * All flags default to false. fromJsonObject_v2 sets most of them only when their key is
     * present.
     */
    private boolean isExpert, hasCallCount, isTeleFun, hasProduct, Offered, blocked;
    private String profileImageIDLinks;
    private int price;
    private int oldPrice;
    private int categoryID;
    private int countComments;
    private int countCalls;
    private int countRates;
    private int sumRates;
    private int expertNumber;
    private int replyRate;
    private boolean inWork;
    private boolean inBusy;
    private String calender;
    private String registerDate;
    private String hasChatPermission;
    /**
     * Filled from the "immediatelyOffWork" string. It stays 0 when that string is not a number.
     */
    private long immediatelyOffWorkTimestamp;
    private int pricePerCall;

    /**
     * Null until fromJsonObject_v2 assigns a list, which is never null. getLanguage returns null
     * only before that.
     */
    private ArrayList<String> languages;
    private ArrayList<FeatureModel> features = new ArrayList<>();

    private OfferModel offer;

    /**
     * Kept as the raw string from JSON and parsed to a number on each read.
     */
    private String navidNetNumber;

    public boolean isInWork() {
        return inWork;
    }

    public void setInWork(boolean inWork) {
        this.inWork = inWork;
    }

    public boolean isInBusy() {
        return inBusy;
    }

    public void setInBusy(boolean inBusy) {
        this.inBusy = inBusy;
    }

    /**
     * With no ratings it returns 0 instead of dividing by zero. Otherwise the division is done in
     * double, so sum 14 over 3 ratings gives about 4.67 instead of an integer 4.
     */
    public float getAverageRate() {

        if (getCountRates() == 0)
            return 0;

        return (float) (((double) getSumRates()) / getCountRates());
    }

    public int getExpertNumber() {
        return this.expertNumber;
    }

    public void setExpertNumber(int expertNumber) {
        this.expertNumber = expertNumber;
    }

    /**
     * Copies the list into a new array of the same size. It returns null when no languages were
     * ever set.
     */
    public String[] getLanguage() {
        String[] rt = null;
        if (languages != null) {
            rt = new String[languages.size()];
            this.languages.toArray(rt);
        }

        return rt;
    }

    /**
     * Private, so expert status can only be set while parsing the "expertNum" key.
     */
    private void setExpert(boolean isExpert) {
        this.isExpert = isExpert;
    }

    public boolean isExpert() {
        return this.isExpert;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public String getName() {
        return name;
    }

    public void setFamily(String family) {
        this.family = family == null ? "" : family;
    }

    public String getFamily() {
        return family;
    }

    public void setShortBio(String shortBio) {
        this.shortBio = shortBio;
    }

    public String getShortBio() {
        return shortBio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public boolean isHasCallCount() {
        return hasCallCount;
    }

    public void setHasCallCount(boolean hasCallCount) {
        this.hasCallCount = hasCallCount;
    }

    public String getBio() {
        return bio;
    }

    public void setProfileImageIDLinks(String profileImageIDLinks) {
        this.profileImageIDLinks = profileImageIDLinks;
    }

    public String getProfileImageIDLinks() {
        return profileImageIDLinks;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCountComments(int countComments) {
        this.countComments = countComments;
    }

    public int getCountComments() {
        return countComments;
    }

    public void setCountCalls(int countCalls) {
        this.countCalls = countCalls;
    }

    public int getCountCalls() {
        return countCalls;
    }

    public void setImmediatelyOffWorkTimestamp(long immediatelyOffWorkSecond) {
        this.immediatelyOffWorkTimestamp = immediatelyOffWorkSecond;
    }

    public long getImmediatelyOffWorkInSecond() {
        return this.immediatelyOffWorkTimestamp;
    }

    public ArrayList<FeatureModel> getFeatures() {
        return features;
    }

    public void setFeatures(ArrayList<FeatureModel> features) {
        // A null list is replaced by an empty one, so m_getPricePerCallByFeatures can always
        // iterate it.
        this.features = features == null ? new ArrayList<>() : features;
    }

    /**
     * Returns 0 when the number is absent or not a valid long, after printing the parse error.
     */
    public long getNavidNetNumber() {
        if (navidNetNumber != null) {
            try {
                return Long.parseLong(this.navidNetNumber);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return 0;
    }

    public void setNavidNetNumber(String navidNetNumber) {
        this.navidNetNumber = navidNetNumber;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isOffered() {
        return Offered;
    }

    public void setOffered(boolean offered) {
        Offered = offered;
    }

    public OfferModel getOffer() {
        return offer;
    }

    public void setOffer(OfferModel offer) {
        this.offer = offer;
    }

    public int getReplyRate() {
        return replyRate;
    }

    public void setReplyRate(int replyRate) {
        this.replyRate = replyRate;
    }



    /**
     * Missing any of name, family, shortBio, bio, categoryID, countComments, countCalls,
     * immediatelyOffWork, calender, countRates, sumRates or expertNum throws JSONException and no
     * User is returned.
     */
    public static User fromJsonObject_v2(JSONObject jsonObject)
            throws JSONException {

        User expert = new User();

        // May be replaced later by "expertUserUuid" when that key is present.
        if (jsonObject.has("uuid"))
            expert.setUuid(jsonObject.getString("uuid"));

        expert.setName(jsonObject.getString("name"));
        expert.setFamily(jsonObject.getString("family"));
        expert.setShortBio(jsonObject.getString("shortBio"));
        expert.setBio(jsonObject.getString("bio"));
        if (jsonObject.has("profileImageIDLinks"))
            expert.setProfileImageIDLinks(
                    jsonObject.getString("profileImageIDLinks")
            );
        expert.setCategoryID(jsonObject.getInt("categoryID"));
        expert.setCountComments(jsonObject.getInt("countComments"));
        expert.setCountCalls(jsonObject.getInt("countCalls"));
        if (jsonObject.has("is_blocked"))
            expert.setBlocked(jsonObject.getBoolean("is_blocked"));

        // required key: throws if missing
        jsonObject.getString("immediatelyOffWork");
        try {
            // A non-numeric value is printed and skipped, leaving the timestamp at 0.
            long timestampLong = Long.parseLong(jsonObject.getString("immediatelyOffWork"));
            expert.setImmediatelyOffWorkTimestamp(timestampLong);
        } catch (Exception e) {
            e.printStackTrace();
        }
        expert.setWorkingTimes(jsonObject.getString("calender"));
        expert.setCountRates(jsonObject.getInt("countRates"));
        expert.setSumRates(jsonObject.getInt("sumRates"));

        String expertNumber = jsonObject.getString("expertNum");
        // "none" marks a plain user. Any other value must also parse through getInt, for example
        // "17", or the whole parse throws.
        if (!expertNumber.equals("none")) {
            expert.setExpert(true);

            expert.setExpertNumber(
                    jsonObject.getInt("expertNum")
            );
        }

        // Assigned directly because languages has no setter. A missing or empty key still yields
        // an empty list.
        expert.languages = m_getLanguagesOfExpert(jsonObject);

        if (jsonObject.has("hasProduct"))
            expert.setHasProduct(
                    jsonObject.getBoolean("hasProduct")
            );

        if (jsonObject.has("hasCallCount"))
            expert.setHasCallCount(jsonObject.getBoolean("hasCallCount"));

        if (jsonObject.has("registerDate"))
            expert.setRegisterDate(
                    jsonObject.getString("registerDate")
            );

        // Read after "hasProduct", so this value wins when both keys are present.
        if (jsonObject.has("hasProduct_dev"))
            expert.setHasProduct(
                    jsonObject.getBoolean("hasProduct_dev")
            );

        if (jsonObject.has("replyRate"))
            expert.setReplyRate(
                    jsonObject.getInt("replyRate"));


        if (jsonObject.has("oldPrice"))
            expert.setOldPrice(
                    jsonObject.getInt("oldPrice")
            );

        if (jsonObject.has("hasChatPermission"))
            expert.setHasChatPermission(
                    jsonObject.getString("hasChatPermission")
            );

        // The key's presence alone marks the user as offered. The box must contain title,
        // textColor and backColor, or the parse throws.
        if (jsonObject.has("offerBox")) {
            expert.setOffered(true);
            JSONObject offerBox = jsonObject.getJSONObject("offerBox");
            expert.setOffer(
                    new OfferModel(
                            offerBox.getString("title"),
                            offerBox.getString("textColor"),
                            offerBox.getString("backColor")
                    )
            );
        }


        // Any failure from here on is printed, and the user is still returned with the fields set
        // so far. For example, a bad "features" value means isBusy, inWork and pricePerCall are
        // not set and keep their defaults.
        try {
            // set price of expert
            try {
                // "expert_price" is preferred. "price" is read only when getString throws for
                // "expert_price", so {"price":"300"} gives 300. A non-numeric value throws
                // NumberFormatException to the outer catch.
                expert.price = Integer.parseInt(jsonObject.getString("expert_price"));
            } catch (JSONException ex) {
                expert.price = Integer.parseInt(jsonObject.getString("price"));
            }

            // Overrides any "uuid" read earlier.
            if (jsonObject.has("expertUserUuid"))
                expert.uuid = jsonObject.getString("expertUserUuid");

            if (jsonObject.has("navid_net_number"))
                expert.setNavidNetNumber(
                        jsonObject.getString("navid_net_number")
                );

            if (jsonObject.has("features"))
                expert.setFeatures(
                        FeatureModel.fromJson(
                                jsonObject.getString("features")
                        )
                );

            // TeleFun is set from a plain substring test on the metadata text.
            if (jsonObject.has("metaData"))
                expert.setTeleFun(
                        jsonObject.getString("metaData")
                                .contains("TELEFUN")
                );

            // Only the exact string "1" counts as busy. Any other value clears the flag.
            if (jsonObject.has("isBusy"))
                expert.setInBusy(
                        jsonObject.getString("isBusy")
                                .equals("1")
                );

            if (jsonObject.has("inWork"))
                expert.setInWork(
                        jsonObject.getString("inWork")
                                .equals("1")
                );


            // Must run after features are parsed. It stays 0 when no "percall_price" feature
            // exists.
            expert.setPricePerCall(
                    m_getPricePerCallByFeatures(expert.getFeatures())
            );
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return expert;
    }


    /**
     * Uses the first feature whose title key is "percall_price". A non-numeric value throws
     * NumberFormatException to the caller.
     */
    private static int m_getPricePerCallByFeatures(ArrayList<FeatureModel> featuresJson) {
        int price = 0;

        for (FeatureModel json : featuresJson) {
            String id = json.getTitleKey();
            if (id.equals("percall_price")) {
                price = Integer.parseInt(json.getValue());
                break;
            }
        }// for


        return price;
    }

    /**
     * Splits the comma list and drops empty parts, so "en,,fa" gives [en, fa]. A missing key is
     * printed and yields an empty list.
     */
    private static ArrayList<String> m_getLanguagesOfExpert(JSONObject jsonObject) {
        ArrayList<String> rt = new ArrayList<>();
        try {

            String[] strings = jsonObject.getString("languages").split(",");

            for (String language :
                    strings) {
                if (!language.equals(""))
                    rt.add(language);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return rt;

    }

    public void setWorkingTimes(String calender) {
        this.calender = calender;
    }

    public String getWorkingTimes() {
        return this.calender;
    }

    /**
     * Parses the current calendar, joins the entries with ";" without a trailing one, and stores
     * the result back into calender, so calling it rewrites the raw string. The flag is not read.
     */
    public String getWorkingTimes(boolean isFixByBroken) {
        ArrayList<ExpertWorkingTimeModel> list = getWorkingTimesAsList();
        String rt = "";
        for (ExpertWorkingTimeModel model : list)
            rt += model.toString() + ";";

        if (rt.length() > 1)
            rt = rt.substring(0, rt.length() - 1);

        this.calender = rt;

        return calender;
    }

    /**
     * Parses the raw calendar string again on every call, so edits through setWorkingTimes are
     * seen at once.
     */
    public ArrayList<ExpertWorkingTimeModel> getWorkingTimesAsList() {
        String rawWorkingTimes = getWorkingTimes();
        return ExpertWorkingTimeModel.fromRawWorkingDays(rawWorkingTimes);
    }

    public void setCountRates(int countRates) {
        this.countRates = countRates;
    }

    public boolean hasProduct() {
        return this.hasProduct;
    }

    public void setHasProduct(boolean hasProduct) {
        this.hasProduct = hasProduct;
    }

    public String getRegisterDate() {
        return this.registerDate;
    }

    public void setRegisterDate(String registerDate) {
        this.registerDate = registerDate;
    }

    public String hasChatPermission() {
        return hasChatPermission;
    }

    public void setHasChatPermission(String hasPermission) {
        hasChatPermission = hasPermission;
    }

    public int getCountRates() {
        return countRates;
    }

    public void setSumRates(int sumRates) {
        this.sumRates = sumRates;
    }

    public int getSumRates() {
        return sumRates;
    }

    /**
     * Each part is trimmed and the joined result is trimmed again, so name "Ali " with an empty
     * family gives "Ali" with no trailing space.
     */
    public String getFullName() {
        return (getName().trim() + " " + getFamily().trim()).trim();
    }

    public boolean isTeleFun() {
        return this.isTeleFun;
    }

    public void setTeleFun(boolean teleFun) {
        this.isTeleFun = teleFun;
    }

    public void setPricePerCall(int pricePerCall) {
        this.pricePerCall = pricePerCall;
    }

    public int getPricePerCall() {
        return pricePerCall;
    }

    public int getPrice() {
        return price;
    }

    public int getOldPrice() {
        return this.oldPrice;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    public boolean isBlocked() {
        return this.blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }


    public void setPrice(int price){
        this.price = price;
    }
}
