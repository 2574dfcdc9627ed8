/*
 * Plain city record holding an id, a title, the id of its province and a shop count. Neither
 * constructor sets the shop count, so it stays 0 until setShopCount is called.
 */
package com.syretor.address.model;

public class City {

    private int id;
    private int provinceId;
    private String title;

    /**
     * Kept apart from the constructor fields and filled only through setShopCount.
     */
    private int shopCount;

    public City() {
    }

    public City(int id, String title, int provinceId) {
        this.id = id;
        this.title = title;
        this.provinceId = provinceId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getProvinceId() {
        return provinceId;
    }

    public void setShopCount(int shopCount) {
        this.shopCount = shopCount;
    }

    public int getShopCount() {
        return shopCount;
    }
}
