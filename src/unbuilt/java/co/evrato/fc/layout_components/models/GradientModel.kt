/*
 * Describes a named gradient read by Gson: its type string, its start and end coordinates and its
 * list of colour stops.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.models.appearance.GradientColorModel
import com.google.gson.annotations.SerializedName

class GradientModel(@SerializedName("key_name") var reference: String, @SerializedName("gradient_type") var type: String, @SerializedName("start_x") var startX: Float, @SerializedName("start_y") var startY: Float, @SerializedName("end_x") var endX: Float, @SerializedName("end_y") var endY: Float, @SerializedName("colours") var colors: ArrayList<GradientColorModel>) {
    companion object {
        /**
         * Expected values of the type field; the raw string is stored unchecked, so other values
         * still deserialize.
         */
        const val LINEAR_TYPE_KEY = "linear"
        const val RADIAL_TYPE_KEY = "radial"
    }
}
