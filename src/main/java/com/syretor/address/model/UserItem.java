/*
 * Plain holder of one user: setters store values as given and getters return them unchanged, with
 * no check that fields agree.
 */
package com.syretor.address.model;

/**
 * Signed-in or signing-up user, as /login and /verification return it or as the pending sign-up
 * preferences hold it.
 */
public class UserItem {

    /**
     * Ids read 0 until their setters run.
     */
    private int id;
    private int cityId;
    /**
     * The code is text, so leading zeros are kept as given.
     */
    private String verificationCode;
    private String name;
    /**
     * Text fields read null until set, so name, photo, mobile and email may each be null when only
     * some setters were called.
     */
    private String photo;
    private String mobile;
    private String email;
    /**
     * The password is kept as the text set and returned unchanged by getPassword.
     */
    private String password;
    private String state;
    /**
     * deviceId is stored as given; nothing here fills it from the device.
     */
    private String deviceId;
    /**
     * Both flags read false until set; setIsVerified and setHasMarket write them, while the
     * getters are named isVerified and hasMarket.
     */
    private boolean isVerified;
    private boolean hasMarket;

    public void setId(int id) {
        this.id = id;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsVerified(boolean isVerified) {
        this.isVerified = isVerified;
    }

    public void setHasMarket(boolean hasMarket) {
        this.hasMarket = hasMarket;
    }

    public int getId() {
        return id;
    }

    public int getCityId() {
        return cityId;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public String getName() {
        return name;
    }

    public String getPhoto() {
        return photo;
    }

    public String getMobile() {
        return mobile;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getState() {
        return state;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isVerified() {
        return isVerified;
    }

    public boolean hasMarket() {
        return hasMarket;
    }
}
