/*
 * Shows a social post's caption, treating TWITTER elements one way and every other type as
 * Instagram. setElementData sets the text, turns URLs, @mentions and #hashtags into links to the
 * matching site, and picks body and link typography from the global theme. It also makes a tap
 * open the post. init calls it once, and later calls rebind the view to a new element.
 */
package co.evrato.fc.layout_components.views.components

import android.content.Context
import android.text.util.Linkify
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import co.evrato.fc.layout_components.enums.ElementType
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.GlobalThemeModel
import co.evrato.fc.layout_components.models.appearance.TypographyModel
import co.evrato.mercury.tools.InstagramTools
import co.evrato.fc.layout_components.tools.TweetTools
import java.util.regex.Pattern

class SocialCaptionComponent(context: Context, private var dataModel: ElementDataModel, private val globalThemeModel: GlobalThemeModel) : AppCompatTextView(context), BaseComponentInterface {
    /**
     * Any type other than TWITTER falls back to the Instagram theme entries; setElementData
     * recomputes both properties from each new model.
     */
    var bodyTypography: TypographyModel? =
            if (dataModel.type == ElementType.TWITTER) {
                globalThemeModel.socialCaptionTwitterBodyTypography
            } else {
                globalThemeModel.socialCaptionInstagramBodyTypography
            }

    var linkTypography: TypographyModel? =
            if (dataModel.type == ElementType.TWITTER) {
                globalThemeModel.socialCaptionTwitterLinkTypography
            } else {
                globalThemeModel.socialCaptionInstagramLinkTypography
            }

    init {
        setElementData(dataModel)
    }

    fun enableInstagramLinks() {
        val mentionsPattern = Pattern.compile("@([A-Za-z0-9_]+)")
        val hashTagsPattern = Pattern.compile("#([A-Za-z0-9_]+)")
        val transformFilter = Linkify.TransformFilter { match, _ -> match.group(1) }

        // The mask pass goes first because it clears existing URL spans; the pattern passes then
        // add to what it found.
        Linkify.addLinks(this, Linkify.ALL)

        // The transform keeps only the captured word, so "@abc" links to the profile path "abc"
        // and "#sun" to "tags/sun"; matching stops at any character outside letters, digits and
        // underscore.
        Linkify.addLinks(this, mentionsPattern, "https://www.instagram.com/", null, transformFilter)
        Linkify.addLinks(this, hashTagsPattern, "https://www.instagram.com/tags/", null, transformFilter)
    }

    fun enableTwitterLinks() {
        val mentionsPattern = Pattern.compile("@([A-Za-z0-9_]+)")
        val hashTagsPattern = Pattern.compile("#([A-Za-z0-9_]+)")
        val transformFilter = Linkify.TransformFilter { match, _ -> match.group(1) }

        Linkify.addLinks(this, Linkify.ALL)

        Linkify.addLinks(this, mentionsPattern, "http://twitter.com/", null, transformFilter)
        // Hashtags lead to the search path with the bare word, e.g. "#news" to "search/news".
        Linkify.addLinks(this, hashTagsPattern, "http://www.twitter.com/search/", null, transformFilter)
    }

    private fun updateTypography() {
        bodyTypography?.let {
            it.font?.getTypeface(context)?.let { tf ->
                typeface = tf
            }
            setTextSize(TypedValue.COMPLEX_UNIT_SP, it.size.toFloat())
            it.colour?.let { c ->
                setTextColor(c.color)
            }
        }

        // Only the link colour is used; link spans otherwise share the body font and size.
        linkTypography?.let {
            it.colour?.let { l ->
                setLinkTextColor(l.color)
            }
        }
    }

    override fun setElementData(elementDataModel: ElementDataModel) {
        dataModel = elementDataModel
        // The text must be set before linkifying, because Linkify marks up the text already in the
        // view.
        text = dataModel.title
        if (dataModel.type == ElementType.TWITTER) {
            enableTwitterLinks()
        } else {
            enableInstagramLinks()
        }

        bodyTypography = if (dataModel.type == ElementType.TWITTER) {
            globalThemeModel.socialCaptionTwitterBodyTypography
        } else {
            globalThemeModel.socialCaptionInstagramBodyTypography
        }

        linkTypography = if (dataModel.type == ElementType.TWITTER) {
            globalThemeModel.socialCaptionTwitterLinkTypography
        } else {
            globalThemeModel.socialCaptionInstagramLinkTypography
        }

        setOnClickListener {
            // Uses the captured elementDataModel: a tweet opens through TweetTools, anything else
            // through its Instagram URL.
            if (elementDataModel.type == ElementType.TWITTER) {
                TweetTools.openTweet(context, elementDataModel.tweet)
            } else {
                InstagramTools.openInstagramPost(context, elementDataModel.instagramUrl)
            }
        }

        updateTypography()
    }
}
