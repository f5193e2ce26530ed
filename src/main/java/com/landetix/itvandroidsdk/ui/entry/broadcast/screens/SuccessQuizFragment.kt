/*
 * Shows the quiz-success screen of a broadcast entry. On first creation it fills the title, body
 * and image from the cached broadcast's congratulation details and asks the view model for other
 * competitions. Those competitions come back through the view model's state stream, which is
 * observed in createViewModel, and render binds them into the other-competitions view. A restored
 * instance skips all of this and switches back to the entry page.
 */
package com.landetix.itvandroidsdk.ui.entry.broadcast.screens

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.other.ItvOtherCompsView
import com.landetix.itvandroidsdk.ui.entry.success.EntrySuccessFragment
import com.landetix.itvandroidsdk.ui.entry.success.EntrySuccessViewModel
import com.landetix.itvandroidsdk.ui.utilities.EntryPage
import com.landetix.itvandroidsdk.utilities.Assets
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import kotlinx.android.synthetic.main.fragment_broadcast_quiz_success.*

class SuccessQuizFragment : EntrySuccessFragment() {

    override fun getLayoutResId(): Int = R.layout.fragment_broadcast_quiz_success

    // Lazy because requireContext() throws before the fragment is attached; it is first read in
    // setupImage, once the view exists.
    private val cornerRadius by lazy { requireContext().dpToPx(R.dimen.itv_sponsor_image_corner_radius) }

    private val configRepository by lazy { RepositoryProvider.getConfigRepository(requireContext()) }
    private val cacheRepository by lazy { RepositoryProvider.getCacheRepository() }

    // Uses viewLifecycleOwner, so it must run while the fragment has a view. The observer is then
    // dropped when that view is destroyed.
    override fun createViewModel(factory: ViewModelFactory): EntrySuccessViewModel {
      val viewModel = ViewModelProviders.of(this, factory).get(EntrySuccessViewModel::class.java)
      viewModel.viewStateStream.observe(viewLifecycleOwner, Observer {
          render(it!!)
      })
      return viewModel
    }

    // Only a non-null competition list changes the screen; a state without one leaves the view as
    // it was.
    private fun render(state : ViewState) {
        state.otherCompetitions?.let {
            setOtherCompetitions(it)
        }
    }

    private fun setOtherCompetitions(otherCompetitions: List<Competition>) {
        itvQuizSuccessOtherComps.bindCompetitions(otherCompetitions)
        // The click listener is set again on each emission, and each emission replaces it with the
        // same function reference.
        itvQuizSuccessOtherComps.onItemClickListener = ::onOtherCompetitionClicked
        itvQuizSuccessOtherComps.fadeIn(500)
        // Client-specific layout tweak
        if("tm" == "bgt"){
            itvQuizSuccessOtherCompsSpace.gone()
            itvQuizSuccessFlashImage.fadeIn(500)
        }
    }

    companion object {
        @JvmStatic
        fun create() = SuccessQuizFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A recreated fragment does not rebuild its content from the cache; it hands control back
        // to the entry page instead.
        if (savedInstanceState != null) {
            changePage(EntryPage)
            return
        }
        // Assumes the broadcast details are already cached; if they are null, this line throws.
        val broadcast = cacheRepository.broadcastCache.details!!
        val congrats = broadcast.broadcastCompetitionDetails.congratulationDetails

        // Loading is asynchronous, and the result reaches the screen later through render.
        viewModel.loadOtherCompetitions(competition.id)

        val congratz = congrats.congratulationsTitle.escapeHtml()
        // Blank text after HTML escaping hides the view rather than showing an empty line.
        itvQuizSuccessTitle.visibleIf(!congratz.isBlank())
        itvQuizSuccessTitle.text = congratz

        val congratsBody = congrats.congratulationsBody.escapeHtml()
        itvQuizSuccessText.visibleIf(!congratsBody.isBlank())
        itvQuizSuccessText.text = congratsBody

        val otherCompetitions = congrats.congratulationsMoreTitle.escapeHtml()
        itvQuizSuccessOtherComps.bindTitle(otherCompetitions)

        setupImage(congrats.congratulationsCorrectImage)
        // Navigation is unblocked only after the content is set up, and only on the non-restored
        // path.
        blockNavigation(false)
    }

    private fun setupImage(image: String) {
        // A blank name uses the bundled winner drawable. Otherwise the image is loaded from the
        // asset base URL, center-cropped and then rounded, with the same drawable shown if loading
        // fails.
        if (image.isBlank()) {
            itvQuizSuccessImage.setImageResource(R.drawable.itv_image_broadcast_winner)
        } else {
            Glide.with(this)
                .load(Assets.getAssetFullPath(configRepository.assetsUrl, image))
                .apply(
                    RequestOptions()
                        .transforms(CenterCrop(), RoundedCorners(cornerRadius))
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .error(R.drawable.itv_image_broadcast_winner)
                )
                .into(itvQuizSuccessImage)
        }
    }
}
