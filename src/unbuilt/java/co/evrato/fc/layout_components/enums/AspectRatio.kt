package co.evrato.fc.layout_components.enums

/**
 * ratio is the label's second number over its first, so "4_5" gives 1.25. byLabel returns
 * RATIO_4_3 for null, empty or unmatched labels.
 */
enum class AspectRatio(val ratio: Float, val label: String) {
    RATIO_16_9(9f / 16f, "16_9"),
    RATIO_4_3(3f / 4f, "4_3"),
    RATIO_4_5(5f / 4f, "4_5"),
    RATIO_1_1(1f / 1f, "1_1"),
    RATIO_NONE(0f, "none");

    companion object {
        fun byLabel(label: String?): AspectRatio = values()
            .filter { label?.isNotEmpty() == true && label.contentEquals(it.label) }
            .getOrElse(0) { RATIO_4_3 }
    }
}
