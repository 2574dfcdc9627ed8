/*
 * Checks CalendarConvertor's conversion from epoch milliseconds to Persian dates and the
 * PersianDatePicker wheels under the Tehran time zone. setUp installs that zone and tearDown
 * restores the old default, so other tests keep their zone. millis builds local times with
 * Calendar, so every expected value follows the same default zone the code under test reads. The
 * picker test turns its year, month and day wheels through NumberPicker's private setter, so the
 * change listener fires as it does for a user.
 */
package com.syretor.address.utility.main;

import static org.junit.Assert.assertEquals;

import android.widget.NumberPicker;

import com.syretor.address.utility.main.date_picker.PersianCalendarRoll;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Expected days by arithmetic: 2016-03-20 is Julian day 2457468 (2000-01-01 = 2451545, plus 5844
 * days to 2016-01-01, plus 79), and so is 1395/01/01 by persianToJulian. 1395 is leap
 * ((1395 + 38) * 682 mod 2816 = 154 < 682) so it has 366 days and ends on 2017-03-20 (1395/12/30);
 * 1396 is not (836 >= 682): 365 days, 2018-03-20 is 1396/12/29. Month 7 starts 186 days after
 * 1395/01/01: 2016-09-22. Month 2 day 31 is day 62 of the year: 2016-05-20.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarConvertorTest {

    /**
     * The JVM default zone saved before each test and put back after it.
     */
    private TimeZone defaultZone;

    @Before
    public void setUp() {
        defaultZone = TimeZone.getDefault();
        // Local day boundaries in this zone decide which Persian day a time falls on.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tehran"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(defaultZone);
    }

    /**
     * Takes a 1-based month and turns it into Calendar's 0-based month; clear() zeroes seconds and
     * milliseconds so the values are exact.
     */
    private static long millis(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    private static String shamsi(int year, int month, int day) {
        // Uses noon so the tested day is far from either midnight; the millis are passed as a
        // decimal string.
        return CalendarConvertor.getShamsiDate(false, "" + millis(year, month, day, 12, 0));
    }

    @Test
    public void shamsiDatesAcrossMonthAndYearEnds() {
        // The cases cover a year's first and last days, month 2 day 31, the move from month 6 day
        // 31 to month 7, and the 30th and 29th last days of the leap year 1395 and the common year
        // 1396.
        assertEquals("1395/01/01", shamsi(2016, 3, 20));
        assertEquals("1394/12/29", shamsi(2016, 3, 19));
        assertEquals("1395/02/31", shamsi(2016, 5, 20));
        assertEquals("1395/06/31", shamsi(2016, 9, 21));
        assertEquals("1395/07/01", shamsi(2016, 9, 22));
        assertEquals("1395/12/30", shamsi(2017, 3, 20));
        assertEquals("1396/01/01", shamsi(2017, 3, 21));
        assertEquals("1396/12/29", shamsi(2018, 3, 20));
        assertEquals("1397/01/01", shamsi(2018, 3, 21));
    }

    @Test
    public void dayFollowsLocalTimeAndTimeIsShownOnRequest() {
        // Five minutes either side of local midnight fall on different Persian days, and true
        // appends HH:mm.
        assertEquals("1395/01/01 00:05", CalendarConvertor.getShamsiDate(true, "" + millis(2016, 3, 20, 0, 5)));
        assertEquals("1394/12/29 23:55", CalendarConvertor.getShamsiDate(true, "" + millis(2016, 3, 19, 23, 55)));
        // An empty input string gives an empty result.
        assertEquals("", CalendarConvertor.getShamsiDate(false, ""));
    }

    @Test
    public void counterDateReopensTheChosenDay() {
        long chosen = millis(2016, 5, 20, 0, 0);
        // getCounterDate turns the decimal string back into a Date with the same millis.
        Date date = CalendarConvertor.getCounterDate("" + chosen);
        assertEquals(chosen, date.getTime());

        PersianCalendarRoll persianDate = new PersianCalendarRoll();
        persianDate.setPersianDate(date.getYear(), date.getMonth(), date.getDate());
        assertEquals("1395/02/31", persianDate.getPersianShortDate());
        // Setting the picker's calendar from that Date reproduces both the Persian day and the
        // exact instant.
        assertEquals(chosen, persianDate.getTime().getTime());
    }

    /**
     * Turns a wheel as a user does: NumberPicker reports the change to its listener.
     */
    private static void turn(PersianDatePicker picker, int index, int value) throws Exception {
        // Calls the private method by reflection because setValue does not tell the listener.
        Method setValueInternal = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        setValueInternal.setAccessible(true);
        setValueInternal.invoke(picker.getChildAt(index), value, true);
    }

    @Test
    public void pickerKeepsDaysWithinTheMonth() throws Exception {
        PersianDatePicker picker = new PersianDatePicker(RuntimeEnvironment.getApplication(), null);
        PersianCalendarRoll persianDate = new PersianCalendarRoll();
        // Starts on day 30 of month 11, so moving to month 12 tests whether day 30 is kept.
        persianDate.setPersianDate(1395, 11, 30);
        picker.setDisplayPersianDate(persianDate);

        // Wheel 1 is the month: 1395 is leap, so day 30 of month 12 exists and stays.
        turn(picker, 1, 12);
        assertEquals("1395/12/30", picker.getDisplayPersianDate().getPersianShortDate());
        assertEquals(millis(2017, 3, 20, 0, 0), picker.getDisplayDate().getTime());

        // Wheel 0 is the year: month 12 of 1396 has 29 days, so day 30 is clamped to 29.
        turn(picker, 0, 1396);
        assertEquals("1396/12/29", picker.getDisplayPersianDate().getPersianShortDate());
        turn(picker, 1, 1);
        // Wheel 2 is the day; month 1 has 31 days, so 31 is allowed.
        turn(picker, 2, 31);
        assertEquals("1396/01/31", picker.getDisplayPersianDate().getPersianShortDate());
        // Month 7 has 30 days, so day 31 is clamped to 30.
        turn(picker, 1, 7);
        assertEquals("1396/07/30", picker.getDisplayPersianDate().getPersianShortDate());
    }
}
