/*
 * Shows a lobby of competitions: it fetches the remote config and the active competitions in
 * parallel, keeps the allowed ones and lays them out as animated cards, or shows an empty or error
 * panel with an action button. `loadCompetitions` drives the flow on a main-thread coroutine scope
 * and saves the config into the repository before any card exists, because the click handler later
 * reads asset URLs from it. Each card's view id is its competition id, so the click handler and
 * the broadcast receiver can find a card again by id. While the view is attached, a local
 * broadcast receiver hides and restores the tapped card around the shared-image transition to the
 * entry screen.
 */
package com.landetix.itvandroidsdk.ui.lobby

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.net.Uri
import android.util.AttributeSet
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.cardview.widget.CardView
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.data.model.RemoteConfig
import com.landetix.itvandroidsdk.data.model.error.CloudError
import com.landetix.itvandroidsdk.di.ItvCloudProvider
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.ui.common.ItvCompetitionCard
import com.landetix.itvandroidsdk.ui.entry.EntryActivity
import com.landetix.itvandroidsdk.ui.utilities.SharedImagePayload
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.fadeOut
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.invisible
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.visible
import com.landetix.itvandroidsdk.utilities.extensions.visibleIfNotBlank

import kotlinx.android.synthetic.main.view_competitions_lobby.view.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

@SuppressLint("ResourceType")
class LobbyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Lazy, so the providers are first touched when a load or click needs them, not when the
     * layout is inflated.
     */
    private val itvCloud by lazy { ItvCloudProvider.getItvCloud() }
    private val configRepository by lazy {
        RepositoryProvider.getConfigRepository(context.applicationContext)
    }

    /**
     * Only these types reach the grid; a competition of any other type is dropped even when it is
     * active.
     */
    private val availableTypes =
        arrayOf(Competition.Type.PAID, Competition.Type.FREE, Competition.Type.BROADCAST)

    /**
     * The main dispatcher lets result handling touch views directly, and the parent Job lets
     * `clear()` cancel running loads while the scope stays usable for the next launch.
     */
    private val scope = CoroutineScope(Dispatchers.Main + Job())

    init {
        inflate(context, R.layout.view_competitions_lobby, this)
        // Lets child content that is moved by translation draw past this view's edges instead of
        // being cut off.
        clipChildren = false
    }

    /**
     * Removing the listener as well as the text keeps a retry or website action from an earlier
     * panel from firing later.
     */
    private fun hideError() {
        lobbyErrorLayout.gone()
        lobbyMessageText.text = ""
        lobbyErrorButton.setOnClickListener(null)
    }

    /**
     * Looks up the card by the id set in `setCompetitionsGrid`, measures its image on screen, and
     * passes that geometry to the entry screen so it can animate from the tapped image.
     */
    private fun onCompetitionClicked(competition: Competition) {
        val location = IntArray(2)
        val competitionCard: ItvCompetitionCard = findViewById(competition.id.toInt())
        val ivImageValue = competitionCard.findViewById<ImageView>(R.id.itvCompetitionCardImage)
        ivImageValue.getLocationOnScreen(location)

        // The y coordinate, `location[1]`, comes before the x coordinate, `location[0]`, in this
        // constructor's argument order.
        val payload = SharedImagePayload(
            competition.id.toInt(),
            competition.firstImage(configRepository.assetsUrl),
            competition.detailsImage(configRepository.assetsUrl),
            location[1],
            location[0],
            ivImageValue.width,
            ivImageValue.height
        )

        context.startActivity(EntryActivity.createIntent(context, competition, payload))
    }

    private fun onCompetitionsEmpty() {
        lobbyProgress.fadeOut()

        showError(
            context.getString(R.string.text_empty_competitions),
            R.drawable.itv_image_clock,
            context.getString(R.string.text_visit_itv)
        ) {
            // "win" is appended with no separator, so the stored website path needs a trailing
            // slash to produce a separate path segment.
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("${configRepository.websiteUrl}win"))
            )
        }
    }

    private fun onCompetitionsLoaded(
        competitions: List<Competition>,
        config: RemoteConfig
    ) {
        lobbyProgress.fadeOut()

        lobbyTitle.visibleIfNotBlank(config.mobileTitle)
        lobbySubTitle.visibleIfNotBlank(config.mobileSubTitle)

        setCompetitionsGrid(competitions)
    }

    /**
     * Must run before cards are shown, since clicks and the empty-state button read these
     * repository values.
     */
    private fun saveRemoteConfig(config: RemoteConfig) {
        with(configRepository) {
            assetsUrl = config.pathStaticAssets
            websiteUrl = config.pathWebsite
            otherCompsTitle = config.mobileOtherCompetitionsTitle
            optInConfig = config.optInConfig
            isAwardingTokens = config.isAwardingTokens
        }
    }

    /**
     * Tile width comes from the full screen width, not this view's width. For example, 1080 px
     * with a 16 px margin and 2 columns gives (1080 − 32) / 2 = 524 px; integer division drops any
     * remainder.
     */
    private fun setCompetitionsGrid(competitions: List<Competition>) {
        val columns = resources.getInteger(R.integer.itv_lobby_grid_columns)
        val gridMarginHorizontal =
            resources.getDimensionPixelSize(R.dimen.itv_lobby_grid_margin_horizontal)
        // The horizontal padding of each tile reuses the grid's horizontal margin dimension.
        val gridMarginButton =
            resources.getDimensionPixelSize(R.dimen.itv_lobby_grid_margin_horizontal)
        val gridTileMarginVertical =
            resources.getDimensionPixelSize(R.dimen.itv_lobby_grid_tile_margin_vertical)

        val screenWidth = Resources.getSystem().displayMetrics.widthPixels
        val widthMinusMargins = screenWidth - (gridMarginHorizontal * 2)
        val tileWidth = widthMinusMargins / columns

        competitions.forEach {
            val itvCompetitionCard = ItvCompetitionCard(context).apply {
                layoutParams = LinearLayout.LayoutParams(tileWidth, WRAP_CONTENT)
                setPadding(
                    gridMarginButton,
                    gridTileMarginVertical,
                    gridMarginButton,
                    gridTileMarginVertical
                )
                id = it.id.toInt()
                bind(it)
                onClick {
                    onCompetitionClicked(it)
                }
            }
            // Each card starts transparent and 80 px lower, and the loop below animates it back
            // into place.
            itvCompetitionCard.alpha = 0f
            itvCompetitionCard.translationY = 80f
            lobbyContainer.addView(itvCompetitionCard)
        }

        // The container was emptied in `loadCompetitions`, so the child indices match the new
        // cards in order.
        val viewsToAnimate = lobbyContainer as ViewGroup

        // Staggered slide-in of the tiles
        for (i in 0 until viewsToAnimate.childCount) {
            // The delay is (i + 1) × 100 ms, so the third card starts at 300 ms and settles at 650
            // ms.
            val childView = viewsToAnimate.getChildAt(i)
            childView
                .animate()
                .translationY(0f)
                .alpha(1f)
                .setDuration(350)
                .setStartDelay((i + 1) * 100L)
                .start()
        }
    }

    /**
     * Each call replaces the button's click action, so only the latest error's action runs.
     */
    private fun showError(
        message: String,
        @DrawableRes image: Int,
        buttonMessage: String,
        buttonAction: () -> Unit
    ) {
        lobbyErrorLayout.visible()
        lobbyErrorImage.setImageResource(image)
        lobbyMessageText.text = message
        lobbyErrorButton.setHeaderText(buttonMessage)
        lobbyErrorButton.onClick { buttonAction() }
    }

    /**
     * Cancels only the child coroutines; the scope's Job stays active so that a later
     * `loadCompetitions` can launch again.
     */
    fun clear() {
        scope.coroutineContext.cancelChildren()
    }

    /**
     * The steps run in a fixed order: clear the cards, hide the error, show progress, cancel any
     * earlier load, then launch. An empty or non-empty result both count as success.
     */
    @JvmOverloads
    fun loadCompetitions(callback: LobbyCallback = LobbyCallback.EMPTY) {
        lobbyContainer.removeAllViews()

        hideError()
        lobbyProgress.visible()

        // Cancelling first stops an older load from adding cards after `removeAllViews` has run.
        clear()
        scope.launch {
            try {
                // If either fetch fails, `coroutineScope` cancels the other one and rethrows the
                // failure to the catch below.
                coroutineScope {
                    val configCall = async { itvCloud.competitionsApi.fetchRemoteConfig() }
                    val competitionsCall = async { itvCloud.competitionsApi.fetchActiveCompetitions() }

                    val config = configCall.await()
                    val allCompetitions = competitionsCall.await()
                    val allowedCompetitions = mutableListOf<Competition>()

                    allCompetitions.forEach { competition ->
                        if (competition.isActive && competition.type in availableTypes) {
                            allowedCompetitions.add(competition)
                        }
                    }

                    // Saved only after both calls succeed, so a failed load leaves the earlier
                    // repository values in place.
                    saveRemoteConfig(config)

                    if (allowedCompetitions.isNotEmpty()) {
                        onCompetitionsLoaded(allowedCompetitions, config)
                    } else {
                        onCompetitionsEmpty()
                    }
                    callback.onSuccess()
                }
            } catch (e: Throwable) {
                // Rethrowing lets `clear()` or a reload cancel quietly, without an error panel or
                // an `onError` call.
                if (e is CancellationException) throw e
                // The retry button calls `loadCompetitions` again with the same callback, which
                // resets the whole view.
                showError(
                    message = CloudError.fromThrowable(e).message,
                    image = R.drawable.itv_connection_problem,
                    buttonMessage = context.getString(R.string.text_try_again),
                    buttonAction = { loadCompetitions(callback) }
                )
                lobbyProgress.fadeOut()
                callback.onError()
            }
        }
    }

    // Hides the tapped card while its image is shared with the entry screen
    private val messageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val payload =
                intent?.getParcelableExtra<SharedImagePayload>("EXTRA_IMAGE_PAYLOAD")
            // The payload's `imageViewId` is a card id from `setCompetitionsGrid`; the two lookups
            // each search again from this view.
            val imageCard: CardView? =
                findViewById<ItvCompetitionCard>(payload?.imageViewId ?: 0)
                    ?.findViewById(R.id.itvCompetitionCard)
            val titleText: TextView? =
                findViewById<ItvCompetitionCard>(payload?.imageViewId ?: 0)
                    ?.findViewById(R.id.itvCompetitionCardTitle)

            // Broadcasts for cards that this view doesn't hold are ignored.
            if (imageCard == null || titleText == null) return

            // On start the card and its title are hidden. On end the card reappears at once and
            // the title fades in over 200 ms.
            when (intent?.action) {
                "ACTION_SHARED_IMAGE_START" -> {
                    imageCard.invisible()
                    titleText.invisible()
                }
                "ACTION_SHARED_IMAGE_END" -> {
                    imageCard.visible()
                    titleText.fadeIn(200)
                }
            }
        }
    }

    /**
     * The receiver is registered only while the view is attached, and `onDetachedFromWindow`
     * unregisters it; both use the application-context manager.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        val intentFilter = IntentFilter().apply {
            addAction("ACTION_SHARED_IMAGE_START")
            addAction("ACTION_SHARED_IMAGE_END")
        }

        LocalBroadcastManager.getInstance(context.applicationContext)
            .registerReceiver(messageReceiver, intentFilter)
    }

    override fun onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(context.applicationContext)
            .unregisterReceiver(messageReceiver)

        super.onDetachedFromWindow()
    }
}
