/*
 * Shows the broadcast quiz screen for an entry with no correct answers. setupView fills the title,
 * message, button and image from the no-correct-score details in the broadcast cache. The button
 * closes the entry activity. The image comes from the configured assets or, if none is named, from
 * a bundled drawable.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.screens

import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.ui.base.NoopViewModel
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.entry.broadcast.BroadcastEntryFragment
import com.landetix.itvandroidsdk.utilities.Assets
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.onClick

import kotlin.jvm.JvmStatic

class NoCorrectAnswerFragment : BroadcastEntryFragment<NoopViewModel>() {

    /**
     * The fragment's view must already exist, since view!! throws otherwise. A blank name,
     * including whitespace only such as " ", skips loading and shows the bundled drawable.
     */
    private fun setupImage(image: String) {
        if (image.isBlank()) {
            view!!.findViewById<ImageView>(R.id.itvQuizNoCorrectImage).setImageResource(R.drawable.itv_image_ice_cream)
        } else {
            // CenterCrop runs before RoundedCorners, so the corners are cut on the cropped bounds.
            // DATA caches the downloaded source rather than the transformed result. A failed load
            // shows the same drawable as the blank case.
            Glide.with(this)
                    .load(Assets.getAssetFullPath(configRepository.assetsUrl, image))
                    .apply(
                            RequestOptions()
                                    .transforms(CenterCrop(), RoundedCorners(cornerRadius))
                                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                                    .error(R.drawable.itv_image_ice_cream)
                    )
                    .into(view!!.findViewById<ImageView>(R.id.itvQuizNoCorrectImage))
        }
    }

    override fun getLayoutResId() = R.layout.fragment_broadcast_quiz_no_correct_answer

    override fun setupView() {
        // This throws if the broadcast details were not cached before the screen is shown.
        val details = cacheRepository.broadcastCache.details!!.broadcastCompetitionDetails.noCorrectScoreDetails

        view!!.findViewById<TextView>(R.id.itvQuizNoCorrectTitle).text = details.noCorrectAnswersErrorTitle.escapeHtml()
        view!!.findViewById<TextView>(R.id.itvQuizNoCorrectText).text = details.noCorrectAnswersErrorTryAgain.escapeHtml()
        view!!.findViewById<ItvButton>(R.id.itvQuizNoCorrectButton).apply {
            setHeaderText(details.noCorrectAnswersErrorButtonText.escapeHtml())
            setThemeColor(competition.theme.primaryAsInt())
            // The host must be an EntryActivity, or the cast throws on click.
            onClick {
                (requireActivity() as EntryActivity).finishDefaultTransition()
            }
        }

        // The image is set last, after the texts and button are ready.
        setupImage(details.noCorrectAnswersErrorImage)
    }

    override fun createViewModel(factory: ViewModelFactory) = NoopViewModel()

    companion object {

        @JvmStatic
        fun create() = NoCorrectAnswerFragment()
    }
}
