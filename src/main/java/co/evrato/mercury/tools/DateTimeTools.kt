package co.evrato.mercury.tools

import android.text.format.DateUtils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

object DateTimeTools {

    /**
     * Locale.UK keeps month names in English on every device; only the promo tile format follows
     * the device locale.
     */
    private val dateFormat = SimpleDateFormat("dd MMM", Locale.UK)
    private val dateFormatXfDr = SimpleDateFormat("dd. MMM", Locale.UK)
    private val promoTileDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
    private val debugDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK)
    private val eventDateFormat = SimpleDateFormat("d MMMM", Locale.UK)
    private val performanceDateFormat = SimpleDateFormat("EEEE, d MMMM yyyy", Locale.UK)

    /**
     * Returns a time in the format dd hh:mm.
     */
    fun convertSecondsToDHM(seconds: Long): String {
        // Example: 90061 s gives d=1, h=1, m=1, so "01 01:01"; seconds are dropped.
        val d: Int = (TimeUnit.SECONDS.toDays(seconds)).toInt()
        val h: Long = TimeUnit.SECONDS.toHours(seconds) - (d * 24)
        val m: Long = TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds) * 60)
        return String.format("%02d %02d:%02d", d, h, m)
    }

    /**
     * Returns a time in the format hh mm:ss.
     */
    fun convertSecondsToHMS(seconds: Long): String {
        // Example: 3725 s gives "01 02:05"; hours do not wrap at 24: 90061 s gives "25 01:01".
        val h: Long = TimeUnit.SECONDS.toHours(seconds)
        val m: Long = TimeUnit.SECONDS.toMinutes(seconds)
        val s: Long = TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds) * 60)
        return String.format("%02d %02d:%02d", h, m - (h * 60), s)
    }

    /**
     * Returns a time in the format hh:mm:ss.
     */
    fun convertSecondsToHMmSs(seconds: Long): String {
        val s = seconds % 60
        val m = seconds / 60 % 60
        // Hours do not wrap at 24: 90061 s gives "25:01:01".
        val h = seconds / (60 * 60)
        return String.format("%02d:%02d:%02d", h, m, s)
    }

    /**
     * Custom date format if no custom one provided.
     */
    fun getFormattedDate(timestampSeconds: Long): String {
        // Timestamps are in seconds and are scaled to milliseconds for Date; the output uses the
        // format's default time zone.
        return dateFormat.format(Date(timestampSeconds * 1000))
    }

    /**
     * Custom date format if no custom one provided.
     */
    fun getFormattedDateXF_DR(timestampSeconds: Long): String {
        return dateFormatXfDr.format(Date(timestampSeconds * 1000))
    }

    /**
     * Custom date format if custom one is provided.
     */
    fun getFormattedDate(timestampSeconds: Long, formatString: String?): String {
        // A null or invalid pattern makes the SimpleDateFormat constructor throw.
        val customDateFormat = SimpleDateFormat(formatString, Locale.UK)
        return customDateFormat.format(Date(timestampSeconds * 1000))
    }

    /**
     * Formats the timestamp with the given date format.
     */
    fun getFormattedDate(dateFormat: SimpleDateFormat, timestampSeconds: Long): String {
        return dateFormat.format(Date(timestampSeconds * 1000))
    }

    /**
     * Returns the current date in the promo tile format.
     */
    fun getPromoTileDate(): String {
        return promoTileDateFormat.format(Date())
    }

    fun getDebugFormattedDate(timestampSeconds: Long): String {
        return debugDateFormat.format(Date(timestampSeconds * 1000))
    }

    fun getEventFormattedDate(timestampSeconds: Long): String {
        return eventDateFormat.format(Date(timestampSeconds * 1000))
    }

    fun getPerformanceFormattedDate(timestampSeconds: Long): String {
        return performanceDateFormat.format(Date(timestampSeconds * 1000))
    }

    /**
     * Check the given date if it is today or after.
     * Use DateUtils.isToday from the framework to verify
     * @param dateMilliseconds supplied in milliseconds
     */
    fun isTodayOrAfter(dateMilliseconds: Long) =
        DateUtils.isToday(dateMilliseconds) || dateMilliseconds > System.currentTimeMillis()
}
