/*
 * Adapts the shared entry screen for broadcast competitions. It hides the description, tints the
 * enter button with the theme's primary colour, fills the header and ready text from the
 * competition, and shows a details image from imagePayload. It extends the base class's show,
 * hide, enter and exit transitions with staggered fades of the ready text, header and details
 * image. On tablets the header and details image are not faded, and layout height changes are
 * ignored. The details image is loaded after a restore, or once the base enter animation ends.
 */
package com.landetix.itvandroidsdk.ui.entry

import android.graphics.drawable.Drawable

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.fadeOut
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.isTablet
import com.landetix.itvandroidsdk.utilities.extensions.visible
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf

import kotlinx.android.synthetic.main.activity_entry.*

internal class BroadcastEntryActivity : EntryActivity() {

    // Runs the base setup first, then changes the views it shares with the base layout for the
    // broadcast variant.
    override fun setupView() {
        super.setupView()

        // hide description view
        itvEntryDescription.gone()

        findEnterButton()?.let { button ->
            button.setThemeColor(competition.theme.primaryAsInt())
        }

        itvEntryImageHeader.apply {
            text = competition.getReadyHeaderText.escapeHtml()
        }
        // setup text, hide if not set
        itvEntryReadyText.apply {
            // The blank check uses the escaped text, so an empty or whitespace-only ready text
            // leaves the view hidden.
            val readyText = competition.getReadyText.escapeHtml()
            text = readyText
            visibleIf(readyText.isNotBlank())
        }
    }

    // A restored screen skips the enter animation, so the details image is loaded here instead; a
    // blank URL leaves the image view untouched.
    override fun runRestoreTransition() {
        super.runRestoreTransition()

        // load layout details image
        if (imagePayload.imageDetailsUrl.isNotBlank()) {
            loadDetailsImage()
        }
    }

    override fun runDetailsShowTransition() {
        super.runDetailsShowTransition()

        // hide description view
        itvEntryDescription.gone()

        // This reads the text set in setupView, so a hidden blank ready text is never faded in.
        itvEntryReadyText.apply {
            // fade in ready text if set
            if (text.isNotBlank()) {
                fadeIn(delay = 100)
            }
        }

        if (!isTablet()) {
            itvEntryImageHeader.fadeIn(delay = 100)
        }
        // fade in image details
        if (!isTablet() && competition.detailsImage.isNotBlank()) {
            // The 350 ms delay lets the image appear after the 100 ms header and ready-text fades.
            itvEntryImageDetails.fadeIn(delay = 350)
        }
    }

    override fun runDetailsHideTransition() {
        super.runDetailsHideTransition()

        itvEntryReadyText.apply {
            // fade out ready text if set
            if (text.isNotBlank()) {
                fadeOut(delay = 100)
            }
        }

        if (!isTablet()) {
            itvEntryImageHeader.fadeOut(delay = 100)
        }
        if (!isTablet() && competition.detailsImage.isNotBlank()) {
            itvEntryImageDetails.fadeOut(delay = 350)
        }
    }

    // On tablets this returns before super, so neither the details image nor the base layout
    // changes height. On phones the image height is set, then the base class gets the same value.
    override fun changeLayoutParams(value: Int) {
        if (isTablet()) {
            return
        }
        itvEntryImageDetails.layoutParams.height = value
        itvEntryImageDetails.requestLayout()
        super.changeLayoutParams(value)
    }

    // EntryActivity
    override fun animateExitTransition(endAction: () -> Unit) {
        // animate view and then set gone
        itvEntryImageDetails.animate().alpha(0f).setDuration(250).withEndAction {
            // This runs only after the 250 ms fade ends. The image is gone before the base exit
            // animation and endAction start.
            itvEntryImageDetails.gone()
            super.animateExitTransition(endAction)
        }.start()
    }

    // EntryActivity
    override fun animateEnterTransition(endAction: () -> Unit) {
        // Loading waits for the base enter animation to finish. The Glide request is asynchronous,
        // so endAction runs as soon as the load starts, not when it completes.
        super.animateEnterTransition {
            // check if an image details should be loaded
            if (imagePayload.imageDetailsUrl.isNotBlank()) {
                loadDetailsImage()
            }
            endAction()
        }
    }

    private fun loadDetailsImage() {
        itvEntryImageDetails.apply {
            visible()
            // Visible but fully transparent, so layout space is kept while the image stays hidden
            // until a listener fades it in.
            alpha = 0f

            Glide.with(this@BroadcastEntryActivity)
                .load(imagePayload.imageDetailsUrl)
                .listener(object : RequestListener<Drawable> {

                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Drawable>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // The view fades in on failure as well, so it never stays at alpha 0.
                        // Returning false leaves Glide's own failure handling of the target in
                        // place.
                        itvEntryImageDetails.fadeIn()

                        return false
                    }

                    override fun onResourceReady(
                        resource: Drawable?,
                        model: Any?,
                        target: Target<Drawable>?,
                        dataSource: DataSource?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false lets Glide set the drawable into the view, while the
                        // fade brings the alpha up to show it.
                        itvEntryImageDetails.fadeIn()

                        return false
                    }

                }).into(itvEntryImageDetails)
        }
    }

}
