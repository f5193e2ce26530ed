package co.evrato.fc.layout_components.enums

import android.view.Gravity

/**
 * Maps label strings to Android Gravity flag combinations for the nine positions of a box. LEFT
 * and RIGHT carry the same gravity as LEADING and TRAILING.
 */
enum class Alignment(val gravity: Int, val label: String) {
    TOP_LEADING(Gravity.START or Gravity.TOP, "top-leading"),
    TOP(Gravity.TOP or Gravity.CENTER_HORIZONTAL, "top"),
    TOP_TRAILING(Gravity.END or Gravity.TOP, "top-trailing"),
    LEADING(Gravity.START or Gravity.CENTER_VERTICAL, "leading"),
    CENTER(Gravity.CENTER, "center"),
    TRAILING(Gravity.END or Gravity.CENTER_VERTICAL, "trailing"),
    BOTTOM_LEADING(Gravity.START or Gravity.BOTTOM, "bottom-leading"),
    BOTTOM(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, "bottom"),
    BOTTOM_TRAILING(Gravity.END or Gravity.BOTTOM, "bottom-trailing"),
    LEFT(Gravity.START or Gravity.CENTER_VERTICAL, "left"),
    RIGHT(Gravity.END or Gravity.CENTER_VERTICAL, "right");

    companion object {
        /**
         * The match on label is exact and case-sensitive, with CENTER as the fallback, so "Top" or
         * an unknown label gives CENTER.
         */
        fun byLabel(label: String) = values()
            .filter { label.contentEquals(it.label) }
            .getOrElse(0) { CENTER }
    }
}
