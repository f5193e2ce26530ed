/*
 * A date picker dialog whose selectable range is limited by minDate and maxDate. Its Builder
 * gathers every constructor argument and is the only way to create it, and the limits are put on
 * the picker when the dialog is created.
 */
package co.evrato.fancompanion.ui.views

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle

class DatePickerAgeGateDialog private constructor(
        context: Context?, style: Int, listener: DatePickerDialog.OnDateSetListener?,
        year: Int, month: Int, dayOfMonth: Int, private val minDate: Long, private val maxDate: Long
): DatePickerDialog(context, style, listener, year, month, dayOfMonth)
{

    /**
     * The limits are applied here rather than in the constructor, and they are epoch milliseconds,
     * as DatePicker expects.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setCancelable(true)
        datePicker.minDate = minDate
        datePicker.maxDate = maxDate
    }

    /**
     * Every field must be passed to the constructor. The chained setters only replace those values
     * before build(): for example, month(0) opens on the first month, since months count from
     * zero.
     */
    data class Builder(
        var context: Context,
        var style: Int,
        var listener: DatePickerDialog.OnDateSetListener,
        var year: Int,
        var month: Int,
        var dayOfMonth: Int,
        var minDate: Long,
        var maxDate: Long,
    ) {

        fun context(context: Context) = apply { this.context = context }
        fun minDate(minDate: Long) = apply { this.minDate = minDate }
        fun maxDate(maxDate: Long) = apply { this.maxDate = maxDate }
        fun style(style: Int) = apply { this.style = style }
        fun listener(listener: DatePickerDialog.OnDateSetListener) = apply { this.listener = listener }
        fun year(year: Int) = apply { this.year = year }
        fun month(month: Int) = apply { this.month = month }
        fun dayOfMonth(dayOfMonth: Int) = apply { this.dayOfMonth = dayOfMonth }

        fun build() = DatePickerAgeGateDialog(
            context, style, listener, year, month, dayOfMonth, minDate, maxDate)
    }

}
