/*
 * Fills a grid card from a GridCell by building an ElementDataModel out of the cell's element: a
 * title, one image, the content type, publish time and a type label. Reaction data and a click
 * callback are attached only for non-advertorial elements with a reaction set name. The callback
 * updates the cell, sends an analytics event and animates the tapped view.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.content.Context
import android.view.View
import co.evrato.fancompanion.RMApplication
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
import uk.co.evrato.lvis.model.elements.Data

class EditorialUIKitViewHolder(view: View, context: Context, private val onItemClickListener: GridAdapter.OnItemClickListener, private val specModel: SpecModel?) : GridViewHolder(view) {
    /**
     * The holder's view must be a CardView, otherwise construction throws.
     */
    private val cardView: CardView = view as CardView

    private fun handleItemClick(view: View, cell: GridCell) {
        onItemClickListener.onElementClick(cell)
    }

    override fun bind(cell: GridCell, position: Int, gridAdapter: GridAdapter) {
        // With a null specModel, bind leaves the card's earlier data and click listener untouched.
        specModel?.let {
            cardView.updateElementData(createElementModel(cell))
            cardView.setOnClickListener { view: View -> handleItemClick(view, cell) }
        }
    }

    private fun onReactionClick(cell: GridCell, view: View, liked: Boolean, reactionName: String) {
        // A like passes 0 and an unlike passes -1, together with the cell's current reaction.
        cell.reaction(reactionName, if (liked) 0 else -1, cell.reaction)
        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getReactionClick(reactionName, liked))
        AnimationTools.scaleOvershoot(view)
    }

    /**
     * Examples: (null, "Match") gives "Match", ("Short", "Long") gives "Short", and (null, "")
     * gives "".
     */
    private fun firstNonEmpty(text1: String?, text2: String?): String = if (text1.isNullOrEmpty()) if (text2.isNullOrEmpty()) "" else text2 else text1

    private fun createElementModel(cell: GridCell): ElementDataModel {
        val element = cell.element
        val image = LViSBridge.Parser.getDataTitleImage(element)
        val title = firstNonEmpty(LViSBridge.Parser.getShortTitle(element), LViSBridge.Parser.getDataTitleText(element))
        // Smart-casts element to Data for the lines below; a non-Data element throws here, after
        // the parser calls above have already run.
        element as Data
        val type = element.contentType
        val elementDataModel = ElementDataModel(title, arrayListOf(MediaModel(MediaType.IMAGE.label, image)), type, element.publishedAt, null).apply {
            typeLabel = LabelsHelper.getElementLabel(type)
        }
        val advertorial = LViSBridge.Parser.getDataAdvertorial(element)
        val reactionsName = LViSBridge.Parser.getReactionsSetName(element)
        // For example, an advertorial with set name "likes" gets no reactions, and neither does a
        // normal element with an empty name.
        val isReactionsEnabled = !advertorial && !reactionsName.isNullOrEmpty()
        if (isReactionsEnabled) {
            with(elementDataModel) {
                isReacted = cell.isReacted
                reactionName = reactionsName
                reactionResult = ContentTracker.getReactionsResults(cell.event, cell.element)
                reactionClick = { view: View, value: Boolean, name: String -> onReactionClick(cell, view, value, name) }
            }
        }
        // Set after both branches, so a model without reactions still carries an explicit false.
        elementDataModel.reactionsEnabled = isReactionsEnabled
        return elementDataModel
    }
}
