/*
 * Calendar helpers for the age gate: it builds the current date, a given date or a date shifted by
 * years, formats a date by locale, and compares two dates by year and then by day of the year,
 * ignoring time of day.
 */
package co.evrato.fancompanion.util

import java.text.DateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Date maths for the age gate. Comparisons look at the calendar day only (year, month, day).
 */
class DateTimeDelegate {

    fun currentDate(): Calendar = Calendar.getInstance()

    fun formatDateByLocale(date: Date, locale: Locale): String =
        DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(date)

    /**
     * The month is zero-based, as the date picker hands it on.
     */
    fun getCalendarWithCustomDate(year: Int, month: Int, day: Int): Calendar {
        val calendar = Calendar.getInstance()
        // clear zeroes every field, including the time of day, so the result is midnight of that
        // day with no leftover clock time.
        calendar.clear()
        calendar.set(year, month, day)
        return calendar
    }

    /**
     * Today moved by the given number of years: callers pass a negative count (-18 gives the
     * latest adult birth date).
     */
    fun getCalendarWithSubtractDate(years: Int): Calendar {
        val calendar = currentDate()
        // Calendar.add keeps the day of month and clamps it when the target month is shorter.
        calendar.add(Calendar.YEAR, years)
        return calendar
    }

    fun isDatesEqualWithoutTime(first: Calendar, second: Calendar): Boolean =
        compareWithoutTime(first, second) == 0

    fun isFirstDateAfterOrEqualWithoutTime(first: Calendar, second: Calendar): Boolean =
        compareWithoutTime(first, second) >= 0

    fun isFirstDateBeforeWithoutTime(first: Calendar, second: Calendar): Boolean =
        compareWithoutTime(first, second) < 0

    private fun compareWithoutTime(first: Calendar, second: Calendar): Int {
        // Year first, then day of the year: in the same year, day 40 against day 41 gives a
        // negative result, so the first date is before. Each field is read in its calendar's own
        // time zone.
        val byYear = first.get(Calendar.YEAR).compareTo(second.get(Calendar.YEAR))
        if (byYear != 0) return byYear
        return first.get(Calendar.DAY_OF_YEAR).compareTo(second.get(Calendar.DAY_OF_YEAR))
    }
}
