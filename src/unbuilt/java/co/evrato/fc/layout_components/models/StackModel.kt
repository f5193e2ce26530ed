/*
 * Holds a Gson-parsed stack layout with padding, spacing, header and background component lists,
 * and content rows. Appearance and overlay gradient are stored as reference strings. They are
 * resolved through ThemeGlobalHelper on every read and are never cached here.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.models.appearance.AppearanceModel
import co.evrato.fc.layout_components.tools.ThemeGlobalHelper

import com.google.gson.annotations.SerializedName

class StackModel(
	@SerializedName("key_name") var reference : String,
	var padding : Int,
	var spacing : Int,
	@SerializedName("header") private var _header : ArrayList<ComponentModel>?,
	@SerializedName("contents") private var _contents : ArrayList<RowModel>?,
	@SerializedName("background_contents") private var _background : ArrayList<ComponentModel>?,
	@SerializedName("appearance_reference") private var _appearanceReference : String,
	@SerializedName("background_contents_overlay_gradient_reference") private var _overlayGradientReference : String
) {

	val appearance : AppearanceModel?
		get() {
			return ThemeGlobalHelper.getAppearanceByReference(_appearanceReference)
		}

	val overlayGradient : GradientModel?
		get() {
			return ThemeGlobalHelper.getGradientByReference(_overlayGradientReference)
		}

	fun getHeader() : ArrayList<ComponentModel> {
		// A null list and an empty list both yield a fresh empty list, so callers never get null.
		// A non-empty list is returned itself, so edits to it change this model; the same rule
		// holds for contents and background.
		return if(_header == null || _header!!.isEmpty()) ArrayList() else _header!!
	}

	fun getContents() : ArrayList<RowModel> {
		return if(_contents == null || _contents!!.isEmpty()) ArrayList() else _contents!!
	}

	fun getBackground() : ArrayList<ComponentModel> {
		return if(_background == null || _background!!.isEmpty())  ArrayList() else _background!!
	}
}
