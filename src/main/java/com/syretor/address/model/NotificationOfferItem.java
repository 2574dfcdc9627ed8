/*
 * Holds one offer shown in notifications, as package-private fields with setters and getters, so
 * classes in this package can also read or write the fields directly. The only logic is the String
 * overload of setType, which turns a raw value into an OfferMode.
 */
package com.syretor.address.model;

import com.syretor.address.app.Enums;

public class NotificationOfferItem {
    int discount;
    int id;
    String startDate;
    String endDate;
    long timeInterval;
    String title;
    /**
     * Null until one of the setType overloads runs.
     */
    Enums.OfferMode type;
    String photo;
    String description;
    String state;
    int shopId;
    int headerId;
    String shopTitle;
    String shopLogo;
    String createdAt;
    String offTitle;
    int offId;
    /**
     * Follow state is an int here, not the boolean used by the notification model.
     */
    int isFollowed;

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount(int discount) {
        this.discount = discount;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTimeInterval(long timeInterval) {
        this.timeInterval = timeInterval;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public void setType(Enums.OfferMode type) {
        this.type = type;
    }

    /**
     * Compares the text against each mode's getValue in turn: ALL, then NONE, then CATEGORY. The
     * comparison uses equals, so it is case-sensitive and a value differing only in letter case
     * falls through. Any text that matches none of the three also ends up as NONE, so this method
     * always leaves a non-null mode. A null argument throws NullPointerException at the first
     * equals call, because the method is invoked on the argument itself.
     */
    public void setType(String type) {
        if (type.equals(Enums.OfferMode.ALL.getValue())) {
            this.type = Enums.OfferMode.ALL;
        } else if (type.equals(Enums.OfferMode.NONE.getValue())) {
            this.type = Enums.OfferMode.NONE;
        } else if (type.equals(Enums.OfferMode.CATEGORY.getValue())) {
            this.type = Enums.OfferMode.CATEGORY;
        } else {
            this.type = Enums.OfferMode.NONE;
        }
    }

    public Enums.OfferMode getType() {
        return type;
    }

    public String getPhoto() {
        return photo;
    }

    public int getShopId() {
        return shopId;
    }

    public int getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public int getDiscount() {
        return discount;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getState() {
        return state;
    }

    public long getTimeInterval() {
        return timeInterval;
    }

    public String getTitle() {
        return title;
    }

    public void setOffTitle(String offTitle) {
        this.offTitle = offTitle;
    }

    public void setIsFollowed(int isFollowed) {
        this.isFollowed = isFollowed;
    }

    public void setOffId(int offId) {
        this.offId = offId;
    }

    public String getOffTitle() {
        return offTitle;
    }

    public int getIsFollowed() {
        return isFollowed;
    }

    public int getOffId() {
        return offId;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
