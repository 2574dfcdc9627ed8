/*
 * Plain holder of one product: setters store values as given and getters return them unchanged,
 * with nothing parsed or checked.
 */
package com.syretor.address.model;

/**
 * Product of a shop. price and discount are kept as text; isNew marks a product added on this
 * device that the server does not hold yet.
 */
public class Product {

    private int id;
    private int productCategoryId;
    private String title;
    /**
     * Price and discount stay text, so an empty or non-numeric value passes through here and must
     * be handled where it is turned into a number.
     */
    private String price;
    private String photo;
    private String state;
    private String discount;
    /**
     * Reads false unless setIsNew(true) is called, so a product built without that call counts as
     * held by the server.
     */
    private boolean isNew;

    public void setId(int id) {
        this.id = id;
    }

    public void setProductCategoryId(int productCategoryId) {
        this.productCategoryId = productCategoryId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public int getId() {
        return id;
    }

    public int getProductCategoryId() {
        return productCategoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPhoto() {
        return photo;
    }

    public String getState() {
        return state;
    }

    public String getDiscount() {
        return discount;
    }

    public boolean isNew() {
        return isNew;
    }
}
