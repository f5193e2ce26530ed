/*
 * Describes a text style with a plain size value, plus font and colour reference strings that
 * getFont and getColour resolve through ThemeGlobalHelper on each call.
 */
package co.evrato.fc.layout_components.models.appearance

import co.evrato.fc.layout_components.tools.ThemeGlobalHelper

import com.google.gson.annotations.SerializedName

class TypographyModel(
	@SerializedName("key_name") var key : String,
	@SerializedName("font_reference") var _font : String,
	var size : Int,
	@SerializedName("colour_reference") var _colour : String
) {
	fun getFont() : FontModel?{
		return ThemeGlobalHelper.getFontByReference(_font)
	}

	fun getColour() : ColourModel? {
		return ThemeGlobalHelper.getColourByReference(_colour)
	}
}
