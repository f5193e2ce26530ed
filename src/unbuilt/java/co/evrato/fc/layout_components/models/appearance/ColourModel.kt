package co.evrato.fc.layout_components.models.appearance

import android.graphics.Color

import com.google.gson.annotations.SerializedName

class ColourModel(
	@SerializedName("key_name") var key : String,
	@SerializedName("colour") var _colour : String
) {
	val color : Int
		get() = getColourByString(_colour)

	// Hex strings go to Color.parseColor; otherwise the comma-separated values
	// inside the parentheses are read as r, g, b and an optional 0..1 alpha
	private fun getColourByString(str: String): Int {
		return if ((str.startsWith("#"))) {
			Color.parseColor(str)
		}
		else {
			// Takes the text between the first '(' and ')', e.g. "rgba(255, 0, 0, 0.5)" gives
			// alpha 127 with red 255. It throws if either parenthesis is missing or a part is not
			// a number.
			var result = str.substring(str.indexOf('(') + 1, str.indexOf(')'))
			var colors = result.split(Regex(","))

			if (colors.size == 4) {
				Color.argb((colors[3].trim().toFloat() * 255).toInt(), colors[0].trimInt(), colors[1].trimInt(), colors[2].trimInt())
			} else {
				Color.rgb(colors[0].trimInt(), colors[1].trimInt(), colors[2].trimInt())
			}
		}
	}

}
