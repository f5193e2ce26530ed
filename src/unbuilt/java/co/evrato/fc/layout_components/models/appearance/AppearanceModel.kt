/*
 * Describes a themed look parsed by Gson. Corner radius, capsule flag, shadow offsets and border
 * size are plain values. Background colour, border colour and background gradient are reference
 * strings resolved through ThemeGlobalHelper on each getter call.
 */
package co.evrato.fc.layout_components.models.appearance

import co.evrato.fc.layout_components.models.GradientModel
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper

import com.google.gson.annotations.SerializedName

class AppearanceModel(
	@SerializedName("key_name") var key : String,
	@SerializedName("corner_radius") var cornerRadius : Int,
	var capsuled : Boolean,
	@SerializedName("background_colour_reference") var _backgroundColour : String,
	@SerializedName("background_image") var _backgroundImage : String?,
	@SerializedName("shadow_vertical_offset") var shadowVerticalOffset : Int,
	@SerializedName("shadow_horizontal_offset") var shadowHorizontalOffset : Int,
	@SerializedName("border_colour_reference") var _borderColour : String,
	@SerializedName("border_size") var borderSize : Int,
	@SerializedName("background_gradient_reference") var _backgroundGradientReference : String?
) {
	fun getBackgroundColour() : ColourModel? {
		return ThemeGlobalHelper.getColourByReference(_backgroundColour)
	}

	fun getBorderColour() : ColourModel?{
		return ThemeGlobalHelper.getColourByReference(_borderColour)
	}

	fun getBackgroundGradient() : GradientModel? {
		// The reference may be null and is passed to the helper unchanged.
		return ThemeGlobalHelper.getGradientByReference(_backgroundGradientReference)
	}

	fun getBackgroundImage() : String? {
		// Null and an empty string both mean no image, so callers need only a null check.
		return if(_backgroundImage.isNullOrEmpty()) null else _backgroundImage
	}
}
