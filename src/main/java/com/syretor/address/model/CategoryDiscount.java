package com.syretor.address.model;

/**
 * Discount of an offer for one product category: the category id and the discount percent as
 * typed ("0" or "" means none).
 */
public class CategoryDiscount {

    private int id;
    private String discount;

    public void setId(int id) {
        this.id = id;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public int getId() {
        return id;
    }

    public String getDiscount() {
        return discount;
    }
}
