/*
 * Holds one card's padding, card type, stacked contents and element data as read by Gson. Its
 * appearance is not stored; it is looked up from the raw reference through ThemeGlobalHelper on
 * every read.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.enums.CardType
import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper
import com.google.gson.annotations.SerializedName

class CardModel (var padding: Int, var type: CardType, var contents: ArrayList<StackModel> = ArrayList(), var elementData: ElementDataModel, @SerializedName("appearance_reference") var _appearanceReference: String?) {
    val appearance: AppearanceModel? get() = ThemeGlobalHelper.getAppearanceByReference(_appearanceReference)
}
