/*
 * Shows DialogWorkingHours in a fresh activity for each case, with a list of DayItem rows and a
 * full-time setting. It clicks radio buttons or the full-time check box and submits. The submit
 * callback stores the full-time day string and the returned list in fields. The first test shows
 * the returned days carry the edits while the caller's items keep their modes. The second test
 * shows the full-time marker comes back as a day's value or an empty string.
 */
package com.syretor.address.dialog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;

import com.syretor.address.R;
import com.syretor.address.app.Enums.WeekEng;
import com.syretor.address.app.Enums.WorkingHourMode;
import com.syretor.address.model.DayItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class DialogWorkingHoursTest {

    /**
     * The last full-time value given to onSubmit, where an empty string means full time is off.
     */
    private String fullDay;
    private ArrayList<DayItem> handedBack;

    @Test
    public void submitHandsBackTheEditedDaysAndLeavesTheCallersOnes() {
        ArrayList<DayItem> days = new ArrayList<>();
        days.add(day(WeekEng.SAT, WorkingHourMode.TWO_PART));
        days.add(day(WeekEng.SUN, WorkingHourMode.ONE_PART));
        // Hours and minutes are set on the first day only, to check that they come back unchanged.
        days.get(0).setFp1h(8);
        days.get(0).setTp2m(30);

        View root = show(days, "", false);
        ViewGroup rows = (ViewGroup) root.findViewById(R.id.layoutWorkingHoursDays);
        // Row 1 is the second day, switched from ONE_PART to vacation.
        rows.getChildAt(1).findViewById(R.id.rbWorkingDayVacation).performClick();
        root.findViewById(R.id.btnWorkingHoursSubmit).performClick();

        assertEquals("", fullDay);
        assertEquals(2, handedBack.size());
        assertEquals(WorkingHourMode.TWO_PART, handedBack.get(0).getMode());
        assertEquals(8, handedBack.get(0).getFp1h());
        assertEquals(30, handedBack.get(0).getTp2m());
        assertEquals(WorkingHourMode.VACATION, handedBack.get(1).getMode());
        // The caller's own item is still ONE_PART, so the edit reached only the list handed back.
        assertEquals(WorkingHourMode.ONE_PART, days.get(1).getMode());
    }

    @Test
    public void fullTimeIsHandedBackAsTheMarkedDayOrEmpty() {
        ArrayList<DayItem> days = new ArrayList<>();
        days.add(day(WeekEng.SAT, WorkingHourMode.TWO_PART));
        // MON is already FULL_TIME, yet the first show passes no marker. SAT comes back because it
        // is first in the list, not because of its mode.
        days.add(day(WeekEng.MON, WorkingHourMode.FULL_TIME));

        // Turned on: the first day marks the week.
        View root = show(days, "", false);
        root.findViewById(R.id.chkWorkingHoursFullTime).performClick();
        root.findViewById(R.id.btnWorkingHoursSubmit).performClick();
        assertEquals(WeekEng.SAT.getValue(), fullDay);

        // Kept: the caller's day stays the marker.
        root = show(days, WeekEng.MON.getValue(), true);
        root.findViewById(R.id.btnWorkingHoursSubmit).performClick();
        assertEquals(WeekEng.MON.getValue(), fullDay);

        // Turned off.
        root = show(days, WeekEng.MON.getValue(), true);
        root.findViewById(R.id.chkWorkingHoursFullTime).performClick();
        root.findViewById(R.id.btnWorkingHoursSubmit).performClick();
        assertEquals("", fullDay);
    }

    /**
     * Each call builds a new activity and dialog, so nothing carries over between shows. The same
     * days list is passed every time.
     */
    private View show(ArrayList<DayItem> days, String fullTimeDay, boolean isFullTime) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogWorkingHours dialog = new DialogWorkingHours();
        dialog.setDays(days);
        // The tests pair an empty marker with false and a day value with true.
        dialog.setFullTimeDay(fullTimeDay, isFullTime);
        dialog.setOnSubmitClickListener(new DialogWorkingHours.OnSubmitClickListener() {
            @Override
            public void onSubmit(String fullDay, ArrayList<DayItem> days) {
                DialogWorkingHoursTest.this.fullDay = fullDay;
                handedBack = days;
            }
        });
        dialog.show(activity.getSupportFragmentManager(), "dialogWorkingHours");
        // Forces the show transaction so the returned view exists.
        activity.getSupportFragmentManager().executePendingTransactions();
        return dialog.getView();
    }

    private static DayItem day(WeekEng weekDay, WorkingHourMode mode) {
        DayItem item = new DayItem();
        item.setDay(weekDay);
        item.setMode(mode);
        item.setTimeInterval("");
        return item;
    }
}
