/*
 * Binds a general media cell to a CardView and can gate taps behind a guidance overlay when the
 * element carries a video warning. createElementDataModel picks a title, image and optional
 * podcast image, fills the overlay texts from AppSetup, and wires the overlay's primary button,
 * the podcast ad banner and reactions to the companion handlers. It also sets guidanceRequired,
 * which onCardClick reads at tap time: a tap either shows the overlay or goes straight to the item
 * click listener, and onGuidanceOkClick forwards the click once the user confirms.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.app.Activity
import android.text.TextUtils
import android.view.View
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.GridCell
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.services.lvis.ContentTracker
import co.evrato.fancompanion.util.LabelsHelper
import co.evrato.fc.layout_components.enums.MediaType
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.MediaModel
import co.evrato.fc.layout_components.models.SpecModel
import co.evrato.fc.layout_components.views.CardView
import co.evrato.mercury.tools.AnimationTools
import co.evrato.mercury.tools.UrlTools
import uk.co.evrato.lvis.model.elements.Data

class MediaUIKitViewHolder(
    itemView: View,
    val activity: Activity,
    val itemClickListener: GridAdapter.OnItemClickListener,
    val specModel: SpecModel?
) : GridViewHolder(itemView) {

    val cardView: CardView = itemView as CardView
    /**
     * Written by createElementDataModel for the cell being bound and read by onCardClick to choose
     * between the overlay and direct navigation.
     */
    var guidanceRequired = false

    companion object {
        fun onCardClick(holder: MediaUIKitViewHolder, item: GridCell, view: View) {
            // With guidance required, a tap only shows the overlay; navigation then happens
            // through onGuidanceOkClick from the overlay's primary button.
            if (holder.guidanceRequired) {
                holder.cardView.showGuidanceOverlay(true)
            } else {
                holder.itemClickListener.onElementClick(item)
            }
        }

        fun onGuidanceOkClick(holder: MediaUIKitViewHolder, item: GridCell, view: View) {
            holder.itemClickListener.onElementClick(item)
        }

        fun onAdBannerClick(item: GridCell, holder: MediaUIKitViewHolder, view: View) {
            // When isLegalAge is false, both the URL and the target come from the age_gate_
            // prefixed keys.
            val url = AppSetup.getString(if (item.isLegalAge) "ad_podcast_click" else "age_gate_ad_podcast_click")
            val target = AppSetup.getString(if (item.isLegalAge) "ad_podcast_target" else "age_gate_ad_podcast_target")
            // Only the exact string "internal" opens the URL in-app; any other target, including
            // null, opens it externally.
            if ("internal" == target) {
                UrlTools.openUrlInternally(holder.activity, url, R.color.colorPrimary)
            } else {
                UrlTools.openUrlExternally(holder.activity, url)
            }
        }

        fun onReactionClick(item: GridCell, view: View, reacted: Boolean, reactionName: String) {
            // The second argument is 0 when the card reports the element as reacted and -1
            // otherwise, with the cell's current reaction passed as the third.
            item.reaction(reactionName, if (reacted) 0 else -1, item.reaction)
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getReactionClick(reactionName, reacted))
            AnimationTools.scaleOvershoot(view)
        }
    }

    override fun bind(item: GridCell, position: Int, adapter: GridAdapter) {
        // With no specModel, bind returns before touching the card, so the card keeps its earlier
        // data and listener.
        val specModel = specModel ?: return

        val elementDataModel = createElementDataModel(item)
        cardView.updateElementData(elementDataModel)

        // The holder itself is passed so onCardClick reads guidanceRequired when the tap happens,
        // not when the listener is set.
        cardView.setOnClickListener { onCardClick(this, item, it) }
    }

    fun getPodcastImageUrl(cell: GridCell): String? {
        // Non-podcast elements get null, which createElementDataModel passes into the model's
        // podcast image slot.
        val isPodcast = LViSBridge.isPodcastElement(cell.element)
        if (isPodcast) {
            return AppSetup.getString(if (cell.isLegalAge) "ad_podcast_image" else "age_gate_ad_podcast_image")
        }
        return null
    }

    /**
     * Falls back from the short title to the data title text and finally to an empty string, so
     * the result is never null; ("", "Match report") gives "Match report" and (null, null) gives
     * "".
     */
    fun pickTitle(shortTitle: String?, dataTitleText: String?): String {
        var title = shortTitle
        if (title.isNullOrEmpty()) {
            title = if (!dataTitleText.isNullOrEmpty()) dataTitleText else ""
        }
        return title
    }

    fun createElementDataModel(cell: GridCell):ElementDataModel{
        val element = cell.element
        val dataTitleImage = LViSBridge.Parser.getDataTitleImage(element)


        val title = pickTitle(LViSBridge.Parser.getShortTitle(element), LViSBridge.Parser.getDataTitleText(element))

        // The element must be a Data instance; the cast throws otherwise.
        val data = element as Data
        val contentType = data.contentType
        val publishedAt = data.publishedAt

        // An element counts as video, and so needs guidance, exactly when its video warning title
        // is non-empty; the same text becomes the overlay subtitle below.
        val isVideo: Boolean = !TextUtils.isEmpty(LViSBridge.Parser.getVideoWarningTitle(element))
        // Stored on the holder as well as in the model because the click handler reads the holder
        // field.
        guidanceRequired = isVideo

        val podcastImageUrl = getPodcastImageUrl(cell)

        val media = arrayListOf<co.evrato.fc.layout_components.models.MediaModel>()
        media.add(MediaModel(MediaType.IMAGE.label,dataTitleImage))

        val elementDataModel = ElementDataModel(title, media, contentType, publishedAt, podcastImageUrl)

        elementDataModel.guidance = guidanceRequired
        elementDataModel.guidanceText = AppSetup.getString(AppSetup.KEY.GUIDANCE_TITLE)
        elementDataModel.typeLabel = LabelsHelper.getElementLabel(contentType)

        elementDataModel.guidanceTitle = AppSetup.getString(AppSetup.KEY.GUIDANCE_POPUP_TITLE)
        elementDataModel.guidanceSubTitle = LViSBridge.Parser.getVideoWarningTitle(element)
        elementDataModel.primaryButtonText = AppSetup.getString("video_warning_ok_button")
        elementDataModel.secondaryButtonText = AppSetup.getString("video_warning_cancel_button")

        // Confirming the overlay forwards the original cell to the item click listener; no
        // listener is set for the secondary button here.
        elementDataModel.primaryClickListener ={view->
            onGuidanceOkClick(this, cell, view)
        }


        val isPodcastElement = LViSBridge.isPodcastElement(element)
        // Ad banner fields are set only for podcast elements; other elements keep the model's
        // defaults.
        if(isPodcastElement){
            val adBannerEnabled = LViSBridge.Parser.isPodcastAdBannerEnabled(element)
            elementDataModel.adBannerEnabled = adBannerEnabled
            elementDataModel.adBannerClickListener = { view-> onAdBannerClick(cell,this,view) }
        }


        val isAdvertorial = LViSBridge.Parser.getDataAdvertorial(element)
        val reactionsSetName = LViSBridge.Parser.getReactionsSetName(element)
        // Reactions show only for non-advertorial elements with a non-empty reactions set name.
        val reactionsEnabled = !isAdvertorial && reactionsSetName != null && !reactionsSetName.isEmpty()

        if (reactionsEnabled) {
            elementDataModel.reacted = cell.isReacted
            elementDataModel.reactionName = reactionsSetName
            elementDataModel.reactionResult = ContentTracker.getReactionsResults(cell.event, cell.element)
            elementDataModel.reactionClick = {view, isReacted, emojiId->
                onReactionClick(cell, view, isReacted, emojiId)
            }
        }


        elementDataModel.reactionsEnabled = reactionsEnabled

        return elementDataModel
    }

    /**
     * Hides the overlay that onCardClick shows; nothing in this class calls it, so dismissal is
     * left to callers.
     */
    fun hideGuidanceOverlay(){
        cardView.showGuidanceOverlay(false)
    }
}
