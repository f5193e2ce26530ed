/*
 * Text label for a guidance message: it starts visible with placeholder text, then its visibility
 * and text follow the model's guidance flag and guidance text once element data arrives.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.view.View

import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel

class GuidanceLabelComponent(
    context: Context,
    typography: TypographyModel?,
    appearance: AppearanceModel?
) : BaseTextLabelComponent(context, typography, appearance), BaseComponentInterface {

    init {
        text = "GUIDANCE"
        visibility = View.VISIBLE
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        // GONE rather than INVISIBLE, so a hidden label takes up no space in its parent.
        visibility = if (elementDataModel.getGuidance()) View.VISIBLE else View.GONE
        text = elementDataModel.getGuidanceText()
    }
}
