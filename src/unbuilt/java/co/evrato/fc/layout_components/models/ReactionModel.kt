/*
 * Holds one reaction's settings as Gson reads them from snake_case JSON keys. Typography is not
 * stored here. Each getter looks it up by reference string through ThemeGlobalHelper on every
 * call, so the result follows whatever the helper holds at that moment.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper
import com.google.gson.annotations.SerializedName

class ReactionModel(
    var name: String,
    @SerializedName("arrangement_setting")
    var _arrangement: String?,
    @SerializedName("unselected_icon")
    var unselectedIcon: String?,
    @SerializedName("selected_icon")
    var selectedIcon: String?,
    @SerializedName("default_typography_reference")
    var _unselectedTypographyReference: String,
    @SerializedName("selected_typography_reference")
    var _selectedTypographyReference: String
) {
    /**
     * The lookup is not cached, and the nullable return means a reference the helper can't resolve
     * may give null.
     */
    fun getUnselectedTypography(): TypographyModel? = ThemeGlobalHelper.getTypographyByReference(
        _unselectedTypographyReference
    )

    fun getSelectedTypography(): TypographyModel? =
        ThemeGlobalHelper.getTypographyByReference(_selectedTypographyReference)

    // No arrangement set means the icon goes on the left
    val iconLeft: Boolean
        get() = _arrangement.isNullOrEmpty() || _arrangement!!.contentEquals("icon_left")
}
