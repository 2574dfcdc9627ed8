package com.syretor.address.model;

/**
 * News, business or recruitment ad of a shop. id and headerId are public, so list screens set
 * them directly; headerId is the sticky-header group of the row.
 */
public class AdItem {

    public int id;
    public int headerId;
    private String title;
    private String description;
    private String createdAt;
    private String photo;

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getPhoto() {
        return photo;
    }
}
