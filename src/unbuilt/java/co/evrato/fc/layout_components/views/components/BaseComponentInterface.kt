/*
 * A contract that lets a component be refreshed with new element data after it is created.
 */
package co.evrato.fc.layout_components.views.components

import co.evrato.fc.layout_components.models.ElementDataModel

interface BaseComponentInterface {

    fun setElementData(elementDataModel: ElementDataModel)
}
