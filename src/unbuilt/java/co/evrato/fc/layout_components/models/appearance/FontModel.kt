/*
 * Builds a Typeface for a theme font. The assets helper is tried first with the name and the https
 * source. If that gives nothing, a font file at filepath is loaded, if filepath is set.
 */
package co.evrato.fc.layout_components.models.appearance

import android.content.Context
import android.graphics.Typeface

import co.evrato.fc.layout_components.tools.DownloadHelper

import com.google.gson.annotations.SerializedName

import java.io.File

class FontModel(
	@SerializedName("key_name") var key : String,
	@SerializedName("font_name") var name : String,
	@SerializedName("font_binary") var _src : String
) {

	var filepath : String? = null

	fun getTypeface(context : Context) : Typeface? {

		DownloadHelper.loadTypefaceFromAssets(context, name, getSrc())?.let {
			return it
		} ?: run {
			if (filepath.isNullOrEmpty()) return null
			File(filepath!!).let { file ->
				if (!file.exists() || !file.isFile) return null

				return try {
					Typeface.createFromFile(file)
				} catch (e : Exception) {
					// A file that fails to load as a font is deleted, so later calls return null
					// at the exists check.
					if (file.exists()) file.delete()
					null
				}
			}
		}
	}

	fun getSrc() : String {
		return "https:${_src}"
	}

}
