/*
 * Gson model of one Instagram media item, keeping media_type as a raw string that getType maps to
 * InstagramMediaType on each call, with gallery children nested under a data list.
 */
package co.evrato.fancompanion.model

import co.evrato.fancompanion.ui.navigation.latest.grid.InstagramMediaType
import com.google.gson.annotations.SerializedName

class InstagramDataModel(
    @SerializedName("media_type")
    private val type: String,
    @SerializedName("media_url")
    val url: String,
    val caption: String,
    private val children: InstagramDataSubModel
) {

    @JvmName("getSubItems")
    fun getSubItems(): ArrayList<InstagramGalleryItem> {
        // Hands back the nested list itself, not a copy, so changes made by a caller show up in
        // this model.
        return children.data
    }

    fun getType(): InstagramMediaType? {
        // The result is nullable, so callers must handle a null type.
        return InstagramMediaType.getType(type)
    }

    /**
     * Matches a JSON object whose data array holds the child media entries.
     */
    class InstagramDataSubModel(val data: ArrayList<InstagramGalleryItem>)

    class InstagramGalleryItem(
        @SerializedName("media_type")
        private val type: String,
        @SerializedName("media_url")
        val url: String
    ) {

        /**
         * Same mapping as the outer getType, applied to a single child entry.
         */
        fun getType(): InstagramMediaType? {
            return InstagramMediaType.getType(type)
        }
    }
}
