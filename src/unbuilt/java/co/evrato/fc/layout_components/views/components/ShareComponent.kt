/*
 * A text view component whose only setup is a 100-pixel minimum width and height, so it takes up
 * space even with no text.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel

class ShareComponent(context: Context, typography: TypographyModel?) : AppCompatTextView(context), BaseComponentInterface {
    init {
        minHeight = 100
        minWidth = 100
    }

    override fun setElementData(elementDataModel: ElementDataModel) {

    }
}
