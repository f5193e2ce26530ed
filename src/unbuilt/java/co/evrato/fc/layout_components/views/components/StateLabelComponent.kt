/*
 * A themed text label reading "CLOSED" that starts hidden and shows only while the element data
 * reports it closed.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.view.View

import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel

class StateLabelComponent : BaseTextLabelComponent, BaseComponentInterface {
    constructor(context: Context,
                typography: TypographyModel?,
                appearance: AppearanceModel?) : super(context, typography, appearance) {

        text = "CLOSED"
        visibility = View.GONE
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        // GONE rather than INVISIBLE, so an open element reserves no space for the label.
        visibility = if(elementDataModel.getClosed()) View.VISIBLE else View.GONE
    }
}
