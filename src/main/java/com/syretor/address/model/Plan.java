package com.syretor.address.model;

/**
 * Market plan row (plans table, Plan of /get_plans). planFeature is a text holding the ids of the
 * plan's features; price is kept as the server sent it.
 */
public class Plan {

    private int id;
    private String planFeature;
    private int shopCategoryId;
    private String type;
    private String price;
    private String createdAt;
    private String state;

    public void setId(int id) {
        this.id = id;
    }

    public void setPlanFeature(String planFeature) {
        this.planFeature = planFeature;
    }

    public void setShopCategoryId(int shopCategoryId) {
        this.shopCategoryId = shopCategoryId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setState(String state) {
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getPlanFeature() {
        return planFeature;
    }

    public int getShopCategoryId() {
        return shopCategoryId;
    }

    public String getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getState() {
        return state;
    }

    /** Whether the feature's id is one of the ids in planFeature (ids, not digits of longer ids). */
    public boolean hasFeature(int featureId) {
        for (String token : planFeature.split("\\D+")) {
            if (token.equals("" + featureId)) {
                return true;
            }
        }
        return false;
    }
}
