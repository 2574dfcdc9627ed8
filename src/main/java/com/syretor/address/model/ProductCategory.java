/*
 * Holds one product category of a shop with its products, a discount kept as text, and an Android
 * View. The model is filled and read through plain setters and getters, and nothing here computes
 * or checks values.
 */
package com.syretor.address.model;

import android.view.View;

import java.util.ArrayList;

public class ProductCategory {

    private String title;
    private String createdAt;
    private int id;
    private int shopId;
    private String state;
    /**
     * Holds a UI object inside the model, which lets a caller find the view built for this
     * category from the data.
     */
    private View categoryView;
    private ArrayList<Product> products;
    private String discount;

    public void setCategoryView(View categoryView) {
        this.categoryView = categoryView;
    }

    public View getCategoryView() {
        return categoryView;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getDiscount() {
        return discount;
    }

    /**
     * Stores the caller's list reference itself, so later changes to that list show up through
     * getProducts.
     */
    public void setProducts(ArrayList<Product> products) {
        this.products = products;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public ArrayList<Product> getProducts() {
        return products;
    }

    public int getId() {
        return id;
    }

    public int getShopId() {
        return shopId;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getState() {
        return state;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getTitle() {
        return title;
    }
}
