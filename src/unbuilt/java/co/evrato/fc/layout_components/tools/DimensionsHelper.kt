/*
 * Converts a count of density-independent pixels to physical pixels for the display and rounds the
 * result; for example, 10 at density 2.0 gives 20.
 */
package co.evrato.fc.layout_components.tools

import android.content.res.Resources
import android.util.TypedValue

import kotlin.math.roundToInt

object DimensionsHelper {
    fun toDP(resources: Resources, value: Int): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            value.toFloat(),
            resources.displayMetrics
        ).roundToInt()
    }
}
