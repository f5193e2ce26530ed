/*
 * Binds a grid cell holding an MPU element to a CardView. bind reads the name, click URL and click
 * target from the element, builds the card's ElementDataModel through createElementDataModel,
 * installs a click handler and tracks an impression. The companion functions are the callbacks the
 * card ends up invoking: onMpuClick opens the URL inside or outside the app and tracks the click,
 * and onReactionClick updates the cell's reaction and animates the pressed view.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.app.Activity
import android.view.View
import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.GridCell
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.services.lvis.ContentTracker
import co.evrato.fancompanion.util.LabelsHelper
import co.evrato.fc.layout_components.enums.AspectRatio
import co.evrato.fc.layout_components.enums.MediaType
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.MediaModel
import co.evrato.fc.layout_components.models.SpecModel
import co.evrato.fc.layout_components.views.CardView
import co.evrato.mercury.tools.AnimationTools
import co.evrato.mercury.tools.UrlTools
import uk.co.evrato.lvis.model.elements.Data

class MPUUIKitViewHolder(
    itemView: View,
    val activity: Activity,
    onItemClickListener: GridAdapter.OnItemClickListener,
    val specModel: SpecModel?
) : GridViewHolder(itemView) {

    /**
     * The cast means this holder only works around a CardView; any other item view throws a
     * ClassCastException at construction.
     */
    val cardView: CardView = itemView as CardView

    companion object {
        fun onMpuClick(mpuClickTarget: String?, holder: MPUUIKitViewHolder, mpuClickUrl: String, mpuName: String, view: View) {
            // Only the exact string "internal" opens the URL in-app; a null or any other target
            // falls through to the external opener, and the click is tracked after either branch.
            if ("internal" == mpuClickTarget) {
                UrlTools.openUrlInternally(holder.activity, mpuClickUrl, R.color.colorPrimary)
            } else {
                UrlTools.openUrlExternally(holder.activity, mpuClickUrl)
            }
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getMpuClick(mpuName, mpuClickUrl))
        }

        fun onReactionClick(item: GridCell, view: View, reacted: Boolean, reactionName: String) {
            // The second argument is 0 when the card reports the element as reacted and -1
            // otherwise, and the cell's current reaction is passed along as the third.
            item.reaction(reactionName, if (reacted) 0 else -1, item.reaction)
            RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getReactionClick(reactionName, reacted))
            AnimationTools.scaleOvershoot(view)
        }
    }

    override fun bind(item: GridCell, position: Int, adapter: GridAdapter) {
        // With no specModel, bind returns before touching the card, so the card keeps whatever
        // data and click listener it already had.
        val specModel = specModel ?: return

        val mpuName = LViSBridge.Parser.getMPUName(item.element)
        LViSBridge.Parser.getMPUImageUrl(item.element)
        val mpuClickUrl = LViSBridge.Parser.getMPUClickUrl(item.element)
        val mpuClickTarget = LViSBridge.Parser.getMPUClickTarget(item.element)

        val elementDataModel = createElementDataModel(item)
        cardView.updateElementData(elementDataModel)

        cardView.setOnClickListener { onMpuClick(mpuClickTarget, this, mpuClickUrl, mpuName, it) }

        // An impression is tracked on every bind call, so a cell that is rebound, for example
        // after scrolling back into view, is counted again.
        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getMpuImpression(mpuName))
    }

    fun createElementDataModel(cell: GridCell):ElementDataModel{
        val element = cell.element
        val mpuImageUrl = LViSBridge.Parser.getMPUImageUrl(element)
        val mpuName = LViSBridge.Parser.getMPUName(element)
        // The element must be a Data instance; the cast throws otherwise.
        val data = element as Data
        val contentType = data.contentType
        val publishedAt = data.publishedAt

        val media = arrayListOf<co.evrato.fc.layout_components.models.MediaModel>()
        media.add(MediaModel(MediaType.IMAGE.label,mpuImageUrl))

        val elementDataModel = ElementDataModel(mpuName, media, contentType, publishedAt, null)

        // Hero cells are drawn square and every other cell type at 16:9.
        elementDataModel.forcedRatio = if(cell.type==GridCell.Type.Hero) AspectRatio.RATIO_1_1 else AspectRatio.RATIO_16_9
        elementDataModel.typeLabel = LabelsHelper.getElementLabel(contentType)

        val isAdvertorial = LViSBridge.Parser.getDataAdvertorial(element)
        val reactionsSetName = LViSBridge.Parser.getReactionsSetName(element)
        // Reactions show only when the element is not advertorial and names a non-empty reactions
        // set; an advertorial element with a set name still gets false.
        val reactionsEnabled = !isAdvertorial && reactionsSetName != null && !reactionsSetName.isEmpty()

        // When reactions are disabled, the reaction fields keep the model's defaults and only the
        // flag below is set.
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
