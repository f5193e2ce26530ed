/*
 * Binds a promotional tile cell to a CardView. bind reads the tile URL and name, builds the card's
 * ElementDataModel through createElementDataModel, installs a click handler and tracks an
 * impression. A tap tracks a promo click and, when the holder's context is a HomeActivity, asks it
 * to open the tile URL. The model uses the tile image, a square or 16:9 ratio chosen by cell type,
 * and reaction callbacks routed to the companion onReactionClick.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.content.Context
import android.view.View
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.GridCell
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.services.lvis.ContentTracker
import co.evrato.fancompanion.ui.HomeActivity
import co.evrato.fancompanion.util.LabelsHelper
import co.evrato.fc.layout_components.enums.AspectRatio
import co.evrato.fc.layout_components.enums.MediaType
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.MediaModel
import co.evrato.fc.layout_components.models.SpecModel
import co.evrato.fc.layout_components.views.CardView
import co.evrato.mercury.tools.AnimationTools
import uk.co.evrato.lvis.model.elements.Data

class PromoUIKitViewHolder(
    itemView: View,
    val context: Context,
    onItemClickListener: GridAdapter.OnItemClickListener,
    val specModel: SpecModel?
) : GridViewHolder(itemView) {

    /**
     * The cast means this holder only works around a CardView; any other item view throws at
     * construction.
     */
    val cardView: CardView = itemView as CardView

    companion object {
        fun onPromoClick(tileName: String, holder: PromoUIKitViewHolder, url: String?, view: View) {
            // The click is tracked before the context check, so it is counted even when no URL is
            // opened.
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getPromoTileClick(tileName))
            // For any other context, the tap does nothing beyond analytics; the URL is passed on
            // as is, even when null.
            if (holder.context is HomeActivity) {
                (holder.context as HomeActivity).openAnyURI(url)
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
        // With no specModel, bind returns early and the card keeps its earlier data and listener.
        val specModel = specModel ?: return

        val promoTileUrl = LViSBridge.Parser.getPromoTileUrl(item.element)
        val promoTileName = LViSBridge.Parser.getPromoTileName(item.element)

        val elementDataModel = createElementDataModel(item)
        cardView.updateElementData(elementDataModel)

        cardView.setOnClickListener { onPromoClick(promoTileName, this, promoTileUrl, it) }

        // An impression is tracked on every bind call, so rebinding the same cell counts again.
        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getPromoTileImpression(promoTileName))
    }


    fun createElementDataModel(cell: GridCell):ElementDataModel{
        val element = cell.element
        val promoTileImageUrl = LViSBridge.Parser.getPromoTileImageUrl(element)
        val promoTileName = LViSBridge.Parser.getPromoTileName(element)

        // The element must be a Data instance; the cast throws otherwise.
        val data = element as Data
        val contentType = data.contentType
        val publishedAt = data.publishedAt

        val media = arrayListOf<co.evrato.fc.layout_components.models.MediaModel>()
        media.add(MediaModel(MediaType.IMAGE.label,promoTileImageUrl))

        val elementDataModel = ElementDataModel(promoTileName, media, contentType, publishedAt, null)

        // Hero cells are drawn square and every other cell type at 16:9.
        elementDataModel.forcedRatio = if(cell.type==GridCell.Type.Hero) AspectRatio.RATIO_1_1 else AspectRatio.RATIO_16_9
        elementDataModel.typeLabel = LabelsHelper.getElementLabel(contentType)

        val isAdvertorial = LViSBridge.Parser.getDataAdvertorial(element)
        val reactionsSetName = LViSBridge.Parser.getReactionsSetName(element)
        // Reactions show only for non-advertorial elements with a non-empty reactions set name;
        // otherwise the reaction fields keep the model's defaults.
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
}
