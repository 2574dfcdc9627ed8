/*
 * Fixed countdown snapshot: every field is set once in the constructor and only read afterwards.
 */
package com.syretor.address.model;

/**
 * Remaining time of a countdown split into fields (seconds, minutes, hours, days, months).
 */
public class TimeCounter {

    private int seconds;
    private int minutes;
    private int hours;
    private int days;
    private int months;

    /**
     * Values are stored as given, not normalised: new TimeCounter(75, 0, 0, 0, 0) keeps 75
     * seconds, not one minute fifteen.
     */
    public TimeCounter(int seconds, int minutes, int hours, int days, int months) {
        this.seconds = seconds;
        this.minutes = minutes;
        this.hours = hours;
        this.days = days;
        this.months = months;
    }

    public int getSeconds() {
        return seconds;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getHours() {
        return hours;
    }

    public int getDays() {
        return days;
    }
}
