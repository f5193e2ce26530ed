package co.evrato.fc.layout_components.enums

/**
 * label is a var, so reassigning it changes what byLabel matches. Null or empty input returns
 * NONE.
 */
enum class MediaType(var label: String) {
    GALLERY("gallery"),
    IMAGE("image"),
    VIDEO("video"),
    NONE("");

    companion object {
        fun byLabel(label: String?) = values()
            .filter { label?.isNotEmpty() == true && label.contentEquals(it.label) }
            .getOrElse(0) { NONE }
    }
}
