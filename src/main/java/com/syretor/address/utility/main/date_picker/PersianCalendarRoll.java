package com.syretor.address.utility.main.date_picker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A Shamsi (Persian) date: year, month (1-12) and day, tied to its Gregorian day in the device's
 * time zone. Conversions go through the Julian day number with PersianCalendarUtils.
 */
public class PersianCalendarRoll {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    /**
     * Julian day number of 1970-01-01.
     */
    private static final long EPOCH_JULIAN_DAY = 2440588L;

    private int persianYear;
    private int persianMonth;
    private int persianDay;

    /**
     * Holds today's Shamsi date.
     */
    public PersianCalendarRoll() {
        setTimeInMillis(System.currentTimeMillis());
    }

    /**
     * month is 1-12 (1 = Farvardin).
     */
    public void setPersianDate(int year, int month, int day) {
        persianYear = year;
        persianMonth = month;
        persianDay = day;
    }

    /**
     * Holds the Shamsi date of the day, in the device's time zone, that contains the given moment.
     */
    public void setTimeInMillis(long millis) {
        Calendar local = Calendar.getInstance();
        local.setTimeInMillis(millis);
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.clear();
        utc.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH));
        long julianDay = utc.getTimeInMillis() / DAY_MILLIS + EPOCH_JULIAN_DAY;

        // Packed as (year << 16) | (zero-based month << 8) | day.
        long persian = PersianCalendarUtils.julianToPersian(julianDay);
        persianYear = (int) (persian >> 16);
        persianMonth = (int) ((persian >> 8) & 0xFF) + 1;
        persianDay = (int) (persian & 0xFF);
    }

    /**
     * Start of this Shamsi day in the device's time zone.
     */
    public Date getTime() {
        long julianDay = PersianCalendarUtils.persianToJulian(persianYear, persianMonth - 1, persianDay);
        Calendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis((julianDay - EPOCH_JULIAN_DAY) * DAY_MILLIS);
        Calendar local = Calendar.getInstance();
        local.clear();
        local.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return local.getTime();
    }

    public int getPersianYear() {
        return persianYear;
    }

    public int getPersianMonth() {
        return persianMonth;
    }

    public int getPersianDay() {
        return persianDay;
    }

    /**
     * Year, month and day with ASCII digits, e.g. "1395/01/12".
     */
    public String getPersianShortDate() {
        return String.format(Locale.US, "%d/%02d/%02d", persianYear, persianMonth, persianDay);
    }
}
