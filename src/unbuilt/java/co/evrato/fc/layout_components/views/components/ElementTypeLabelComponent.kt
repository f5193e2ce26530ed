/*
 * A text label that starts with the given text and, on each setElementData call, replaces it with
 * the text ThemeGlobalHelper returns for the element's type.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper

class ElementTypeLabelComponent(
    context: Context,
    labelText: String,
    typography: TypographyModel?,
    appearance: AppearanceModel?
) :
    BaseTextLabelComponent(context, typography, appearance), BaseComponentInterface {

    init {
        // All styling comes from the base class; only the text is set here.
        text = labelText
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        text = ThemeGlobalHelper.getLabelTextByType(elementDataModel.type)
    }
}
