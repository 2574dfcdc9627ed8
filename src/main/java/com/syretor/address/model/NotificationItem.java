/*
 * Holds one notification record as plain mutable fields, each written and read through its own
 * setter and getter, with no validation and no derived values. The fields fall into three groups:
 * the notification itself, an attached offer (the off-prefixed fields) and the sending shop with
 * its follow state. Nothing ties the groups together, so a caller fills whichever ones its source
 * provides and the rest keep Java defaults: null for objects and 0 for ints.
 */
package com.syretor.address.model;

import com.syretor.address.app.Enums;

public class NotificationItem {

    private int id;
    private int notificationId;
    private int userId;
    /**
     * Stored as an int rather than a boolean, like seen below, so callers compare numbers instead
     * of testing a flag.
     */
    private int notificationEnabled;
    private int seen;
    private String title;
    private String description;
    private String photo;
    private String createdAt;
    /**
     * Left null until setType is called, so readers of getType must allow for a missing mode.
     */
    private Enums.NotificationMode type;
    private String offTitle;
    private String offDescription;
    /**
     * The discount is a bare int; no range or unit is enforced here.
     */
    private int offDiscount;
    private String offPhoto;
    /**
     * Offer dates and the creation time stay as raw strings and are never parsed, so their format
     * is whatever the setter was given.
     */
    private String offStartDate;
    private String offEndDate;
    /**
     * Kept as a String here, while the offer model in this package stores its time interval as a
     * long.
     */
    private String offTimeInterval;
    private String offType;
    private String shopLogo;
    private String shopTitle;
    private int shopCategoryId;
    private int senderId;
    private int shopId;
    /**
     * Unlike the other flags this one is a real boolean; its getter is named isFollowed while the
     * setter is setIsFollowed.
     */
    private boolean isFollowed;


    public void setIsFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public int getShopId() {
        return shopId;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }

    public int getSenderId() {
        return senderId;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public void setShopCategoryId(int shopCategoryId) {
        this.shopCategoryId = shopCategoryId;
    }

    public int getShopCategoryId() {
        return shopCategoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNotificationEnabled(int notificationEnabled) {
        this.notificationEnabled = notificationEnabled;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public void setType(Enums.NotificationMode type) {
        this.type = type;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getNotificationEnabled() {
        return notificationEnabled;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public int getSeen() {
        return seen;
    }

    public int getUserId() {
        return userId;
    }

    public Enums.NotificationMode getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getDescription() {
        return description;
    }

    public String getPhoto() {
        return photo;
    }

    public void setOffDescription(String offDescription) {
        this.offDescription = offDescription;
    }

    public void setOffDiscount(int offDiscount) {
        this.offDiscount = offDiscount;
    }

    public void setOffEndDate(String offEndDate) {
        this.offEndDate = offEndDate;
    }

    public void setOffPhoto(String offPhoto) {
        this.offPhoto = offPhoto;
    }

    public void setOffStartDate(String offStartDate) {
        this.offStartDate = offStartDate;
    }

    public void setOffTitle(String offTitle) {
        this.offTitle = offTitle;
    }

    public void setOffType(String offType) {
        this.offType = offType;
    }

    public int getOffDiscount() {
        return offDiscount;
    }

    public String getOffDescription() {
        return offDescription;
    }

    public String getOffEndDate() {
        return offEndDate;
    }

    public String getOffPhoto() {
        return offPhoto;
    }

    public String getOffStartDate() {
        return offStartDate;
    }

    public String getOffTitle() {
        return offTitle;
    }

    public String getOffType() {
        return offType;
    }

    public void setOffTimeInterval(String offTimeInterval) {
        this.offTimeInterval = offTimeInterval;
    }

    public String getOffTimeInterval() {
        return offTimeInterval;
    }
}
