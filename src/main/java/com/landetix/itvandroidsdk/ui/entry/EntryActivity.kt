/*
 * Shows a competition's entry screen: a details area with the title, HTML description, sponsors
 * and an entry-route pager sits over a shared image, and a fragment container holds the later
 * entry steps. The view model drives the screen through two streams. navigationStream feeds
 * changePage, which either swaps a fragment into itvEntryContainer or returns to the details.
 * viewStateStream feeds setViewState, which applies partial updates. Tapping the online enter
 * button asks for the next page and runs the hide transition, and returning to EntryPage runs the
 * show transition. Both transitions share the isAnimating flag, and the show transition, like
 * onResume, re-checks sign-in and entry limits for currentPage.
 */
package com.landetix.itvandroidsdk.ui.entry

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.snackbar.Snackbar
import com.landetix.itvandroidsdk.Environment
import com.landetix.itvandroidsdk.ItvConfig
import com.landetix.itvandroidsdk.R
import com.landetix.itvandroidsdk.analytics.ItvAnalytics
import com.landetix.itvandroidsdk.data.model.Competition
import com.landetix.itvandroidsdk.ui.SharedImageActivity
import com.landetix.itvandroidsdk.ui.base.BaseItvFragment
import com.landetix.itvandroidsdk.ui.common.ItvButton
import com.landetix.itvandroidsdk.ui.common.ItvButton.Color.GRAY
import com.landetix.itvandroidsdk.ui.common.ItvButton.Color.MAIN
import com.landetix.itvandroidsdk.ui.common.ItvNoticeSheet
import com.landetix.itvandroidsdk.ui.entry.routes.EntryRoutesAdapter
import com.landetix.itvandroidsdk.ui.entry.routes.pages.EntryRoutePage
import com.landetix.itvandroidsdk.ui.entry.routes.pages.OnlineRoutePage
import com.landetix.itvandroidsdk.ui.entry.routes.pages.PhoneRoutePage
import com.landetix.itvandroidsdk.ui.entry.routes.pages.PostalRoutePage
import com.landetix.itvandroidsdk.ui.entry.routes.pages.SmsRoutePage
import com.landetix.itvandroidsdk.ui.utilities.EntryPage
import com.landetix.itvandroidsdk.ui.utilities.Page
import com.landetix.itvandroidsdk.ui.utilities.PageHost
import com.landetix.itvandroidsdk.ui.utilities.PageHost.Direction
import com.landetix.itvandroidsdk.ui.utilities.SharedImagePayload
import com.landetix.itvandroidsdk.utilities.extensions.dpToPx
import com.landetix.itvandroidsdk.utilities.extensions.escapeHtml
import com.landetix.itvandroidsdk.utilities.extensions.onClick
import com.landetix.itvandroidsdk.utilities.extensions.onPageScrolled
import com.landetix.itvandroidsdk.utilities.extensions.animateIntValue
import com.landetix.itvandroidsdk.utilities.extensions.fadeIn
import com.landetix.itvandroidsdk.utilities.extensions.fadeOut
import com.landetix.itvandroidsdk.utilities.extensions.gone
import com.landetix.itvandroidsdk.utilities.extensions.hideKeyboard
import com.landetix.itvandroidsdk.utilities.extensions.isTablet
import com.landetix.itvandroidsdk.utilities.extensions.isVisible
import com.landetix.itvandroidsdk.utilities.extensions.screenSize
import com.landetix.itvandroidsdk.utilities.extensions.visible
import com.landetix.itvandroidsdk.utilities.extensions.visibleIf
import com.landetix.itvandroidsdk.utilities.extensions.withEndAction
import kotlinx.android.synthetic.main.activity_entry.*

internal open class EntryActivity : SharedImageActivity(), PageHost {

    // Intent extra keys that createIntent writes and the lazy properties below read back.
    companion object {
        const val EXTRA_COMPETITION = "EXTRA_COMPETITION"
        const val EXTRA_DEFAULT_TRANSITION = "EXTRA_DEFAULT_TRANSITION"
        const val EXTRA_NOT_TRANSLUCENT = "EXTRA_NOT_TRANSLUCENT"
        const val CURRENT_TAG = "CURRENT_TAG"
        /**
         * Used both as the image-height animation length and as the fade delay for the toolbar and
         * image, so those fades start as the height change ends.
         */
        const val TRANSITION_DURATION_MS = 350L

        /**
         * Competitions of type BROADCAST open BroadcastEntryActivity and every other type opens
         * this class, so both activities receive the same set of extras. The image payload is
         * stored under a literal key rather than a constant from this companion.
         */
        @JvmStatic
        fun createIntent(
            context: Context,
            competition: Competition,
            sharedImage: SharedImagePayload,
            defaultTransition: Boolean = false,
            notTranslucent: Boolean = false
        ): Intent {
            val intent = when (competition.type) {
                Competition.Type.BROADCAST -> Intent(context, BroadcastEntryActivity::class.java)
                else -> Intent(context, EntryActivity::class.java)
            }
            intent.putExtra(EXTRA_COMPETITION, competition)
            intent.putExtra(EXTRA_DEFAULT_TRANSITION, defaultTransition)
            intent.putExtra(EXTRA_NOT_TRANSLUCENT, notTranslucent)
            intent.putExtra("EXTRA_IMAGE_PAYLOAD", sharedImage)

            return intent
        }
    }

    // Every field is nullable, and setViewState treats null as "leave unchanged". An emission of
    // ViewState(showPleaseWait = true) therefore touches only the enter button and leaves the
    // phone view and messages as they are.
    internal data class ViewState(
        val showPhone: Boolean? = null,
        val phoneNumber: String? = null,
        val showEntriesExceeded: Boolean? = null,
        val showPleaseWait: Boolean? = null,
        @StringRes val message: Int? = null
    )

    lateinit var viewModel: EntryViewModel
    val competition: Competition by lazy {
        // The activity requires this extra: if it is missing, the non-null cast throws on first
        // access, which happens during setupView.
        intent?.getParcelableExtra<Competition>(EXTRA_COMPETITION) as Competition
    }
    private val routesAdapter: EntryRoutesAdapter by lazy {
        EntryRoutesAdapter(competition)
    }
    private val finishDefaultTransition: Boolean by lazy {
        intent?.getBooleanExtra(EXTRA_DEFAULT_TRANSITION, false) ?: false
    }
    private val notTranslucent: Boolean by lazy {
        intent?.getBooleanExtra(EXTRA_NOT_TRANSLUCENT, false) ?: false
    }
    private val compactImageHeight: Int by lazy { this.dpToPx(R.dimen.itv_compact_image_height) }
    // Falls back to the full screen height in pixels when the full-image dimension resolves to 0.
    private val fullImageHeight: Int by lazy {
        val imageHeight = this.dpToPx(R.dimen.itv_full_image_height)
        if (imageHeight == 0) {
            this.screenSize().heightPixels
        } else imageHeight
    }
    // Set only by blockNavigation; while it is true, onBackPressed returns before doing anything.
    private var isNavigationBlocked = false

    // The last page passed to changePage, starting at EntryPage. It is sent to checkEntriesLimit
    // so the view model knows where the user is.
    private var currentPage: Page = EntryPage

    //region Inits
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entry)

        // setupAnalytics runs before setupView because setupView logs the competition as
        // displayed. setupViewModel also runs before setupView, because the sponsors list reads
        // viewModel.assetsUrl and the click handlers call the view model.
        setupAnalytics()
        setupViewModel()
        setupView()

        runInitialTransition(savedInstanceState)
    }

    private fun setupAnalytics() {
        // In the TEST environment, analytics is switched off before ItvAnalytics is initialised.
        if (ItvConfig.environment == Environment.TEST) {
            ItvConfig.analyticsEnabled = false
        }
        ItvAnalytics.init(applicationContext)
    }

    private fun setupViewModel() {
        viewModel =
            ViewModelProviders.of(this, viewModelFactory).get(EntryViewModel::class.java).apply {
                // Both observers are bound to this activity's lifecycle, and the !! makes a null
                // emission throw.
                navigationStream.observe(this@EntryActivity, Observer { changePage(it!!) })
                viewStateStream.observe(
                    this@EntryActivity,
                    Observer<ViewState> { setViewState(it!!) }
                )
            }
    }

    open fun setupView() {
        setupOtherRoutesView()

        // When notTranslucent is set, the base layout gets an opaque white background.
        if (notTranslucent) {
            itvEntryBaseLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.itv_white))
        }

        // The view model picks the next page for this competition type and the details collapse at
        // the same time. The resulting page arrives later through navigationStream.
        routesAdapter.onEnterOnlineButtonClick = {
            viewModel.goNextPage(competition.type)
            runDetailsHideTransition()
            ItvAnalytics.logCompetitionEntered(competition.id)
        }
        itvEntryBackArrow.onClick { onBackPressed() }
        itvEntryTitle.text = competition.displayTitle?.escapeHtml()

        // From API 24 (N) the flagged Html.fromHtml overload is used with legacy mode. Older
        // devices use the deprecated single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itvEntryDescription.text =
                    Html.fromHtml(competition.content, Html.FROM_HTML_MODE_LEGACY)
        } else {
            @Suppress("DEPRECATION")
            itvEntryDescription.text = Html.fromHtml(competition.content)
        }

        itvEntryTermsConditions.onClick {
            ItvNoticeSheet.createTermsConditions(competition.id)
                .show(supportFragmentManager, "TermsConditions")
        }

        // At the top of the scroll the shadow is hidden. Once the view is scrolled, it fades in
        // only while the details layout is gone (after the hide transition) and only if it is not
        // already visible, so repeated scroll events do not restart the fade.
        itvEntryRootLayout.viewTreeObserver.addOnScrollChangedListener {
            if (itvEntryRootLayout.scrollY == 0) {
                itvEntryToolbarShadow.gone()
            } else {
                if (!itvEntryToolbarShadow.isVisible() && !itvEntryDetailsLayout.isVisible()) {
                    itvEntryToolbarShadow.fadeIn()
                }
            }
        }

        setupSponsorsView()
        setupOnHoldState()

        ItvAnalytics.logCompetitionDisplayed(competition.id)
    }

    private fun setupOtherRoutesView() {
        itvRoutesPager.adapter = routesAdapter
        // There can be at most four route pages (online, SMS, phone, postal), and a limit of 3
        // keeps all of them attached while any one is shown.
        itvRoutesPager.offscreenPageLimit = 3

        val pages = mutableListOf<EntryRoutePage>()
        // The online page is always first and is tagged so that findEnterButton can locate it
        // inside the pager.
        OnlineRoutePage(this).also {
            it.tag = "OnlineRoutePage"
            pages.add(it)
        }

        if (competition.entryRoutes.isSmsAvailable) {
            pages.add(SmsRoutePage(this))
        }
        if (competition.entryRoutes.isPhoneAvailable) {
            pages.add(PhoneRoutePage(this))
        }
        if (competition.entryRoutes.isPostalAvailable) {
            pages.add(PostalRoutePage(this))
        }

        val pagerHeightMax = this.dpToPx(R.dimen.itv_entry_routes_pager_height_max)
        val pagerHeightMin = this.dpToPx(R.dimen.itv_entry_routes_pager_height_min)
        val pagerHeightMinNoTabs = this.dpToPx(R.dimen.itv_entry_routes_pager_height_min_no_tabs)

        // When online is the only route, the tabs and the online page's image are hidden and the
        // pager gets a fixed height. The pager-resizing scroll listener is not installed in this
        // case.
        if (pages.size == 1 && pages[0] is OnlineRoutePage) {
            pages.firstOrNull { it is OnlineRoutePage }
                ?.findViewById<FrameLayout>(R.id.itvRouteOnlineImage)?.gone()
            itvRoutesTabs.gone()
            itvRoutesPager.layoutParams.height = pagerHeightMinNoTabs
            itvRoutesPager.requestLayout()
        } else {
            // While swiping from page 0 to page 1, the height grows linearly from min to max. For
            // example, with min 200 px, max 300 px and an offset of 0.5, the height is 200 + 100 ×
            // 0.5 = 250 px. At any later position the height stays at max.
            itvRoutesPager.onPageScrolled { position, positionOffset ->
                if (position == 0) {
                    itvRoutesPager.layoutParams.height =
                            (pagerHeightMin + (pagerHeightMax - pagerHeightMin) * positionOffset).toInt()
                    itvRoutesPager.requestLayout()
                } else {
                    itvRoutesPager.layoutParams.height = pagerHeightMax
                    itvRoutesPager.requestLayout()
                }
            }
        }

        routesAdapter.setPages(pages)
    }

    private fun setupSponsorsView() {
        // The sponsors list is hidden when there are no sponsors, but it is still bound with the
        // empty list.
        itvEntrySponsorsList.visibleIf(competition.sponsors.isNotEmpty())
        itvEntrySponsorsList.bind(competition.sponsors, viewModel.assetsUrl)
    }

    private fun setupOnHoldState() {
        // A competition on hold shows its own on-hold text, or the default string when that text
        // is null, in place of the route pager.
        if (competition.isOnHold) {
            itvEntryOnHold.visible()

            itvEntryOnHold.text =
                    competition.onHoldText?.escapeHtml() ?: getString(R.string.text_competition_on_hold)
            itvRoutesPager.gone()
        }
    }
    //endregion

    override val sharedImageView: ImageView get() = itvEntryImage

    // Returns null when the online page or its button is not found in the pager's views.
    fun findEnterButton() =
        itvRoutesPager.findViewWithTag<OnlineRoutePage>("OnlineRoutePage")
            ?.findViewById<ItvButton>(R.id.itvEntryButton)

    private fun setViewState(viewState: ViewState) {
        viewState.showPhone?.let { show ->
            itvEntryPhone.visibleIf(show)
        }
        viewState.phoneNumber?.let {
            itvEntryPhone.phone = it
            // Tapping "not you" on the phone view signs the user out through the view model.
            itvEntryPhone.onNotYouClickListener = { viewModel.signOut() }
        }
        viewState.message?.let {
            Snackbar.make(itvEntryRootLayout, it, Snackbar.LENGTH_LONG).show()
        }

        // The update is posted to the root layout's queue so the pager pages exist when the button
        // is looked up. Exceeding the entry limit turns the button gray, changes its header and
        // makes it not clickable.
        viewState.showEntriesExceeded?.let { entriesExceeded ->
            val enterNowText = competition.buttonText?.escapeHtml()
                ?: getString(R.string.text_enter_online_now)

            itvEntryRootLayout.post {
                findEnterButton()?.also { button ->
                    val headerText =
                        if (entriesExceeded) getString(R.string.text_entry_limit_exceeded)
                        else enterNowText

                    button.setHeaderText(headerText)
                    button.setColor(if (entriesExceeded) GRAY else MAIN)
                    button.isClickable = !entriesExceeded
                }
            }
        }
        // This path uses the same button as the entries-exceeded path. Posted runnables run in
        // order, so if one ViewState sets both fields, this later post decides the final header,
        // colour and clickability.
        viewState.showPleaseWait?.let { showPleaseWait ->
            val enterNowText = competition.buttonText?.escapeHtml()
                ?: getString(R.string.text_enter_online_now)
            val headerText =
                if (showPleaseWait) getString(R.string.text_please_wait) else enterNowText

            itvEntryRootLayout.post {
                findEnterButton()?.also { button ->
                    button.setHeaderText(headerText)
                    button.setColor(if (showPleaseWait) GRAY else MAIN)
                    button.isClickable = !showPleaseWait
                }
            }
        }
    }

    //region PageHost
    override val backArrow: View get() = itvEntryBackArrow

    // On tablets the details wrapper is used; on phones the inner details layout is used. Both
    // lists include the image header.
    override val detailsView: List<View> get() {
        return if (isTablet()) {
            listOf(itvEntryDetailsWrapper, itvEntryImageHeader)
        } else {
            listOf(itvEntryDetailsLayout, itvEntryImageHeader)
        }
    }

    /**
     * This behaves differently based on what [Page] you are navigating to.
     *
     * To see all possible paths this can take, search for `changePage(`
     */
    override fun changePage(page: Page) {
        // currentPage is updated for every page, including EntryPage, before any branching.
        currentPage = page

        // EntryPage adds no fragment transaction. The fragment currently tagged CURRENT_TAG stays
        // in the container and has its data cleared, while the show transition fades the container
        // out.
        if (page == EntryPage) {
            runDetailsShowTransition()
            (supportFragmentManager.findFragmentByTag(CURRENT_TAG) as? BaseItvFragment<*>)?.clearData()
        } else {
            supportFragmentManager.beginTransaction().apply {
                when (page.direction) {
                    Direction.FORWARD ->
                        setCustomAnimations(
                            R.anim.slide_in_from_right,
                            R.anim.slide_out_to_left
                        )
                    Direction.BACKWARD ->
                        setCustomAnimations(
                            R.anim.slide_in_from_left,
                            R.anim.slide_out_to_right
                        )
                    Direction.FADE -> setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    // NONE passes 0 for both animations, which means no animation.
                    Direction.NONE -> setCustomAnimations(0, 0)
                }
                // Every page is added under the same tag, so the EntryPage branch always finds the
                // latest fragment.
                replace(R.id.itvEntryContainer, page.createFragment(), CURRENT_TAG)
                // Allows the commit even after the activity state has been saved, at the cost of
                // possibly losing the transaction if the activity is recreated.
                commitAllowingStateLoss()
            }
            setTitle(page.title)
        }
    }

    // Overridden so the title goes into the custom toolbar text view. changePage calls it only for
    // pages other than EntryPage.
    override fun setTitle(titleId: Int) {
        itvEntryToolbarTitle.text = getString(titleId)
    }

    fun blockNavigation(block: Boolean) {
        isNavigationBlocked = block
        // The back arrow is hidden while navigation is blocked and shown again when it is
        // unblocked.
        itvEntryBackArrow.visibleIf(!block)
    }
    //endregion

    override fun onResume() {
        super.onResume()
        // Results of these checks come back through viewStateStream and update the phone view and
        // the enter button.
        viewModel.checkSignedIn()
        viewModel.checkEntriesLimit(competition, currentPage)
    }

    // Back presses are handled in order. Nothing happens while navigation is blocked. If a step
    // fragment is showing, the screen returns to the details. Otherwise the activity finishes,
    // with the default transition when the intent asked for it.
    override fun onBackPressed() {
        if (isNavigationBlocked) return

        hideKeyboard(itvEntryRootLayout)
        if (itvEntryContainer.visibility == View.VISIBLE) {
            changePage(EntryPage)
        } else if (finishDefaultTransition) {
            finishDefaultTransition()
        } else {
            super.onBackPressed()
        }
    }

    // Phones only. The image height and the container's top margin are set to the same value, so
    // the container always starts right under the image. For example, a compact height of 120 px
    // gives a top margin of 120 px.
    open fun changeLayoutParams(height: Int) {
        if (isTablet()) return

        sharedImageView.layoutParams.height = height
        sharedImageView.requestLayout()

        (itvEntryContainer.layoutParams as FrameLayout.LayoutParams).topMargin = height
        itvEntryContainer.requestLayout()
    }

    open fun runDetailsHideTransition() {
        // This guard ignores a second trigger while an animation is running. isAnimating = false
        // runs only in the end action, so a cancelled animation would keep the transitions
        // blocked.
        if (isAnimating) return
        isAnimating = true

        // The view first scrolls back to the top so the collapse is seen from the start.
        if (itvEntryRootLayout.scrollY != 0) {
            itvEntryRootLayout.smoothScrollTo(0, 0)
        }

        // Animates the image height from full to compact. Hiding the details layout in the end
        // action is what lets the scroll listener show the toolbar shadow afterwards.
        animateIntValue(
            fullImageHeight,
            compactImageHeight,
            TRANSITION_DURATION_MS,
            interpolator
        ) {
            changeLayoutParams(it)
        }.withEndAction {
            itvEntryDetailsLayout.gone()

            isAnimating = false
        }

        // The container and the detail views fade in opposite directions with the same 100 ms
        // delay, so they cross-fade. The on-hold text is faded only when it was shown.
        itvEntryContainer.fadeIn(delay = 100L)

        itvEntryTitle.fadeOut(delay = 100L)
        itvRoutesPager.fadeOut(delay = 100L)
        itvEntryDescription.fadeOut(delay = 100L)
        itvEntryTermsConditions.fadeOut(delay = 100L)
        itvEntryPhone.fadeOut(delay = 100L)
        itvEntrySponsorsList.fadeOut(delay = 100L)
        if (competition.isOnHold) {
            itvEntryOnHold.fadeOut(delay = 100L)
        }

        // On phones the image fades out when the collapse ends, and the toolbar fades in at that
        // same moment.
        if (!isTablet()) {
            sharedImageView.fadeOut(delay = TRANSITION_DURATION_MS)
        }
        itvEntryToolbar.fadeIn(delay = TRANSITION_DURATION_MS)
    }

    open fun runDetailsShowTransition() {
        if (isAnimating) return
        isAnimating = true

        if (itvEntryRootLayout.scrollY != 0) {
            itvEntryRootLayout.smoothScrollTo(0, 0)
        }

        itvEntryContainer.fadeOut(delay = 100L)
        // The details layout is made visible at once because the hide transition left it gone.
        // Without this, its children would fade in inside a hidden parent.
        itvEntryDetailsLayout.visible()
        itvEntryTitle.fadeIn(delay = 100L)
        itvEntryTermsConditions.fadeIn(delay = 100L)
        itvEntryPhone.fadeIn(delay = 100L)
        itvEntrySponsorsList.fadeIn(delay = 100L)
        if (competition.isOnHold) {
            itvEntryOnHold.fadeIn(delay = 100L)
        }
        // The pager returns only when the competition is not on hold, which matches
        // setupOnHoldState.
        if (!competition.isOnHold) {
            itvRoutesPager.fadeIn(delay = 100L)
        }
        itvEntryDescription.fadeIn(delay = 100L)

        if (!isTablet()) {
            sharedImageView.fadeIn(delay = TRANSITION_DURATION_MS)
        }
        itvEntryToolbar.fadeOut(delay = TRANSITION_DURATION_MS, toGone = false)
        // The shadow is hidden at once, because the scroll listener only manages it while the
        // details layout is gone.
        itvEntryToolbarShadow.gone()

        animateIntValue(
            compactImageHeight,
            fullImageHeight,
            TRANSITION_DURATION_MS,
            interpolator
        ) {
            changeLayoutParams(it)
        }.withEndAction {
            isAnimating = false
        }

        // Sign-in and the entry limit are checked again on return to the details, as in onResume,
        // so the enter button reflects the current state.
        viewModel.checkSignedIn()
        viewModel.checkEntriesLimit(competition, currentPage)
    }
}
