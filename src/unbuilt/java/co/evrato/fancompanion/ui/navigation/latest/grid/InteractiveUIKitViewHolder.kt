/*
 * Binds a grid cell holding an interactive element, such as a poll, quiz, prediction, attribute
 * rater or live play result, to a CardView. When a SpecModel is present, bind builds a one-image
 * ElementDataModel with buildDataModel and sets a click handler that only forwards the cell to the
 * item click listener. buildDataModel picks the image and text according to the element kind. It
 * marks the card closed when isStateClosed finds a finished state, and adds reaction data under
 * the same advertorial and reaction-set rule as the Instagram holder.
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
import co.evrato.mercury.tools.UrlTools

import uk.co.evrato.lvis.model.elements.Prediction
import uk.co.evrato.lvis.model.elements.RegularPoll
import uk.co.evrato.lvis.model.elements.SwingPoll
import uk.co.evrato.lvis.model.elements.base.Diametric
import uk.co.evrato.lvis.model.elements.base.Element
import uk.co.evrato.lvis.model.elements.base.Frame
import uk.co.evrato.lvis.model.elements.base.Quiz

class InteractiveUIKitViewHolder(itemView: View,
                                 context: Context,
                                 private val itemClickListener: GridAdapter.OnItemClickListener,
                                 specModel: SpecModel?) : GridViewHolder(itemView) {
    /**
     * The item view must be a CardView; the cast throws for any other view.
     */
    private val cardView = itemView as CardView

    private val specModel = specModel


    override fun bind(cell: GridCell, position: Int, adapter: GridAdapter) {
        // Without a spec model the card is left with its previous data and listener.
        if (specModel != null) {
            cardView.updateElementData(buildDataModel(cell))

            cardView.setOnClickListener {
                onCardClick(this, cell, it)
            }
        }
    }

    companion object {

        /**
         * Unlike the Instagram holder, a click logs no analytics here.
         */
        private fun onCardClick(_this: InteractiveUIKitViewHolder, cell: GridCell, view: View) = kotlin.run {
            _this.itemClickListener.onElementClick(cell)
        }

        private fun onReactionClick(item: GridCell, view: View, isChecked: Boolean, reactionName: String) {
            // Checking sends 0 and unchecking sends -1, together with the cell's current reaction
            // value, then logs the click and animates the tapped view.
            item.reaction(reactionName, if (isChecked) 0 else -1, item.reaction)
            RMApplication.sGlobalAnalyticsTracker
                .track(AnalyticsTracking.getReactionClick(reactionName, isChecked))
            AnimationTools.scaleOvershoot(view)
        }
    }

    /**
     * Returns text if it is non-empty, otherwise fallback if that is non-empty, otherwise "". For
     * example, (null, "Quiz") gives "Quiz", and ("", null) gives "".
     */
    private fun chooseText(text: String?, fallback: String?): String {
        var chosenText = text
        if (chosenText == null || chosenText.isEmpty()) {
            chosenText = fallback
            if (chosenText == null || chosenText.isEmpty()) {
                chosenText = ""
            }
        }
        return chosenText
    }

    private fun buildDataModel(cell: GridCell): ElementDataModel {
        var imageUrl: String
        var text: String
        val element = cell.element
        // Rater elements take their picture and name from the event's "live_play_contestants"
        // array instead of from the element itself.
        if (LViSBridge.isAttributeRaterScoreElement(element) || LViSBridge.isAttributeRaterBinaryElement(element)) {
            // contestant_number is a 1-based index into the event's contestant list
            val contestantNumberStr = LViSBridge.Parser.getQuestionField(element, "contestant_number")
            // For example, a contestant_number of "3" reads contestants[2].
            val contestantNumber = Integer.parseInt(contestantNumberStr)
            val contestants = cell.event.customFields.get("live_play_contestants").asJsonArray
            val contestant = contestants[contestantNumber - 1].asJsonObject
            imageUrl = UrlTools.fixUrl(contestant["url"].asString)
            // Passing null as the text makes the contestant name the only source, which is
            // normalised to "" when empty.
            text = chooseText(null, contestant["name"].asString)
        } else if (LViSBridge.isLivePlayResults(element)) {
            imageUrl = LViSBridge.Parser.getCustomField(element, "image")
            imageUrl = UrlTools.fixUrl(imageUrl)
            text = chooseText(null, LViSBridge.Parser.getCustomField(element, "name"))
        } else {
            imageUrl = LViSBridge.Parser.getQuestionImageUrl(element)
            // The short title is preferred, and the question image text is used only when the
            // title is null or empty.
            text = chooseText(LViSBridge.Parser.getQuestionShortTitle(element), LViSBridge.Parser.getQuestionImageText(cell.element))
        }

        // Every branch relies on the element being a Frame; this cast throws for any other
        // element.
        val frame = element as Frame

        val contentType = frame.contentType
        val timestamp = element.getPublishedAt()
        val imageMediaModel = MediaModel(MediaType.IMAGE.label, imageUrl)
        // The card always gets exactly one image entry, even when the URL is empty.
        val mediaModels = arrayListOf(imageMediaModel)
        val model = ElementDataModel(text, mediaModels, contentType, timestamp, null).apply {
            isClosed = isStateClosed(element)
            typeLabel = LabelsHelper.getElementLabel(contentType)
        }

        val isAdvertorial = LViSBridge.Parser.getDataAdvertorial(element)
        val reactionsSetName = LViSBridge.Parser.getReactionsSetName(element)

        // Reactions require a non-advertorial element with a non-null, non-empty reaction set
        // name; the !! below depends on this check.
        val withReactions = !isAdvertorial && reactionsSetName != null && reactionsSetName.isNotEmpty()

        if (withReactions) {
            model.isReacted = cell.isReacted
            model.reactionName = reactionsSetName!!
            model.reactionResult = ContentTracker.getReactionsResults(cell.event, cell.element)
            model.setReactionClick { v, checked, reactionName -> onReactionClick(cell, v, checked, reactionName) }
        }
        // Set on both paths, so elements without reactions explicitly disable them.
        model.isReactionsEnabled = withReactions

        return model
    }

    /**
     * Returns true for a RegularPoll, Quiz or SwingPoll in its Stopped state, and for a Prediction
     * whose state, compared against Quiz.State, is Stopped or Revealed; every other element or
     * state counts as open.
     */
    fun isStateClosed(element: Element): Boolean {
        if (element is RegularPoll) {
            if (element.state == RegularPoll.State.Stopped) {
                return true
            }
        }
        if (element is Quiz) {
            if (element.state == Quiz.State.Stopped) {
                return true
            }
        }
        if (element is SwingPoll) {
            if (element.state == Diametric.State.Stopped) {
                return true
            }
        }
        if (element is Prediction) {
            val state = element.state
            if (state == Quiz.State.Stopped || state == Quiz.State.Revealed) {
                return true
            }
        }
        return false
    }
}
