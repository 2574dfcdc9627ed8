package com.syretor.address.utility.main;

import com.syretor.address.utility.main.date_picker.PersianCalendarRoll;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Shamsi (Persian) dates of epoch-millisecond strings, as the screens show them. Days are those of
 * the device's time zone.
 */
public class CalendarConvertor {

    /**
     * Shamsi date: year (e.g. 1395), month 1-12 (1 = Farvardin) and day of the month.
     */
    public static class SolarCalendar {
        public int year;
        public int month;
        public int date;
    }

    /**
     * "1395/01/12" for the given epoch milliseconds, followed by " HH:mm" when withTime is true.
     * Empty or null text (a missing created_at) gives "".
     */
    public static String getShamsiDate(boolean withTime, String milliSeconds) {
        if (milliSeconds == null || milliSeconds.length() == 0) {
            return "";
        }
        long millis = Long.parseLong(milliSeconds);
        PersianCalendarRoll persianCalendar = new PersianCalendarRoll();
        persianCalendar.setTimeInMillis(millis);
        String result = persianCalendar.getPersianShortDate();
        if (withTime) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            result += String.format(Locale.US, " %02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        return result;
    }

    public static SolarCalendar getCurrentShamsiDate() {
        return toSolarCalendar(System.currentTimeMillis());
    }

    /**
     * The moment of the given epoch milliseconds as a Date whose getYear, getMonth and getDate give
     * its Shamsi year, month and day in SolarCalendar's terms, so that they can be handed to
     * PersianCalendarRoll.setPersianDate as they are. getTime is the moment itself.
     */
    public static Date getCounterDate(String milliSeconds) {
        return new SolarDate(Long.parseLong(milliSeconds));
    }

    /**
     * System.currentTimeMillis() as decimal text.
     */
    public static String getCurrentMilliseconds() {
        return "" + System.currentTimeMillis();
    }

    private static SolarCalendar toSolarCalendar(long millis) {
        PersianCalendarRoll persianCalendar = new PersianCalendarRoll();
        persianCalendar.setTimeInMillis(millis);
        SolarCalendar solarCalendar = new SolarCalendar();
        solarCalendar.year = persianCalendar.getPersianYear();
        solarCalendar.month = persianCalendar.getPersianMonth();
        solarCalendar.date = persianCalendar.getPersianDay();
        return solarCalendar;
    }

    /**
     * Date whose deprecated field getters read the Shamsi date: a Date made from Shamsi fields
     * would roll over, e.g. day 31 of month 2.
     */
    private static class SolarDate extends Date {

        private final SolarCalendar solarCalendar;

        SolarDate(long millis) {
            super(millis);
            solarCalendar = toSolarCalendar(millis);
        }

        @Override
        public int getYear() {
            return solarCalendar.year;
        }

        @Override
        public int getMonth() {
            return solarCalendar.month;
        }

        @Override
        public int getDate() {
            return solarCalendar.date;
        }
    }
}
