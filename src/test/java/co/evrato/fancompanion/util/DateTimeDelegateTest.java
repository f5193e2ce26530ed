/*
 * Checks DateTimeDelegate's day-level comparisons against the live clock, so every expected date
 * comes from currentDate or getCalendarWithSubtractDate and never from a fixed date. adult
 * rebuilds the age-gate rule from the delegate's own methods, and the first test probes it on both
 * sides of the boundary.
 */
package co.evrato.fancompanion.util;

import org.junit.Test;

import java.util.Calendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class DateTimeDelegateTest {

    private final DateTimeDelegate dates = new DateTimeDelegate();

    /** The age gate's rule (HomeActivity.handleAgeGateDate): born on or before today 18 years ago. */
    private boolean adult(int year, int month, int day) {
        // getCalendarWithSubtractDate(-18) gives today's date 18 years back, as the YEAR assertion
        // in the test confirms.
        Calendar minAdultDate = dates.getCalendarWithSubtractDate(-18);
        // Months are Calendar's 0-based values, the same as the Calendar.DECEMBER and
        // Calendar.JANUARY constants used below.
        Calendar dob = dates.getCalendarWithCustomDate(year, month, day);
        return dates.isFirstDateBeforeWithoutTime(dob, minAdultDate) || dates.isDatesEqualWithoutTime(dob, minAdultDate);
    }

    @Test
    public void adultFromTheEighteenthBirthdayOnByDayNotTime() {
        Calendar min = dates.getCalendarWithSubtractDate(-18);
        int year = min.get(Calendar.YEAR);
        assertTrue(year == dates.currentDate().get(Calendar.YEAR) - 18);
        assertTrue(adult(year, min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH)));
        // Cloned so that min keeps the boundary; one day past the boundary must no longer count as
        // adult.
        Calendar dayAfter = (Calendar) min.clone();
        dayAfter.add(Calendar.DATE, 1);
        assertFalse(adult(dayAfter.get(Calendar.YEAR), dayAfter.get(Calendar.MONTH), dayAfter.get(Calendar.DAY_OF_MONTH)));
        // the year decides before the day
        assertTrue(adult(year - 1, Calendar.DECEMBER, 31));
        assertFalse(adult(year + 1, Calendar.JANUARY, 1));
    }

    @Test
    public void pickedTodayOrLaterCountsAsNotBefore() {
        Calendar today = dates.currentDate();
        // tomorrow and yesterday are each taken from their own currentDate call, and the test
        // relies on each call giving its own Calendar, so that add leaves today unchanged.
        Calendar tomorrow = dates.currentDate();
        tomorrow.add(Calendar.DATE, 1);
        Calendar yesterday = dates.currentDate();
        yesterday.add(Calendar.DATE, -1);
        // pickedToday carries only year, month and day, while today also has the current time; the
        // comparison must still report them equal.
        Calendar pickedToday = dates.getCalendarWithCustomDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertTrue(dates.isDatesEqualWithoutTime(pickedToday, today));
        assertTrue(dates.isFirstDateAfterOrEqualWithoutTime(tomorrow, today));
        assertFalse(dates.isFirstDateAfterOrEqualWithoutTime(yesterday, today));
    }
}
