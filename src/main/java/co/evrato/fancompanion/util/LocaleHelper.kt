/*
 * Formats second-based timestamps as day and short month name, e.g. "05 Mar" in an English locale.
 */
package co.evrato.fancompanion.util

import co.evrato.mercury.tools.DateTimeTools
import java.text.SimpleDateFormat
import java.util.Locale

object LocaleHelper {
    private var dateFormat: SimpleDateFormat? = null
    
    @JvmStatic
    fun getFormattedDate(timestampSeconds: Long): String {
        return DateTimeTools.getFormattedDate(getDateFormat(), timestampSeconds)
    }
    
    fun createDateFormat(): SimpleDateFormat {
        return SimpleDateFormat("dd MMM", Locale.getDefault())
    }
    
    /**
     * Created once on first use and reused, so the default locale at that moment stays in effect
     * afterwards.
     */
    fun getDateFormat(): SimpleDateFormat {
        if (dateFormat != null) return dateFormat!!
        dateFormat = createDateFormat()
        return dateFormat!!
    }
}
