/*
 * Maps raw Instagram media type strings to enum values by an exact, case-sensitive match.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

enum class InstagramMediaType private constructor(internal var type: String) {
    CAROUSEL("CAROUSEL_ALBUM"), IMAGE("IMAGE"), VIDEO("VIDEO");

    companion object {

        /**
         * An unknown string returns null rather than throwing.
         */
        fun getType(type: String): InstagramMediaType? {
            for (mediaType in InstagramMediaType.values()) {
                if (mediaType.type.contentEquals(type)) {
                    return mediaType
                }
            }
            return null
        }
    }
}
