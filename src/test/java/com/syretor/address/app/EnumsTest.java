/*
 * Checks that Common's lookups turn the server's words into enum constants, and that any word they
 * do not match, even one that differs only in letter case, gets the fallback each lookup defines:
 * ALL, VACATION, NONE, NO or SAT. StateMode is checked the other way, from constant to word, and
 * getWeekDay is checked against the string resources.
 */
package com.syretor.address.app;

import static org.junit.Assert.assertEquals;

import com.syretor.address.R;
import com.syretor.address.app.Enums.NotificationMode;
import com.syretor.address.app.Enums.OfferMode;
import com.syretor.address.app.Enums.SpecialStatus;
import com.syretor.address.app.Enums.WeekEng;
import com.syretor.address.app.Enums.WorkingHourMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server's words (server-contract.md) read through Common's lookups, each with the fallback
 * the lookup defines for a word it does not know.
 */
@RunWith(RobolectricTestRunner.class)
public class EnumsTest {

    @Test
    public void notificationTypesAreReadByTheirWordAndUnknownOnesCountAsAll() {
        // The server word and the constant name differ here (ProfileUpdate gives WALL_UPDATE), so
        // each expectation follows the word, not the constant's name.
        assertEquals(NotificationMode.WALL_UPDATE, Common.getNotificationMode("ProfileUpdate"));
        assertEquals(NotificationMode.NON_OWNERS, Common.getNotificationMode("NonOwners"));
        assertEquals(NotificationMode.OFF_UPDATE, Common.getNotificationMode("OffUpdate"));
        assertEquals(NotificationMode.BUSINESS_AD, Common.getNotificationMode("BussinessAd"));
        assertEquals(NotificationMode.PRICE_LIST_UPDATE, Common.getNotificationMode("PriceListUpdate"));
        // These are the letters of ProfileUpdate in lower case, yet ALL comes back, so matching is
        // case-sensitive.
        assertEquals(NotificationMode.ALL, Common.getNotificationMode("profileupdate"));
    }

    @Test
    public void workingHourTypesAreReadByTheirWordAndUnknownOnesCountAsHoliday() {
        assertEquals(WorkingHourMode.ONE_PART, Common.getWorkingHourMode("OnePart"));
        assertEquals(WorkingHourMode.TWO_PART, Common.getWorkingHourMode("TwoPart"));
        // A word that starts with a digit still maps, here to FULL_TIME.
        assertEquals(WorkingHourMode.FULL_TIME, Common.getWorkingHourMode("24Hour"));
        assertEquals(WorkingHourMode.VACATION, Common.getWorkingHourMode("Holiday"));
        // A constant's own name is not a server word, so it also falls back to VACATION.
        assertEquals(WorkingHourMode.VACATION, Common.getWorkingHourMode("FULL_TIME"));
    }

    @Test
    public void offerTypesAreReadByTheirWordAndUnknownOnesCountAsNone() {
        assertEquals(OfferMode.ALL, Common.getOfferMode("All"));
        assertEquals(OfferMode.CATEGORY, Common.getOfferMode("Category"));
        assertEquals(OfferMode.NONE, Common.getOfferMode("None"));
        // Lower-case all does not match All and returns the fallback NONE.
        assertEquals(OfferMode.NONE, Common.getOfferMode("all"));
    }

    @Test
    public void specialStatusIsReadByItsWordAndUnknownOnesCountAsNo() {
        assertEquals(SpecialStatus.YES, Common.getSpecialStatus("Yes"));
        assertEquals(SpecialStatus.EXPIRED, Common.getSpecialStatus("Expired"));
        assertEquals(SpecialStatus.NO, Common.getSpecialStatus("No"));
        // As with offers, yes in lower case is unknown and reads as NO.
        assertEquals(SpecialStatus.NO, Common.getSpecialStatus("yes"));
    }

    @Test
    public void statesAreComparedWithTheServersExactWords() {
        // Screens keep or drop rows by state.equals(getValue()), so case counts.
        assertEquals("Active", Enums.StateMode.ACTIVE.getValue());
        assertEquals("Inactive", Enums.StateMode.INACTIVE.getValue());
    }

    @Test
    public void daysAreReadByTheirEnglishNameAndShownUnderTheSameDaysLabel() {
        assertEquals(WeekEng.SUN, Common.getWeekEng("Sunday"));
        assertEquals(WeekEng.THR, Common.getWeekEng("Thursday"));
        assertEquals(WeekEng.FRI, Common.getWeekEng("Friday"));
        // Only full English names match, so the short form Thu falls back to SAT rather than THR.
        assertEquals(WeekEng.SAT, Common.getWeekEng("Thu"));

        // Each English day is shown with its own label: the two lists in getWeekDay stay aligned.
        assertEquals(G.resources.getString(R.string.week_sat), Common.getWeekDay(Common.getWeekEng("Saturday")));
        // Each expected label is read through G.resources, so the text follows the same resources
        // the app shows.
        assertEquals(G.resources.getString(R.string.week_wed), Common.getWeekDay(Common.getWeekEng("Wednesday")));
        assertEquals(G.resources.getString(R.string.week_fri), Common.getWeekDay(Common.getWeekEng("Friday")));
    }
}
