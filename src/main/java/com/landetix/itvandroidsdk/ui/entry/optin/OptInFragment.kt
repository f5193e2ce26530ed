/*
 * Runs the opt-in screen: it shows text from an opt-in config, plays a Brightcove video and sends
 * the user's decision to OptInViewModel. onViewCreated sets up the views and video listeners, then
 * asks the view model for the config. The view model sends ViewState objects through stateStream
 * to render and pages through navigationStream to changePage. The video's event handler and the
 * video button share the button's state and the isVideoCompleted flag. The event handler sets the
 * state, and a tap reads it to decide whether to start or pause. onDestroyView calls clearData,
 * which stops playback and mutes the emitter before the base class tears down.
 */
package com.landetix.itvandroidsdk.ui.entry.optin

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.MediaController
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.brightcove.player.edge.Catalog
import com.brightcove.player.edge.VideoListener
import com.brightcove.player.event.Event
import com.brightcove.player.event.EventListener
import com.brightcove.player.event.EventType
import com.brightcove.player.model.Video
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.OptInConfig
import com.landetix.itvandroidsdk.data.model.OptInState
import com.landetix.itvandroidsdk.data.model.error.Error
import com.landetix.itvandroidsdk.ui.base.BrightcoveItvFragment
import com.landetix.itvandroidsdk.ui.base.ViewModelFactory
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.common.ItvOptInNoticeSheet
import com.landetix.itvandroidsdk.ui.common.ItvVideoButton
import com.landetix.itvandroidsdk.ui.utilities.OptInDetailsPage
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.showErrorSnackbar
import com.landetix.itvandroidsdk.utilities.extensions.visible
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import com.landetix.itvandroidsdk.utilities.extensions.visibleIfNotBlank
import kotlinx.android.synthetic.main.fragment_opt_in.*

class OptInFragment : BrightcoveItvFragment<OptInViewModel>() {

    //region View Models and Properties
    data class ViewState(
            val optInConfig: OptInConfig? = null,
            val optInTerms: String? = null,
            val isLoading: Boolean? = null,
            val error: Error? = null
    )
    //endregion

    //region Properties
    override fun getLayoutResId(): Int = R.layout.fragment_opt_in
    // Read lazily from the serialized ARG_COMPETITION_TYPE argument on first access, which happens
    // when the interested button opens the details page.
    internal val sourceType: Competition.Type by lazy {
        arguments?.getSerializable("ARG_COMPETITION_TYPE") as Competition.Type
    }
    // Set by the COMPLETED event and cleared when the user taps replay; it decides whether a later
    // DID_PAUSE shows REPLAY or PLAY.
    private var isVideoCompleted = false
    // Makes resizeVideo run once, even if VIDEO_SIZE_KNOWN fires several times.
    private var isVideoResized = false

    //endregion

    //region Constants
    companion object {
        //BrightCove
        const val ACCOUNT_ID = "2635130839001"
        /**
         * The account and video identifiers are passed to Catalog in setupVideo to fetch the
         * single video this screen plays.
         */
        const val VIDEO_ID = "5847367929001"

        /**
         * Lets Java callers use OptInFragment.create() without going through Companion.
         */
        @JvmStatic
        fun create() = OptInFragment()
    }

    //endregion

    //region Lifecycle
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views and video listeners are set up before loadOptInConfig, so state that arrives later
        // renders into views that are ready.
        super.onViewCreated(view, savedInstanceState)

        //Setups the views and the background animation
        setupViews()
        //Setups brightcove video
        setupVideo()

        //Loads the OptInConfig data
        viewModel.loadOptInConfig()
    }

    override fun onPause() {
        //Pauses the opt-in video

        fragmentOptInVideoView.pause()
        // Resets the button so the next tap takes the PLAY branch and resumes with start().
        fragmentOptInVideoButton.state = ItvVideoButton.State.PLAY

        super.onPause()
    }

    // Stops the video before the view goes away, so no further player events reach views that are
    // being destroyed.
    override fun onDestroyView() {
        //Unbinds the opt-in video

        clearData()

        super.onDestroyView()
    }

    override fun clearData() {
        //Tears down brightcove video

        fragmentOptInVideoView.stopPlayback()
        // Disabling the emitter stops the ANY listener from setupVideo calling onVideoEvent after
        // teardown.
        fragmentOptInVideoView.getEventEmitter().disable()

        super.clearData()
    }

    //endregion

    //region Data
    override fun createViewModel(factory: ViewModelFactory): OptInViewModel {
        // Both observers are tied to viewLifecycleOwner, so they stop when the view is destroyed;
        // the !! means every emission must be non-null.
        return ViewModelProviders.of(this, factory)[OptInViewModel::class.java].also { viewModel ->
            viewModel.stateStream.observe(viewLifecycleOwner, Observer { render(it!!) })
            viewModel.navigationStream.observe(viewLifecycleOwner, Observer { changePage(it!!) })
        }
    }

    //endregion

    //region Brightcove Video
    private fun setupVideo() {
        //Events will trigger the onVideoEvent method
        fragmentOptInVideoView.getEventEmitter().on(EventType.ANY, object : EventListener {
            // Every player event type goes through here, and onVideoEvent ignores the types it
            // does not handle.
            override fun processEvent(event: Event) {
                onVideoEvent(event)
            }
        })

        //Stops Brightcove from showing media controls on click
        fragmentOptInVideoView.setMediaController(null as? MediaController)

        // The Catalog shares the view's event emitter and uses the policy string resource; when
        // the lookup succeeds, onVideo adds the video to the view's playlist.
        fragmentOptInVideoView.getEventEmitter()
                .let { eventEmitter ->
                    Catalog(eventEmitter, ACCOUNT_ID, getString(R.string.optin_video_policy))
                }.findVideoByID(VIDEO_ID, object : VideoListener() {
                    override fun onVideo(video: Video) {
                        fragmentOptInVideoView.add(video)
                    }
                })
    }

    private fun onVideoEvent(event: Event) {
        Log.w("Brightcove", event.type)
        // Maps player events to the button state: PAUSE while playing, LOADING while buffering,
        // REPLAY after completion, and PLAY after a pause or an error.
        when (event.type) {
            EventType.DID_PLAY -> {
                //Shows the Brightcove video view
                fragmentOptInVideoView.visible()
                //Sets the button state to PAUSE
                fragmentOptInVideoButton.state = ItvVideoButton.State.PAUSE
            }
            // For example, if the user pauses mid-video, isVideoCompleted is false and the button
            // shows PLAY; the pause fired at the end of the video shows REPLAY instead.
            EventType.DID_PAUSE -> {
                //Sets the button state to REPLAY on completion or PLAY otherwise
                fragmentOptInVideoButton.state =
                    if (isVideoCompleted) ItvVideoButton.State.REPLAY else ItvVideoButton.State.PLAY
            }
            // An error hides the video and resets the button to PLAY, so the user can try again
            // with another tap.
            EventType.ERROR -> {
                //Hides the Brightcove video view
                fragmentOptInVideoView.gone()
                //Sets the button state to PLAY
                fragmentOptInVideoButton.state = ItvVideoButton.State.PLAY
                //Stops the Brightcove video view
                fragmentOptInVideoView.stopPlayback()
                //Shows the error snackbar

                fragmentOptInRoot.showErrorSnackbar(

                    getString(
                            R.string.text_optin_video_error
                    )
                )
            }
            EventType.BUFFERING_STARTED -> {
                //Sets the button state to LOADING
                fragmentOptInVideoButton.state = ItvVideoButton.State.LOADING
            }
            // The flag is set before the view is hidden, so any DID_PAUSE that follows shows
            // REPLAY.
            EventType.COMPLETED -> {
                isVideoCompleted = true
                //Hides the Brightcove video view
                fragmentOptInVideoView.gone()
                //Sets the button state to REPLAY
                fragmentOptInVideoButton.state = ItvVideoButton.State.REPLAY
            }
            EventType.VIDEO_SIZE_KNOWN -> {
                //Adjusts the dimension of the brightcove view to preserve the aspect ratio

                resizeVideo(event)
            }
            EventType.PLAY -> {
                //Shows the Brightcove video view
                fragmentOptInVideoView.visible()
            }
        }
    }

    // Width is fitted to the view's current height and the video's aspect ratio. For example, a
    // 1920x1080 video gives a ratio of 0.5625. A 540-pixel height then gives a width of 960, and a
    // 1080-pixel root gives a translation of 540. The result is adjust = padding + 480 - 540 =
    // padding - 60.
    private fun resizeVideo(event: Event) {
        //Stops the resizing of the video if already resized


        if (isVideoResized)
            return

        //Adjust video size

        val ratio = event.getIntegerProperty(
                "width"
        ).toFloat().let { current ->
            event.getIntegerProperty(
                    "height"
            ) / current
        }

        val height = fragmentOptInVideoView.height
        // The ratio is height over width, so dividing the height by it gives the width that keeps
        // the aspect ratio.
        val width = height.toFloat() / ratio
        val translation = fragmentOptInRoot.width / 2
        val adjust = requireContext().dpToPx(R.dimen.space_page_horizontal) + width / 2 - translation

        fragmentOptInVideoView.layoutParams = FrameLayout.LayoutParams(width.toInt(), height)
        // Shifting by -adjust puts the video's centre at half the root width minus the page
        // horizontal spacing.
        fragmentOptInVideoView.translationX = -adjust

        isVideoResized = true
    }

    //endregion

    //region Views
    private fun setupViews() {
        //Starts the background animation
        fragmentOptInBackground.startAnimation(0.1F, false)

        //Setups Terms Button
        fragmentOptInTermsButton.onClick {
            // The terms come back through stateStream as optInTerms, and render then opens the
            // terms sheet.
            viewModel.loadOptInTerms()
        }

        //Setups Not Decided Button
        fragmentOptInLaterButton.onClick {
            // Choosing later posts NO_DECISION for the current competition; the no button posts
            // OPT_OUT the same way.
            viewModel.postUserOptIn(competition, OptInState.NO_DECISION)
        }

        //Hides button glow
        fragmentOptInYesButton.showGlow(false)
        fragmentOptInNoButton.let { button ->
            //Hides button glow
            button.showGlow(false)

            //Setups Not Interested Button
            button.onClick {
                viewModel.postUserOptIn(competition, OptInState.OPT_OUT)
            }
        }

        //Setups Video Button
        fragmentOptInVideoButton.onClick {
            fragmentOptInVideoView.visible()

            // The button's current state, set by the video events, decides what a tap does; a tap
            // while LOADING does nothing.
            when (fragmentOptInVideoButton.state) {
                ItvVideoButton.State.PLAY -> fragmentOptInVideoView.start()
                ItvVideoButton.State.PAUSE -> fragmentOptInVideoView.pause()
                ItvVideoButton.State.REPLAY -> {
                    // Clearing the flag before restarting means a pause during the replay shows
                    // PLAY rather than REPLAY.
                    isVideoCompleted = false

                    fragmentOptInVideoView.start()
                }
                ItvVideoButton.State.LOADING -> { /* no behaviour */
                }
            }
        }
    }

    // Each non-null field of the state is applied on its own, and null fields leave the views
    // unchanged. This means a state that carries only isLoading keeps the config text already
    // shown.
    private fun render(state: ViewState) {
        //Loads text from the opt-in config

        with(state.optInConfig) {
            if (this != null) {
                // Each config string is escaped before being passed to visibleIfNotBlank.
                fragmentOptInPlaceholder1.visibleIfNotBlank(optinPlaceholderText1.escapeHtml())
                fragmentOptInPlaceholder2.visibleIfNotBlank(optinPlaceholderText2.escapeHtml())
                fragmentOptInPlaceholder3.visibleIfNotBlank(optinPlaceholderText3.escapeHtml())
                fragmentOptInBody1.visibleIfNotBlank(optinBodyText1.escapeHtml())
                fragmentOptInBody2.visibleIfNotBlank(optinBodyText2.escapeHtml())
                fragmentOptInLaterButton.visibleIfNotBlank(optinNavButtonDecideLater.escapeHtml())

                fragmentOptInYesButton.apply {
                    setHeaderText(optinNavButtonInterested.escapeHtml())

                    this.onClick {
                        // The interested button opens the details page directly with sourceType,
                        // rather than posting a decision through the view model.
                        changePage(OptInDetailsPage(sourceType))
                    }
                }

                fragmentOptInNoButton.let { button ->
                    button.setHeaderText(optinNavButtonNotInterested.escapeHtml())

                }
            }
        }

        //Sets the progress state

        state.isLoading?.let { isLoading ->
            val buttonColor = if (isLoading) ItvButton.Color.GRAY else ItvButton.Color.MAIN

            // While loading, the terms, yes and no buttons are disabled and greyed, the later
            // button is hidden and the status view is shown. A false value reverses all of this.
            fragmentOptInTermsButton.isEnabled = !isLoading

            fragmentOptInYesButton.let { button ->
                button.isEnabled = !isLoading
                button.setColor(buttonColor)
            }

            fragmentOptInNoButton.let { button ->
                button.isEnabled = !isLoading
                button.setColor(buttonColor)
            }

            fragmentOptInLaterButton.visibleIf(!isLoading)
            fragmentOptInStatus.visibleIf(isLoading)

            // Navigation is blocked while a request is in progress and unblocked when it finishes.
            blockNavigation(isLoading)
        }

        //Creates opt-in sheet details to view terms and conditions

        state.optInTerms?.let { terms ->
            ItvOptInNoticeSheet.createTermsConditions(terms)
                    .show(requireActivity().supportFragmentManager, "TermsConditions")
        }

        //Shows error messages

        state.error?.let { error ->
            fragmentOptInRoot.showErrorSnackbar(error.messageText)
        }
    }

    //endregion
}
