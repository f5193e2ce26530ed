package co.evrato.fc.layout_components.enums

/**
 * Nine pivot positions: every pairing of left, center or right with top, center or bottom.
 */
enum class PivotPoint {
    LEFT_TOP, LEFT_CENTER, LEFT_BOTTOM, CENTER_TOP, CENTER, CENTER_BOTTOM, RIGHT_TOP, RIGHT_CENTER, RIGHT_BOTTOM
}
