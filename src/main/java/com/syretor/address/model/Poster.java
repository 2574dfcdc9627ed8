/*
 * Plain holder of one poster row: each setter stores its value as given and the matching getter
 * returns it, with no checks or conversion between them.
 */
package com.syretor.address.model;

/**
 * Home poster row (posters table, /get_poster): a picture that links to a shop or to a url.
 */
public class Poster {

    /**
     * Numeric ids read 0 until their setter runs, so a poster whose shop was never set reports
     * shop 0.
     */
    private int id;
    private int userId;
    private int shopId;
    private int cityId;
    /**
     * Text fields read null until set; nothing here checks whether photo or url is filled.
     */
    private String photo;
    private String url;
    /**
     * Times are kept as the text given and are not parsed here.
     */
    private String createdAt;
    private String updatedAt;
    private String state;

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

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setState(String state) {
        this.state = state;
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

    public String getPhoto() {
        return photo;
    }

    public String getUrl() {
        return url;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getState() {
        return state;
    }
}
