/*
 * Holds one expert's profile, pricing, status, call and rating statistics as plain mutable fields.
 * Each field is read and written through its own getter and setter pair, with no checks,
 * conversions or derived values. Nothing in the class computes one field from another, so whatever
 * fills it must set related counts, sums and averages itself and keep them consistent. Fields
 * never set keep Java defaults: 0 for ints and longs, 0.0f for floats, and null for the strings
 * and the OfferModel.
 */
package com.talmetec.teleyare.classes.expert;

import com.talmetec.teleyare.models.user.OfferModel;

public class ExpertModel {
    /**
     * Stored as a long, while expertUserID below is an int. The two are separate fields and
     * neither setter touches the other, so an id above 2147483647 fits here but not in
     * expertUserID.
     */
    private long userID;
    /**
     * Kept apart from expertUserUuid further down; setUuid and setExpertUserUuid each write only
     * their own field.
     */
    private String uuid;
    private int expertNum;
    private int categoryID;
    /**
     * This price, old_price, oldPrice and maxPrice are ints, so only whole amounts fit. The class
     * never applies discount_percent: with expert_price 1000 and discount_percent 20, no getter
     * returns 800 unless a caller stores that value itself.
     */
    private int expert_price;
    /**
     * is_vip, have_discount, isBusy, inWork, immediatelyOffWork and firstActivated are stored as
     * ints, not booleans. Their setters accept any int, so code that tests them must decide for
     * itself which values count as set.
     */
    private int is_vip;
    /**
     * Plain int with no bound check; a value such as 150 or -5 is stored exactly as given.
     */
    private int discount_percent;
    private int have_discount;
    /**
     * old_price and oldPrice further down are two independent fields with their own accessors.
     * setOld_price(500) leaves getOldPrice() at its previous value, so readers must use the same
     * one the writer used.
     */
    private int old_price;
    private String name;
    private String family;
    private String email;
    private String mobile;
    private String phone;
    private String nationalCode;
    private String idNo;
    private String postalCode;
    private String address;
    /**
     * departmentID and alt_department_ids are Strings; the class does not split, parse or validate
     * them, so any list format lives only in the code that fills and reads them.
     */
    private String departmentID;
    private String navid_net_number;
    private String card_file_id;
    private String profileImageID;
    /**
     * uploadedFilesIDs, languages, google_device_ids and profileImageIDLinks are likewise single
     * Strings; whatever separator they carry is not interpreted here.
     */
    private String uploadedFilesIDs;
    private String shortBio;
    private String bio;
    private String experiences;
    private String languages;
    private String subject;
    private String calender;
    private String experimentalPeriod;
    private int gender;
    /**
     * Kept as a String rather than a date type, so setting it performs no parsing or format check;
     * the same holds for calender.
     */
    private String birthDate;
    private String google_device_ids;
    private String register_client;
    private int expertUserID;
    /**
     * sumRates and ratesSum are two distinct fields, as are ratesCount and countRates, and
     * commentsCount and countComments; writing one member of a pair never changes the other.
     */
    private int sumRates;
    private int ratesCount;
    private int ratesSum;
    /**
     * Stored, not derived: after setRatesSum(9) and setRatesCount(2) this still returns whatever
     * was last passed to setRatesAverage, not 4.5. Nothing is divided in this class, so a
     * ratesCount of 0 causes no error here.
     */
    private float ratesAverage;
    private int commentsCount;
    private int faveCount;
    private int successCallsLongCount;
    private int successCallsShortCount;
    private int answeredCalls;
    private int noAnswerCalls;
    /**
     * Also stored rather than computed from answeredCalls and noAnswerCalls. With 3 answered and 1
     * unanswered, the field holds only what setReplyRate was given, not 0.75.
     */
    private float replyRate;
    private int isBusy;
    private int inWork;
    private int spcPoints;
    private int randomPoint;
    private int weight;
    private int tenDayWeight;
    private int minCallCount;
    private int expertsCount;
    private int countCalls;
    private int countComments;
    private int countRates;
    private String expertUserUuid;
    private float timeSpent;
    private String alt_department_ids;
    private String profileImageIDLinks;
    private int status;
    private int subStatus;
    private int commisionRate;
    private int immediatelyOffWork;
    private int firstActivated;
    private String conditionsAgree;
    private int maxPrice;
    private OfferModel offerBox;
    private int oldPrice;
    /**
     * A String kept beside the int status and subStatus. Setting status does not update it, so a
     * caller that changes one must set the other to keep them matching.
     */
    private String status_title;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public int getExpertNum() {
        return expertNum;
    }

    public void setExpertNum(int expertNum) {
        this.expertNum = expertNum;
    }

    public String getNationalCode() {
        return nationalCode;
    }

    public void setNationalCode(String nationalCode) {
        this.nationalCode = nationalCode;
    }

    public String getIdNo() {
        return idNo;
    }

    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getShortBio() {
        return shortBio;
    }

    public void setShortBio(String shortBio) {
        this.shortBio = shortBio;
    }

    public String getLanguages() {
        return languages;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public String getCalender() {
        return calender;
    }

    public void setCalender(String calender) {
        this.calender = calender;
    }

    public String getDepartmentID() {
        return departmentID;
    }

    public void setDepartmentID(String departmentID) {
        this.departmentID = departmentID;
    }

    public String getAlt_department_ids() {
        return alt_department_ids;
    }

    public void setAlt_department_ids(String alt_department_ids) {
        this.alt_department_ids = alt_department_ids;
    }

    public String getProfileImageID() {
        return profileImageID;
    }

    public void setProfileImageID(String profileImageID) {
        this.profileImageID = profileImageID;
    }

    public String getUploadedFilesIDs() {
        return uploadedFilesIDs;
    }

    public void setUploadedFilesIDs(String uploadedFilesIDs) {
        this.uploadedFilesIDs = uploadedFilesIDs;
    }

    public String getExperimentalPeriod() {
        return experimentalPeriod;
    }

    public void setExperimentalPeriod(String experimentalPeriod) {
        this.experimentalPeriod = experimentalPeriod;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(int subStatus) {
        this.subStatus = subStatus;
    }

    public int getCommisionRate() {
        return commisionRate;
    }

    public void setCommisionRate(int commisionRate) {
        this.commisionRate = commisionRate;
    }

    public int getImmediatelyOffWork() {
        return immediatelyOffWork;
    }

    public void setImmediatelyOffWork(int immediatelyOffWork) {
        this.immediatelyOffWork = immediatelyOffWork;
    }

    public int getFirstActivated() {
        return firstActivated;
    }

    public void setFirstActivated(int firstActivated) {
        this.firstActivated = firstActivated;
    }

    public String getConditionsAgree() {
        return conditionsAgree;
    }

    public void setConditionsAgree(String conditionsAgree) {
        this.conditionsAgree = conditionsAgree;
    }

    public int getMaxPrice() {
        return maxPrice;
    }

    public void setMaxPrice(int maxPrice) {
        this.maxPrice = maxPrice;
    }

    public String getExperiences() {
        return experiences;
    }

    public void setExperiences(String experiences) {
        this.experiences = experiences;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getNavid_net_number() {
        return navid_net_number;
    }

    public void setNavid_net_number(String navid_net_number) {
        this.navid_net_number = navid_net_number;
    }

    public String getCard_file_id() {
        return card_file_id;
    }

    public void setCard_file_id(String card_file_id) {
        this.card_file_id = card_file_id;
    }

    public int getOld_price() {
        return old_price;
    }

    public void setOld_price(int old_price) {
        this.old_price = old_price;
    }

    public int getDiscount_percent() {
        return discount_percent;
    }

    public void setDiscount_percent(int discount_percent) {
        this.discount_percent = discount_percent;
    }

    public int getIs_vip() {
        return is_vip;
    }

    public void setIs_vip(int is_vip) {
        this.is_vip = is_vip;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGoogle_device_ids() {
        return google_device_ids;
    }

    public void setGoogle_device_ids(String google_device_ids) {
        this.google_device_ids = google_device_ids;
    }

    public String getRegister_client() {
        return register_client;
    }

    public void setRegister_client(String register_client) {
        this.register_client = register_client;
    }

    public int getExpertUserID() {
        return expertUserID;
    }

    public void setExpertUserID(int expertUserID) {
        this.expertUserID = expertUserID;
    }

    /**
     * Reads ratesSum only; a value written through setSumRates comes back from getSumRates, not
     * from here.
     */
    public int getRatesSum() {
        return ratesSum;
    }

    public void setRatesSum(int ratesSum) {
        this.ratesSum = ratesSum;
    }

    public int getRatesCount() {
        return ratesCount;
    }

    public void setRatesCount(int ratesCount) {
        this.ratesCount = ratesCount;
    }

    public float getRatesAverage() {
        return ratesAverage;
    }

    public void setRatesAverage(float ratesAverage) {
        this.ratesAverage = ratesAverage;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getFaveCount() {
        return faveCount;
    }

    public void setFaveCount(int faveCount) {
        this.faveCount = faveCount;
    }

    public int getSuccessCallsLongCount() {
        return successCallsLongCount;
    }

    public void setSuccessCallsLongCount(int successCallsLongCount) {
        this.successCallsLongCount = successCallsLongCount;
    }

    public int getSuccessCallsShortCount() {
        return successCallsShortCount;
    }

    public void setSuccessCallsShortCount(int successCallsShortCount) {
        this.successCallsShortCount = successCallsShortCount;
    }

    public int getAnsweredCalls() {
        return answeredCalls;
    }

    public void setAnsweredCalls(int answeredCalls) {
        this.answeredCalls = answeredCalls;
    }

    public int getNoAnswerCalls() {
        return noAnswerCalls;
    }

    public void setNoAnswerCalls(int noAnswerCalls) {
        this.noAnswerCalls = noAnswerCalls;
    }

    public float getReplyRate() {
        return replyRate;
    }

    public void setReplyRate(float replyRate) {
        this.replyRate = replyRate;
    }

    public int getIsBusy() {
        return isBusy;
    }

    public void setIsBusy(int isBusy) {
        this.isBusy = isBusy;
    }

    public int getInWork() {
        return inWork;
    }

    public void setInWork(int inWork) {
        this.inWork = inWork;
    }

    public int getHave_discount() {
        return have_discount;
    }

    public void setHave_discount(int have_discount) {
        this.have_discount = have_discount;
    }

    public int getSpcPoints() {
        return spcPoints;
    }

    public void setSpcPoints(int spcPoints) {
        this.spcPoints = spcPoints;
    }

    public int getRandomPoint() {
        return randomPoint;
    }

    public void setRandomPoint(int randomPoint) {
        this.randomPoint = randomPoint;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getTenDayWeight() {
        return tenDayWeight;
    }

    public void setTenDayWeight(int tenDayWeight) {
        this.tenDayWeight = tenDayWeight;
    }

    public int getMinCallCount() {
        return minCallCount;
    }

    public void setMinCallCount(int minCallCount) {
        this.minCallCount = minCallCount;
    }

    public int getExpert_price() {
        return expert_price;
    }

    public void setExpert_price(int expert_price) {
        this.expert_price = expert_price;
    }

    public int getExpertsCount() {
        return expertsCount;
    }

    public void setExpertsCount(int expertsCount) {
        this.expertsCount = expertsCount;
    }

    public float getTimeSpent() {
        return timeSpent;
    }

    public void setTimeSpent(float timeSpent) {
        this.timeSpent = timeSpent;
    }

    public String getExpertUserUuid() {
        return expertUserUuid;
    }

    public void setExpertUserUuid(String expertUserUuid) {
        this.expertUserUuid = expertUserUuid;
    }

    public int getSumRates() {
        return sumRates;
    }

    public void setSumRates(int sumRates) {
        this.sumRates = sumRates;
    }

    public int getCountCalls() {
        return countCalls;
    }

    public void setCountCalls(int countCalls) {
        this.countCalls = countCalls;
    }

    public int getCountComments() {
        return countComments;
    }

    public void setCountComments(int countComments) {
        this.countComments = countComments;
    }

    public int getCountRates() {
        return countRates;
    }

    public void setCountRates(int countRates) {
        this.countRates = countRates;
    }

    public int getCategoryID() {
        return categoryID;
    }

    public void setCategoryID(int categoryID) {
        this.categoryID = categoryID;
    }

    public String getProfileImageIDLinks() {
        return profileImageIDLinks;
    }

    public void setProfileImageIDLinks(String profileImageIDLinks) {
        this.profileImageIDLinks = profileImageIDLinks;
    }

    /**
     * Returns 0 if only setOld_price was ever called, since the two old price fields are stored
     * separately.
     */
    public int getOldPrice() {
        return oldPrice;
    }

    public void setOldPrice(int oldPrice) {
        this.oldPrice = oldPrice;
    }

    public OfferModel getOfferBox() {
        return offerBox;
    }

    /**
     * Stores the OfferModel reference itself, and getOfferBox returns that same object, so later
     * changes made through either reference are seen by both.
     */
    public void setOfferBox(OfferModel offerBox) {
        this.offerBox = offerBox;
    }

    public String getStatus_title() {
        return status_title;
    }

    public void setStatus_title(String status_title) {
        this.status_title = status_title;
    }
}
