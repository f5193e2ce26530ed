/*
 * Turns one media item's raw type label into a MediaType and its URL into a usable address. Null
 * or empty becomes null, and a URL not starting with http gets https: prepended.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.enums.MediaType
import com.google.gson.annotations.SerializedName

class MediaModel(@SerializedName("media_type") var _mediaType: String, @SerializedName("url") var _url: String?) {
    val mediaType: MediaType get() = MediaType.byLabel(_mediaType)
    val url: String? get() = if(_url.isNullOrEmpty()) null else if (_url!!.startsWith("http")) _url else  "https:${_url}"
}
