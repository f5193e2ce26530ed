/*
 * Binds a grid cell holding an Instagram post to a CardView by turning its element into an
 * ElementDataModel. bind does work only when a SpecModel was supplied. It builds the model with
 * getInstagramDataModel, pushes it to the card, and installs a click handler that logs analytics
 * and hands the cell to the item click listener. The model builder parses the post JSON with Gson
 * and picks carousel, video or image media. It adds reaction state for non-advertorial elements
 * that have a reaction set, maps a custom ratio field to an AspectRatio, and attaches autoplay
 * callbacks that log playback events.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid

import android.content.Context
import android.view.View

import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.model.GridCell
import co.evrato.fancompanion.model.InstagramDataModel
import co.evrato.fancompanion.services.analytics.AnalyticsTracking
import co.evrato.fancompanion.services.lvis.ContentTracker
import co.evrato.fancompanion.ui.navigation.latest.utils.RatioEnum
import co.evrato.fancompanion.util.LabelsHelper
import co.evrato.fc.layout_components.enums.AspectRatio
import co.evrato.fc.layout_components.enums.MediaType
import co.evrato.fc.layout_components.models.ElementDataModel
import co.evrato.fc.layout_components.models.MediaModel
import co.evrato.fc.layout_components.models.SpecModel
import co.evrato.fc.layout_components.tools.AutoplayCallback
import co.evrato.fc.layout_components.views.CardView
import co.evrato.mercury.tools.AnimationTools

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import java.util.ArrayList

import uk.co.evrato.lvis.model.elements.Data

class InstagramUIKitViewHolder(itemView: View,
                               context: Context,
                               private val itemClickListener: GridAdapter.OnItemClickListener,
                               specModel: SpecModel?) : GridViewHolder(itemView) {
    /**
     * The item view must be a CardView; the cast throws ClassCastException for any other view.
     */
    private val cardView = itemView as CardView

    private val specModel = specModel

    override fun bind(cell: GridCell, position: Int, adapter: GridAdapter) {
        // Without a spec model nothing is bound, so the card keeps whatever data and click
        // listener it had before.
        if (specModel != null) {
            val model = getInstagramDataModel(cell)

            cardView.updateElementData(model)

            // Each bind replaces the listener, so a click always refers to the cell and model from
            // the latest bind.
            cardView.setOnClickListener {
                onCardClick(model, cell, this, it)
            }
        }
    }

    companion object {

        /**
         * A video post first logs an autoplay click, then every click logs a dynamic view tagged
         * "instagram" before the cell goes to the listener.
         */
        private fun onCardClick(dataModel: ElementDataModel, cell: GridCell, _this: InstagramUIKitViewHolder, view: View) = kotlin.run {
            if (dataModel.mediaType == MediaType.VIDEO) {
                RMApplication.sGlobalAnalyticsTracker
                    .track(AnalyticsTracking.getAutoplayClick(cell.getElement().id));
            }
            RMApplication.sGlobalAnalyticsTracker
                .track(AnalyticsTracking.getElementDynamicView("instagram", cell.getElement().id));
            _this.itemClickListener.onElementClick(cell)
        }

        private fun onReactionClick(item: GridCell, view: View, isChecked: Boolean, reactionName: String) {
            // Checking passes 0 and unchecking passes -1, along with the cell's current reaction
            // value; how those values are applied is up to GridCell.reaction.
            item.reaction(reactionName, if (isChecked) 0 else -1, item.reaction)
            RMApplication.sGlobalAnalyticsTracker
                .track(AnalyticsTracking.getReactionClick(reactionName, isChecked))
            AnimationTools.scaleOvershoot(view)
        }
    }

    private fun getInstagramDataModel(cell: GridCell): ElementDataModel {
        lateinit var model: ElementDataModel
        // The cast throws if the cell's element is not a Data.
        val data = cell.element as Data
        val contentType = data.contentType
        val timeStamp = data.publishedAt
        var imageUrl = ""
        var videoUrl = ""

        // Malformed JSON or an unexpected JSON shape yields null, so the card is still built, just
        // with empty text and no media.
        val instagramDataModel = try {
            Gson().fromJson(LViSBridge.Parser.getInstagramData(cell.element), InstagramDataModel::class.java)
        } catch (e: JsonSyntaxException) {
            e.printStackTrace()
            null
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            null
        }

        val mediaModelList: MutableList<MediaModel> = ArrayList()
        var text = ""
        instagramDataModel?.let {
            text = if (it.caption.isNotEmpty()) it.caption else ""
            // Carousel sub-items become media entries in their original order, and a sub-item that
            // is neither video nor image is kept with the NONE label.
            if (it.type == InstagramMediaType.CAROUSEL) {
                for (item in it.subItems) {
                    val type = if (item.type == InstagramMediaType.VIDEO) {
                        MediaType.VIDEO
                    } else if (item.type == InstagramMediaType.IMAGE) {
                        MediaType.IMAGE
                    } else {
                        MediaType.NONE
                    }
                    mediaModelList.add(MediaModel(type.label, item.url))
                }
            } else {
                // For a non-carousel post, any type other than video is treated as an image URL.
                if (it.type == InstagramMediaType.VIDEO) {
                    videoUrl = it.url
                } else {
                    imageUrl = it.url
                }
            }
        }

        // Carousel items win over a single video, which wins over a single image
        val mediaModels: MutableList<MediaModel> = ArrayList()
        // A carousel with no sub-items leaves both single URLs empty because that branch never
        // sets them, so the card gets an empty media list.
        if (mediaModelList.isNotEmpty()) {
            mediaModels.addAll(mediaModelList)
        } else if (videoUrl.isNotEmpty()) {
            mediaModels.add(MediaModel(MediaType.VIDEO.label, videoUrl))
        } else if (imageUrl.isNotEmpty()) {
            mediaModels.add(MediaModel(MediaType.IMAGE.label, imageUrl))
        }
        model = ElementDataModel(text, mediaModels, contentType, timeStamp, null).apply {
            instagramUrl = LViSBridge.Parser.getInstagramPermaLink(cell.element)
            typeLabel = LabelsHelper.getElementLabel(contentType)
            muteIconRes = R.drawable.theme_latest_general_element_unmute_icon
            unMuteIconRes = R.drawable.theme_latest_general_element_mute_icon
        }

        val isAdvertorial = LViSBridge.Parser.getDataAdvertorial(data)
        val reactionsSetName = LViSBridge.Parser.getReactionsSetName(data)

        // For example, an advertorial element with a reaction set still gets no reactions, and
        // neither does one whose set name is null or "".
        val withReactions = !isAdvertorial && reactionsSetName != null && reactionsSetName.isNotEmpty()

        if (withReactions) {
            model.isReacted = cell.isReacted
            // The !! cannot fail here because withReactions already required a non-null name.
            model.reactionName = reactionsSetName!!
            model.reactionResult = ContentTracker.getReactionsResults(cell.event, cell.element)
            model.setReactionClick { v, checked, reactionName -> onReactionClick(cell, v, checked, reactionName) }
        }
        // This is set on both paths, so a model built without reactions explicitly has them
        // disabled.
        model.isReactionsEnabled = withReactions

        val ratioStr = LViSBridge.Parser.getCustomField(cell.element, "media_ratio")
        val ratioEnum = RatioEnum.findByValue(ratioStr)
        // Only the square, portrait and rectangle ratios force a shape; any other RatioEnum,
        // including whatever findByValue returns for a missing field, ends up as RATIO_NONE.
        model.forcedRatio = toAspectRatio(ratioEnum)

        // Each callback logs an event keyed by the element id; mute and unmute share
        // getAutoplayMute and differ only in passing true or false.
        model.autoplayCallback = object : AutoplayCallback {
                override fun mute() {
                    RMApplication.sGlobalAnalyticsTracker.track(
                        AnalyticsTracking.getAutoplayMute(
                            true,
                            cell.element.id
                        )
                    )
                }

                override fun startPlaying() {
                    RMApplication.sGlobalAnalyticsTracker.track(
                        AnalyticsTracking.getAutoplayStart(
                            cell.element.id
                        )
                    )
                }

                override fun unmute() {
                    RMApplication.sGlobalAnalyticsTracker.track(
                        AnalyticsTracking.getAutoplayMute(
                            false,
                            cell.element.id
                        )
                    )
                }
            }

        return model
    }

    /**
     * Maps square to 1:1, portrait to 4:5 and rectangle to 16:9; every other value becomes
     * RATIO_NONE.
     */
    private fun toAspectRatio(re: RatioEnum): AspectRatio = when (re) {
        RatioEnum.RATIO_VALUE_SQUARE -> AspectRatio.RATIO_1_1
        RatioEnum.RATIO_VALUE_PORTRAIT -> AspectRatio.RATIO_4_5
        RatioEnum.RATIO_VALUE_RECTANGLE -> AspectRatio.RATIO_16_9
        else -> AspectRatio.RATIO_NONE
    }
}
