/*
 * Builds a sized image URL by joining the base URL, the width and the source.
 */
package com.landetix.itvandroidsdk.utilities

object Assets {

    fun getAssetFullPath(
        assetsUrl: String,
        source: String, width: Int = SIZE_MEDIUM
    ): String {
        // No separator is added, so assetsUrl needs a trailing slash: ("base/", "a.jpg") gives
        // "base/800xAUTO/a.jpg".
        return "${assetsUrl}${width}xAUTO/${source}"
    }

    const val SIZE_SMALL = 400

    const val SIZE_MEDIUM = 800

    const val SIZE_BIG = 1_200
}
