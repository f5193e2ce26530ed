/*
 * Resolves one colour reference to its Int colour through ThemeGlobalHelper, giving null if the
 * lookup returns null.
 */
package co.evrato.fc.layout_components.models.appearance

import co.evrato.fc.layout_components.tools.ThemeGlobalHelper

import com.google.gson.annotations.SerializedName

class GradientColorModel(
	@SerializedName("colour_reference") var key : String
) {
	fun getColor() : Int? {
		return ThemeGlobalHelper.getColourByReference(key)?.color
	}
}
