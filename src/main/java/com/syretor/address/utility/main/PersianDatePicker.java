/*
 * Lays out three pickers side by side and keeps the day picker's maximum in step with the chosen
 * year and month. The user's year and month changes reach updateDayRange through one shared
 * listener. setDisplayPersianDate sets the values in code, so it calls updateDayRange itself.
 * getDisplayPersianDate reads the three values back into a PersianCalendarRoll.
 */
package com.syretor.address.utility.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.syretor.address.utility.main.date_picker.PersianCalendarRoll;
import com.syretor.address.utility.main.date_picker.PersianCalendarUtils;

import java.util.Date;

/**
 * Shamsi date picker: a row of three NumberPickers for year, month and day. The day picker's
 * range follows the chosen month: 31 days in months 1-6, 30 in 7-11, 30 in 12 of a leap year
 * and 29 otherwise. Opens on today.
 */
public class PersianDatePicker extends LinearLayout {

    private static final int MIN_YEAR = 1300;
    private static final int MAX_YEAR = 1500;

    private NumberPicker yearPicker;
    private NumberPicker monthPicker;
    private NumberPicker dayPicker;

    public PersianDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    private void initialize(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        yearPicker = addPicker(context, MIN_YEAR, MAX_YEAR);
        monthPicker = addPicker(context, 1, 12);
        dayPicker = addPicker(context, 1, 31);

        // The day picker gets no listener, because a day change cannot alter the month's length.
        NumberPicker.OnValueChangeListener onValueChange = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDayRange();
            }
        };
        yearPicker.setOnValueChangedListener(onValueChange);
        monthPicker.setOnValueChangedListener(onValueChange);

        setDisplayPersianDate(new PersianCalendarRoll());
    }

    /**
     * Zero width with weight 1 makes the three pickers share the row's width equally.
     */
    private NumberPicker addPicker(Context context, int min, int max) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /**
     * Day numbers past the month's length are lowered to its last day.
     */
    private void updateDayRange() {
        int month = monthPicker.getValue();
        int length;
        if (month <= 6) {
            length = 31;
        } else if (month <= 11) {
            length = 30;
        } else {
            // The year is read only here, so the year picker's listener changes the range only
            // while month 12 is chosen.
            length = PersianCalendarUtils.isPersianLeapYear(yearPicker.getValue()) ? 30 : 29;
        }
        dayPicker.setMaxValue(length);
    }

    public void setDisplayPersianDate(PersianCalendarRoll persianDate) {
        yearPicker.setValue(persianDate.getPersianYear());
        monthPicker.setValue(persianDate.getPersianMonth());
        // The range is set before the day for two reasons. NumberPicker.setValue fires no change
        // listener, so nothing else would update the range. A day set first would also be checked
        // against the old maximum: going from month 12 of a common year (max 29) to day 31 of
        // month 1 would not keep the 31.
        updateDayRange();
        dayPicker.setValue(persianDate.getPersianDay());
    }

    public PersianCalendarRoll getDisplayPersianDate() {
        // The new object starts as today, but all three fields are then overwritten, so only the
        // picked date remains.
        PersianCalendarRoll persianDate = new PersianCalendarRoll();
        persianDate.setPersianDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
        return persianDate;
    }

    /**
     * Start of the chosen day in the device's time zone.
     */
    public Date getDisplayDate() {
        return getDisplayPersianDate().getTime();
    }
}
