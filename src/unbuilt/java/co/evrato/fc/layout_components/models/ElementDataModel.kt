/*
 * Carries one feed element's title, media list, content type, date and ad banner as read by Gson,
 * plus UI state and callbacks assigned after parsing, such as reactions, guidance dialog text,
 * mute icons and click listeners. The type, media kind and banner URL are worked out from the raw
 * fields each time they are read. The class is open so other models can extend it.
 */
package co.evrato.fc.layout_components.models

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.IntegerRes
import co.evrato.fc.layout_components.R
import co.evrato.fc.layout_components.enums.AspectRatio
import co.evrato.fc.layout_components.enums.ElementType
import co.evrato.fc.layout_components.enums.MediaType
import co.evrato.fc.layout_components.tools.AutoplayCallback
import co.evrato.fc.layout_components.tools.ReactionClick
import com.google.gson.annotations.SerializedName
import com.twitter.sdk.android.core.models.Tweet
import org.json.JSONObject

open class ElementDataModel(
    var title: String,
    val media: ArrayList<MediaModel>?,
    @SerializedName("content_type") var _type: String,
    var date: Long,
    @SerializedName("ad_banner_image") var _adBannerImage: String?
) {
    val type: ElementType get() = ElementType.byLabel(_type)
    @SerializedName("reactions_set") var reactionName: String? = null
    @SerializedName("requires_guidance") var guidance: Boolean = false
    var closed: Boolean = false
    var reactionResult: JSONObject? = null
    var tweet: Tweet? = null
    @IntegerRes
    var typeLabel: Int = 0
    /**
     * Counts the media first: more than one item gives GALLERY whatever the kinds are. A single
     * VIDEO or IMAGE item gives that kind. A single item of any other kind, an empty list or null
     * gives NONE.
     */
    val mediaType: MediaType
        get() {
            return if (media != null && media.isNotEmpty()) {
                if (media.size > 1)
                    return MediaType.GALLERY
                else if (media.size == 1) {
                    if (media[0].mediaType == MediaType.VIDEO)
                        return MediaType.VIDEO
                    else if (media[0].mediaType == MediaType.IMAGE)
                        return MediaType.IMAGE
                }
                MediaType.NONE
            } else MediaType.NONE
        }
    var reactionsEnabled: Boolean = false
    var reactionClick: ReactionClick? = null
    @DrawableRes
    var unMuteIconRes: Int = R.drawable.ic_volume_on
    @DrawableRes
    var muteIconRes: Int = R.drawable.ic_volume_off
    var guidanceText: String = "GUIDANCE"
    var forcedRatio: AspectRatio? = null
    var primaryClickListener: View.OnClickListener? = null
    var secondaryClickListener: View.OnClickListener? = null
    @SerializedName("reactions_count") var reactionsCount: Int? = -1
    var guidanceTitle: String = "Guidance"
    var guidanceSubTitle: String = "This video contains strong language"
    var primaryButtonText: String? = "OK"
    var secondaryButtonText: String? = "Cancel"
    val adBannerImage: String?
        get() = if(_adBannerImage.isNullOrEmpty()) null else if (_adBannerImage!!.startsWith("http")) _adBannerImage else  "https:${_adBannerImage}"
    var adBannerEnabled: Boolean = true
    var adBannerClickListener: View.OnClickListener? = null
    var autoplayCallback: AutoplayCallback? = null
    var instagramUrl: String? = null
    var reacted: Boolean = false
}
