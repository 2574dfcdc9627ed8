/*
 * Plain holder of one top-ten row: each setter stores its value as given and the matching getter
 * returns it, with no checks or conversion.
 */
package com.syretor.address.model;

import com.syretor.address.app.Enums;

/**
 * Top-ten shop row of the home screen (top_ten table, /get_top_ten). hasOff is 1 when the shop has
 * an offer, else 0.
 */
public class TopTen {

    /**
     * The row id and shopId are separate fields; getId returns the row's own id, not the shop's.
     */
    private int id;
    private int userId;
    private int shopId;
    private int cityId;
    /**
     * Kept as an int, so any value set is returned unchanged; nothing here limits it to 0 or 1.
     */
    private int hasOff;
    private String shopTitle;
    /**
     * Coordinates are text; a caller needing numbers parses them, and an unset one reads null.
     */
    private String latitude;
    private String longitude;
    private String photo;
    private String state;
    /**
     * Text fields, including fastCall and createdAt, are returned exactly as set, with no trimming
     * or format check.
     */
    private String fastCall;
    private String createdAt;
    /**
     * Reads null until setSpecialStatus runs, so code that switches on it must allow for null.
     */
    private Enums.SpecialStatus specialStatus;

    public void setId(int id) {
        this.id = id;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setHasOff(int hasOff) {
        this.hasOff = hasOff;
    }

    public void setShopTitle(String shopTitle) {
        this.shopTitle = shopTitle;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setFastCall(String fastCall) {
        this.fastCall = fastCall;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setSpecialStatus(Enums.SpecialStatus specialStatus) {
        this.specialStatus = specialStatus;
    }

    public int getId() {
        return id;
    }

    public int getUserId() {
        return userId;
    }

    public int getShopId() {
        return shopId;
    }

    public int getCityId() {
        return cityId;
    }

    public int getHasOff() {
        return hasOff;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getPhoto() {
        return photo;
    }

    public String getState() {
        return state;
    }

    public String getFastCall() {
        return fastCall;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public Enums.SpecialStatus getSpecialStatus() {
        return specialStatus;
    }
}
