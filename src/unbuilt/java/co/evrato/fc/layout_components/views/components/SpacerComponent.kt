/*
 * A text view with no text and a minimum size of 100 by 100 that serves as blank space between
 * components, ignoring any element data.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context

import androidx.appcompat.widget.AppCompatTextView

import co.evrato.fc.layout_components.models.ElementDataModel

class SpacerComponent : AppCompatTextView, BaseComponentInterface {
    constructor(context: Context) : super(context) {
        minHeight = 100
        minWidth = 100
    }

    /**
     * Element data leaves the spacer unchanged.
     */
    override fun setElementData(elementDataModel: ElementDataModel) {

    }
}
