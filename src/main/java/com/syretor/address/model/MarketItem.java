/*
 * Carries one market's data: identity and mode, contact numbers, address and coordinates as
 * strings, logo and cover, owner, categories and two feature lists, working-hour mode, current
 * offer, follow data and extra profile info. Apart from the two add methods that append to the
 * feature lists, every member is a plain getter or setter. The three lists start as empty
 * ArrayLists, so the getters and add methods work without a prior set. The list setters replace
 * the stored reference, and the list getters return the stored list itself, so changes made
 * through either side show on both.
 */
package com.syretor.address.model;

import com.syretor.address.app.Enums;

import java.util.ArrayList;

public class MarketItem {

    /**
     * Stays 0 until set; nothing here checks that ids are unique or positive.
     */
    private int id;
    /**
     * An int with no unit fixed here, and 0 until setDistance is called.
     */
    private int distance;
    private String title;
    private Enums.MarketMode mode;
    private String address;
    private String cityTitle;
    private String fastCall;
    private String fax;
    /**
     * Latitude and longitude are kept as strings, so any parsing into numbers is left to the
     * callers.
     */
    private String latitude;
    private String longitude;
    private String logo;
    private String cover;
    private String mobile1;
    private String mobile2;
    private String phone1;
    private String phone2;
    private String phone3;
    private String state;
    private String website;
    /**
     * userId and userName are set separately, and nothing keeps them consistent with each other.
     */
    private int userId;
    private String userName;
    private String email;
    /**
     * Starting empty means getCategories never returns null unless setCategories is given null.
     */
    private ArrayList<CategoryItem> categories = new ArrayList<CategoryItem>();
    /**
     * Normal and advanced features live in two separate lists, and each add method appends to only
     * one of them.
     */
    private ArrayList<String> normalFeatures = new ArrayList<String>();
    private ArrayList<String> advanceFeatures = new ArrayList<String>();

    /**
     * Null until setWorkingHourMode is called.
     */
    private Enums.WorkingHourMode workingHourMode;
    /**
     * Null until an offer is set, so readers have to handle its absence.
     */
    private NotificationOfferItem currentOffer;
    /**
     * An int rather than a boolean, so its meaning depends on the values the caller stores.
     */
    private int hasOff;
    private String specialStatus;
    private int cityId;
    /**
     * Stored as a free-form string with no validation.
     */
    private String planType;

    //for follow
    private int followerCount;
    /**
     * Also an int flag, which defaults to 0 until setIsFollowed is called.
     */
    private int isFollowed;

    //additional info
    private String about;
    private String instagram;
    private String telegram;
    private String file;


    public void setWorkingHourMode(Enums.WorkingHourMode workingHourMode) {
        this.workingHourMode = workingHourMode;
    }

    public void setCurrentOffer(NotificationOfferItem currentOffer) {
        this.currentOffer = currentOffer;
    }

    public NotificationOfferItem getCurrentOffer() {
        return currentOffer;
    }

    public Enums.WorkingHourMode getWorkingHourMode() {
        return workingHourMode;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getAbout() {
        return about;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    /**
     * Returns the stored int as is, 0 if it was never set.
     */
    public int getIsFollowed() {
        return isFollowed;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setFollowerCount(int followerCount) {
        this.followerCount = followerCount;
    }

    public void setInstagram(String instagram) {
        this.instagram = instagram;
    }

    public void setTelegram(String telegram) {
        this.telegram = telegram;
    }

    public String getFile() {
        return file;
    }

    public int getFollowerCount() {
        return followerCount;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getTelegram() {
        return telegram;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return cover;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(Enums.MarketMode mode) {
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public int getId() {
        return id;
    }

    public Enums.MarketMode getMode() {
        return mode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCategories(ArrayList<CategoryItem> categories) {
        // Stores the caller's list itself, so later edits by the caller show up in this item.
        this.categories = categories;
    }

    public void setCityTitle(String cityTitle) {
        this.cityTitle = cityTitle;
    }

    public void setFastCall(String fastCall) {
        this.fastCall = fastCall;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setMobile1(String mobile1) {
        this.mobile1 = mobile1;
    }

    public void setMobile2(String mobile2) {
        this.mobile2 = mobile2;
    }

    public void setPhone1(String phone1) {
        this.phone1 = phone1;
    }

    public void setPhone2(String phone2) {
        this.phone2 = phone2;
    }

    public void setPhone3(String phone3) {
        this.phone3 = phone3;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Returns the stored list itself, so adding to or removing from it changes this item.
     */
    public ArrayList<CategoryItem> getCategories() {
        return categories;
    }

    public int getUserId() {
        return userId;
    }

    public String getAddress() {
        return address;
    }

    public String getCityTitle() {
        return cityTitle;
    }

    public String getFastCall() {
        return fastCall;
    }

    public String getFax() {
        return fax;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLogo() {
        return logo;
    }

    public String getMobile1() {
        return mobile1;
    }

    public String getMobile2() {
        return mobile2;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }

    public String getPhone3() {
        return phone3;
    }

    public String getState() {
        return state;
    }

    public String getWebsite() {
        return website;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Returns 0 when no distance has been set.
     */
    public int getDistance() {
        return distance;
    }

    public void setHasOff(int hasOff) {
        this.hasOff = hasOff;
    }

    public int getHasOff() {
        return hasOff;
    }

    public void setSpecialStatus(String specialStatus) {
        this.specialStatus = specialStatus;
    }

    public String getSpecialStatus() {
        return specialStatus;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setAdvanceFeatures(ArrayList<String> advanceFeatures) {
        // Replaces the list that addAdvanceFeature appends to; passing null makes the next add
        // throw NullPointerException.
        this.advanceFeatures = advanceFeatures;
    }

    public void setNormalFeatures(ArrayList<String> normalFeatures) {
        // Later addNormalFeature calls append to the list passed in here.
        this.normalFeatures = normalFeatures;
    }

    public ArrayList<String> getAdvanceFeatures() {
        return advanceFeatures;
    }

    public ArrayList<String> getNormalFeatures() {
        return normalFeatures;
    }

    /**
     * Appends to whichever list is currently stored and allows duplicates, so adding "wifi" twice
     * keeps two entries.
     */
    public void addNormalFeature(String v) {
        normalFeatures.add(v);
    }

    /**
     * Works the same way for the advanced list, with duplicates allowed.
     */
    public void addAdvanceFeature(String v) {
        advanceFeatures.add(v);
    }

    public void setPlanType(String planType) {
        this.planType = planType;
    }

    public String getPlanType() {
        return planType;
    }
}
