/*
 * Shows a date as upper-case text, formatted with the given pattern or a default one, both under
 * the UK locale. The formatter built at construction is reused by every later setElementData call.
 */
package co.evrato.fc.layout_components.views.components

import android.annotation.SuppressLint
import android.content.Context
import co.evrato.fc.layout_components.Constants
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@SuppressLint("SimpleDateFormat")
class DateLabelComponent(
    context: Context,
    dateFormat: String?,
    dateInMillis: Long,
    typography: TypographyModel?,
    appearance: AppearanceModel?
) : BaseTextLabelComponent(context, typography, appearance), BaseComponentInterface {

    private var simpleDateFormat: SimpleDateFormat

    init {
        simpleDateFormat = if (dateFormat.isNullOrEmpty()) {
            SimpleDateFormat(Constants.DEFAULT_DATE_FORMAT, Locale.UK)
        } else {
            SimpleDateFormat(dateFormat, Locale.UK)
        }

        // The timestamp is treated as seconds and multiplied by 1000 into milliseconds. For
        // example, 60 becomes 60000 ms, one minute after the epoch.
        text = simpleDateFormat.format(Date(dateInMillis * 1000))
        isAllCaps = true
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        text = simpleDateFormat.format(Date(elementDataModel.date * 1000))
    }
}
