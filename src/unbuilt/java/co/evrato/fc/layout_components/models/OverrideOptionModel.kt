/*
 * Holds one override keyed by card type as read by Gson. The card type label becomes a CardType,
 * and the typography reference is resolved through ThemeGlobalHelper on every read. The text
 * alignment stays a raw string.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.enums.CardType
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper
import com.google.gson.annotations.SerializedName

class OverrideOptionModel(@SerializedName("card_type") var _cardType: String, @SerializedName("typography_reference") var _typographyReference: String, @SerializedName("text_alignment_setting") var textAlignment: String) {
    val cardType: CardType get() = CardType.byLabel(_cardType)
    val typography: TypographyModel? get() = ThemeGlobalHelper.getTypographyByReference(_typographyReference)
}
