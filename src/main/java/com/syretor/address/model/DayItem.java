/*
 * Holds one weekday's working-hour settings: the day, a mode, a free-form interval string, two
 * text parts and several groups of hour and minute integers. It only stores and returns values,
 * and nothing checks ranges or ties the integers to the strings, so any consistency is up to the
 * code that fills it. Every integer is 0 and every object field is null until set.
 */
package com.syretor.address.model;

import com.syretor.address.app.Enums.WeekEng;
import com.syretor.address.app.Enums.WorkingHourMode;

public class DayItem {

    private int id;
    private WeekEng day;
    /**
     * Stored as given and never derived from the numeric fields.
     */
    private String timeInterval;
    private WorkingHourMode mode;
    private String firstPart;
    private String secondPart;
    /**
     * The fp and tp groups each have a 1 and a 2 pair, and each pair splits into an h and an m
     * value with matching setters and getters.
     */
    private int fp1h;
    private int fp1m;
    private int fp2h;
    private int fp2m;

    private int tp1h;
    private int tp1m;
    private int tp2h;
    private int tp2m;


    /**
     * The o_ groups carry only a 1 pair, each with an h and an m value.
     */
    private int o_fp1h;
    private int o_fp1m;

    private int o_tp1h;
    private int o_tp1m;


    /**
     * The two text parts are set independently of each other and of the integer fields.
     */
    public void setFirstPart(String firstPart) {
        this.firstPart = firstPart;
    }

    public void setSecondPart(String secondPart) {
        this.secondPart = secondPart;
    }

    public String getFirstPart() {
        return firstPart;
    }

    public String getSecondPart() {
        return secondPart;
    }

    public void setDay(WeekEng day) {
        this.day = day;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setMode(WorkingHourMode mode) {
        this.mode = mode;
    }

    public WeekEng getDay() {
        return day;
    }

    public String getTimeInterval() {
        return timeInterval;
    }

    public WorkingHourMode getMode() {
        return mode;
    }

    public void setTimeInterval(String timeInterval) {
        this.timeInterval = timeInterval;
    }


    /**
     * No range check is made, so values such as 25 or -1 are stored unchanged.
     */
    public void setFp1h(int fp1h) {
        this.fp1h = fp1h;
    }

    public void setFp1m(int fp1m) {
        this.fp1m = fp1m;
    }

    public void setFp2h(int fp2h) {
        this.fp2h = fp2h;
    }

    public void setFp2m(int fp2m) {
        this.fp2m = fp2m;
    }

    public void setTp1h(int tp1h) {
        this.tp1h = tp1h;
    }

    public void setTp1m(int tp1m) {
        this.tp1m = tp1m;
    }

    public void setTp2h(int tp2h) {
        this.tp2h = tp2h;
    }

    public void setTp2m(int tp2m) {
        this.tp2m = tp2m;
    }


    public int getFp1h() {
        return fp1h;
    }

    public int getFp1m() {
        return fp1m;
    }

    public int getTp1h() {
        return tp1h;
    }

    public int getTp1m() {
        return tp1m;
    }

    public int getTp2h() {
        return tp2h;
    }

    public int getTp2m() {
        return tp2m;
    }

    public int getFp2h() {
        return fp2h;
    }

    public int getFp2m() {
        return fp2m;
    }

    /**
     * Same plain storage as the other groups, with no validation.
     */
    public void setO_fp1h(int o_fp1h) {
        this.o_fp1h = o_fp1h;
    }

    public void setO_fp1m(int o_fp1m) {
        this.o_fp1m = o_fp1m;
    }

    public void setO_tp1h(int o_tp1h) {
        this.o_tp1h = o_tp1h;
    }

    public void setO_tp1m(int o_tp1m) {
        this.o_tp1m = o_tp1m;
    }

    public int getO_fp1h() {
        return o_fp1h;
    }

    public int getO_fp1m() {
        return o_fp1m;
    }

    public int getO_tp1h() {
        return o_tp1h;
    }

    public int getO_tp1m() {
        return o_tp1m;
    }
}
