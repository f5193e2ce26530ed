/*
 * Hosts a voting screen that sits behind an authentication step and swaps child screens in
 * R.id.container between login/registration, vote-open and vote-closed. When the screen
 * initialises or the connection comes back, it either shows the closed placeholder or creates an
 * AuthenticationProvider, starts authentication and shows the login/registration child. A
 * successful authentication sets authenticated and replays setEvent with the stored currentEvent.
 * setEvent then either maps an already-subscribed event's state to a screen, or registers event
 * callbacks and subscribes. Those callbacks keep switching between open and closed as elements
 * change, and the show* entry points always hop onto the UI thread through lifecycleActivity.
 * Authentication and subscription failures end in a tracked error dialog whose retry button calls
 * authenticate again on the same provider.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import co.evrato.fancompanion.R
import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.lvis.LViSBridge
import co.evrato.fancompanion.react.ui.vote.CompositeVoteFragment
import co.evrato.fancompanion.react.ui.vote.VoteClosedFragment
import co.evrato.fancompanion.react.ui.vote.VoteFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.MultiUserVoteFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.auth0.VoteLoginRegistrationFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.GAVoteErrorsTracker
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.fancompanion.ui.views.SelectableButton
import co.evrato.fancompanion.util.GlobalHelper

import java.util.Observer

import javax.inject.Inject

import uk.co.evrato.enmasse.core.Enmasse
import uk.co.evrato.enmasse.util.ResultCallback
import uk.co.evrato.lvis.core.LViS
import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.FlexiPoll
import uk.co.evrato.lvis.model.elements.base.Element

class AnonymousAuthFragment : BaseVoteFragment() {
    companion object {
        val TAG: String = AnonymousAuthFragment::class.java.simpleName

        /**
         * Takes no arguments and returns a fresh instance on every call, so callers never share
         * state between instances.
         */
        fun getInstance(): AnonymousAuthFragment {

            return AnonymousAuthFragment()
        }
    }

    /**
     * Holds the error dialog currently on screen. A new error dismisses it before building
     * another, so dialogs never stack.
     */
    private var dialog: AlertDialog? = null
    /**
     * Created lazily by initAuthProvider and reused while it is non-null. onDestroy releases it
     * and sets it back to null.
     */
    private var authProvider: AuthenticationProvider? = null
    /**
     * Stays null until onViewCreated. An error reported before then skips tracking through the
     * safe call but can still show the dialog.
     */
    private var errorsTracker: GAVoteErrorsTracker? = null
    /**
     * Gates setEvent. Inside this class it is only ever set to true, and only in the provider's
     * onSuccess.
     */
    var authenticated = false

    /**
     * Stored even before authentication, so onSuccess can replay the latest event through
     * setEvent.
     */
    var currentEvent: Event? = null
    /**
     * The last child put into R.id.container by one of the three show*Fragment methods.
     */
    private var detailFragment: Fragment? = null
    /**
     * Receives IEvratoVote.State values with a null Observable argument whenever the open or
     * closed screen is shown.
     */
    private var stateListener: Observer? = null

    /**
     * Filled by the Dagger injection in onAttach and read by onElementPublished and
     * getTopicsHelper. Reading it before injection throws an UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var mTopicsHelper: TopicsHelper


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Injection runs in onAttach, which comes before onCreateView and before any event
        // callback can reach mTopicsHelper.
        RMApplication.daggerComponentFactory.initAppComponent().inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Called before inflating, so it runs again each time a new view is created.
        subscribeOnLViS()
        return inflater.inflate(R.layout.fragment_evrato_vote_auth0, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tracker needs a context and the GA id from AppSetup, so it is built only once the
        // view exists.
        initErrorsTracker()
    }

    /**
     * The provider is released on destroy and the field is cleared, so initAuthProvider creates
     * a new one for a new view.
     */
    override fun onDestroy() {
        super.onDestroy()
        authProvider?.release()
        authProvider = null
    }

    /**
     * A disconnect shows the spinner and leaves the current child in place. A reconnect reruns
     * onInit, which reuses any existing provider because initAuthProvider returns early. It then
     * authenticates again and puts the login/registration child back.
     */
    override fun onConnectionChanged(connected: Boolean) {
        VoteLogger.log(TAG, "onConnectionChanged connected=" + connected)

        if (!connected) {
            showProgress()
        } else {
            onInit()
        }
    }

    private fun scheduleLoginRegistration() {
        // If the fragment has no activity, nothing is scheduled and the current child stays.
        lifecycleActivity?.runOnUiThread { this.showLoginRegistrationFragment() }
    }

    private fun showLoginRegistrationFragment() {
        VoteLogger.log(TAG, "showVoteRegistrationOrLoginScreen")

        val fragment = VoteLoginRegistrationFragment()
        // Any notification from the login/registration child, whatever its arguments, triggers
        // authenticate on whichever provider exists at that moment.
        fragment.addObserver { _, _ ->
            authProvider?.authenticate()
        }

        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment, VoteLoginRegistrationFragment::class.java.simpleName)
        // commitAllowingStateLoss lets the swap run even after the activity has saved its state.
        // The cost is that the change may be missing after a restore.
        fragmentTransaction.commitAllowingStateLoss()

        detailFragment = fragment

        hideProgress()
    }

    private fun showVoteClosedFragment() {
        VoteLogger.log(TAG, "showVoteClosed")

        val fragment = VoteClosedFragment()
        fragment.setRootViewColor(android.R.color.transparent)
        fragment.setAppSpecificOptions(homeActivity?.getAppSpecificOptions())

        val fragmentTransaction = childFragmentManager.beginTransaction()
        fragmentTransaction.replace(R.id.container, fragment, VoteClosedFragment::class.java.simpleName)
        fragmentTransaction.commitAllowingStateLoss()

        detailFragment = fragment

        // The listener hears Closed only after the closed screen has been committed.
        stateListener?.update(null, IEvratoVote.State.Closed)

        hideProgress()
    }

    private fun showVoteOpenFragment(event: Event, element: FlexiPoll) {
        VoteLogger.log(TAG, "showVoteOpen event=" + event.name + " element=" + element.id)

        val fragment: VoteFragment
        // Composite elements get their slave elements from the event. Only the non-composite
        // screen receives the provider's external identity.
        if (LViSBridge.isCompositeVoteElement(element)) {
            val compositeVoteFragment = CompositeVoteFragment()
            compositeVoteFragment.setSlaveElements(VoteHelper.getSlaveElements(event, element))
            fragment = compositeVoteFragment
        } else {
            val multiUserVoteFragment = MultiUserVoteFragment()
            multiUserVoteFragment.setExternalIdentity(authProvider?.getExternalIdentity()?:null)
            fragment = multiUserVoteFragment
        }
        fragment.setRootViewColor(android.R.color.transparent)
        fragment.setAppSpecificOptions(homeActivity?.getAppSpecificOptions())
        fragment.setData(event, element)
        fragment.setIsVote(true)

        val fragmentTransaction = childFragmentManager.beginTransaction()
        // Both subclasses share the VoteFragment tag, so replace leaves a single vote child in the
        // container.
        fragmentTransaction.replace(R.id.container, fragment, VoteFragment::class.java.simpleName)
        fragmentTransaction.commitAllowingStateLoss()

        detailFragment = fragment

        stateListener?.update(null, IEvratoVote.State.Open)

        hideProgress()

        // The hook is attached after the commit. When the vote fragment runs it, the screen
        // switches to closed.
        observeVoteFragment(fragment)
    }

    private fun observeVoteFragment(fragment: VoteFragment) {
        fragment.externalObserver = Runnable {
            showVoteClosed()
        }
    }

    /**
     * Event and connection callbacks may arrive off the main thread, so the state decision is
     * posted to the UI thread. If there is no activity, it is dropped.
     */
    override fun onInit() {
        lifecycleActivity?.runOnUiThread { initVoteState() }
    }

    private fun initVoteState() {
        // With the placeholder flag on, no provider is created and authenticated never becomes
        // true, so later setEvent calls only store the event.
        val showVotePlaceholder = AppSetup.getBoolean("show_vote_closed_placeholder")

        VoteLogger.log(TAG, "onInit showVotePlaceholder=" + showVotePlaceholder)

        if (showVotePlaceholder) {
            showVoteClosed()
        } else {
            initAuthProvider()

            // Does nothing if initAuthProvider could not create a provider because
            // lifecycleActivity was null.
            startAuthentication()
        }
    }

    /**
     * For example, setEvent(e) before authentication only stores e. Once onSuccess calls
     * setEvent(currentEvent), the same e either opens or closes the screen (if already subscribed)
     * or gets callbacks plus a subscription. A null event always closes the screen.
     */
    override fun setEvent(event: Event?) {
        VoteLogger.log(TAG, "setEvent event=" + (event?.name ?: "null") + " authenticated=" + authenticated)

        currentEvent = event

        if (!authenticated) {
            return
        }

        if (event == null) {
            showVoteClosed()

            return
        }

        if (event.isSubscribed) {
            handleEventState(event.state)
        } else {
            // The callbacks are registered before the subscription request goes out, so they are
            // in place whatever the subscription triggers.
            listenToEvent(event)
            subscribeToEvent(event)
        }
    }

    override fun setStateListener(observer: Observer) {
        this.stateListener = observer
    }

    override fun getDetailFragment(): Fragment? {
        return detailFragment
    }

    /**
     * showingFragment comes from the base class. Only a VoteFragment yields an element, so the
     * closed or login screen gives null.
     */
    fun getShowingVoteElement(): Element? {
        val fragment = showingFragment
        if (fragment is VoteFragment) {
            return fragment.getElement()
        }

        return null
    }

    private fun listenToEvent(event: Event) {
        VoteLogger.log(TAG, "listen event=" + event.name)

        event.registerCallback(object : Event.Callback {
            override fun onUpdated() {

            }

            // Acts only when this event's vote element exists and has the same id as the current
            // event's vote element. A callback from an event that is no longer current is
            // therefore ignored.
            override fun onStateChanged(state: Event.State) {
                VoteLogger.log(TAG, "listen event=" + (event.name ?:"null") + " onStateChanged state=" + state)

                val currentEvent = currentEvent
                if (currentEvent != null) {
                    val voteElement = VoteHelper.getVoteElement(event)
                    val currentVoteElement = VoteHelper.getVoteElement(currentEvent)

                    if (voteElement != null && voteElement.id == currentVoteElement?.id) {
                        handleEventState(state)

                        VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onStateChanged")
                        checkRunningVoteTriggerElement(event, this@AnonymousAuthFragment)
                    }
                }
            }

            // Reopens the vote with fresh data only when the updated element is this event's vote
            // element. Updates to other elements leave the screen alone, and an event without a
            // vote element closes it.
            override fun onElementUpdated(element: Element) {
                VoteLogger.log(TAG, "listen event=" + (event.name ?:"null") + " onElementUpdated element=" + element.id)

                val voteElement = VoteHelper.getVoteElement(event)
                if (voteElement != null) {
                    if (voteElement == element) {
                        showVoteOpen(event, voteElement)
                    }
                } else {
                    showVoteClosed()
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementUpdated")
                checkRunningVoteTriggerElement(event, this@AnonymousAuthFragment)
            }

            // Reacts only when the revoked element is the one on screen. It falls back to the
            // event's next vote element, or to the closed screen if there is none.
            override fun onElementRevoked(element: Element) {
                VoteLogger.log(TAG, "listen event=" + (event.name ?:"null") + " onElementRevoked element=" + element.id)

                if (element == getShowingVoteElement()) {
                    val voteElement = VoteHelper.getVoteElement(event)

                    if (voteElement != null) {
                        showVoteOpen(event, voteElement)
                    } else {
                        showVoteClosed()
                    }
                }

                VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementRevoked")
                checkRunningVoteTriggerElement(event, this@AnonymousAuthFragment)
            }

            // Elements outside the subscribed topics are ignored completely. Trigger elements
            // never open the vote, but they still reach checkRunningVoteTriggerElement.
            override fun onElementPublished(element: Element) {
                VoteLogger.log(TAG, "listen event=" + (event.name ?:"null") + " onElementPublished element=" + element.id)

                if (mTopicsHelper.hasSubscribedTopics(element, event)) {
                    if (!LViSBridge.isVoteTriggerElement(element)) {
                        val topElement = VoteHelper.getVoteElement(event)

                        if (topElement != null) {
                            showVoteOpen(event, topElement)
                        }
                    }

                    VoteLogger.log(TAG, "listen | will checkRunningVoteTriggerElement FROM onElementPublished")
                    checkRunningVoteTriggerElement(event, this@AnonymousAuthFragment)
                }
            }
        })
    }

    private fun subscribeToEvent(event: Event) {
        VoteLogger.log(TAG, "subscribe event=" + event.name)

        LViS.getInstance().subscribe(event, object : ResultCallback {
            override fun onSuccess(result: Any?) {
                VoteLogger.log(TAG, "subscribe event=" + event.name + " onSuccess")
            }

            // A success is only logged. A failure reports AppEventSubscription through the tracked
            // error dialog.
            override fun onFailure(reason: String) {
                VoteLogger.log(TAG, "subscribe event=" + event.name + " onFailure error=" + reason)

                showError(AuthenticationError.AppEventSubscription)
            }
        })
    }

    /**
     * UPCOMING closes the screen. ACTIVE opens the vote only when the current event has a vote
     * element that is not stopped, and closes it otherwise. FINISHED tells the listener Closed
     * before closing. Any other state, or ACTIVE with no current event, changes nothing.
     */
    internal fun handleEventState(state: Event.State) {
        when (state) {
            Event.State.UPCOMING -> showVoteClosed()
            Event.State.ACTIVE -> {
                if (currentEvent != null) {
                    val event = currentEvent!!
                    val voteElement = VoteHelper.getVoteElement(event)

                    if (voteElement != null && !voteElement.isStopped) {
                        showVoteOpen(event, voteElement)

                        VoteLogger.log(TAG, "handleEventState | will checkRunningVoteTriggerElement FROM case ACTIVE")
                        checkRunningVoteTriggerElement(event, this)
                    } else {
                        showVoteClosed()

                        VoteLogger.log(TAG, "handleEventState | will checkRunningVoteTriggerElement FROM case ACTIVE")
                        checkRunningVoteTriggerElement(event, this)
                    }
                }
            }
            Event.State.FINISHED -> {
                stateListener?.update(null, IEvratoVote.State.Closed)
                showVoteClosed()
            }
            else -> { }
        }
    }

    /**
     * Posted to the UI thread because fragment transactions must run there. Without an activity
     * the request is lost.
     */
    override fun showVoteOpen(event: Event, element: FlexiPoll) {
        lifecycleActivity?.runOnUiThread { this.showVoteOpenFragment(event, element) }
    }

    /**
     * Like showVoteOpen, this does nothing while the fragment has no activity.
     */
    override fun showVoteClosed() {
        lifecycleActivity?.runOnUiThread { this.showVoteClosedFragment() }
    }

    /**
     * The instance lock plus the null check mean concurrent or repeated calls create at most one
     * provider until onDestroy clears it.
     */
    @Synchronized
    private fun initAuthProvider() {
        if (authProvider != null) {
            return
        }

        val activity = lifecycleActivity
        if (activity != null) {
            authProvider = AuthenticationProvider.getInstance(activity, object : AuthenticationProvider.AuthenticationObserver {
                override fun onSuccess(result: AuthenticationResult) {
                    VoteLogger.log(TAG, "Authorized")

                    authenticated = true

                    // Replays whatever event arrived while authentication was pending, now that
                    // the authenticated gate is open.
                    setEvent(currentEvent)
                }

                override fun onFailure(error: AuthenticationError) {
                    VoteLogger.log(TAG, "AuthenticationObserver: onFailure")

                    showError(error)
                }
            })
        }
    }

    /**
     * authenticate is started and the login/registration child is scheduled right away. That
     * child's observer later calls authenticate again.
     */
    private fun startAuthentication() {
        if (authProvider != null) {
            authProvider!!.authenticate()

            scheduleLoginRegistration()
        }
    }

    /**
     * The error is tracked whether or not the fragment is added. The dialog is shown only while it
     * is added and has an activity.
     */
    private fun showError(error: AuthenticationError) {
        VoteLogger.log(TAG, "showError error=$error")

        errorsTracker?.trackEvent(GAVoteErrorsTracker.Category.PLATFORM, error.name, Enmasse.getInstance().sessionId)

        if (isAdded) {
            val activity = lifecycleActivity

            activity?.runOnUiThread {
                // Dismisses a dialog left by an earlier error before building the next one.
                dialog?.dismiss()

                val builder = AlertDialog.Builder(activity)

                val inflater = layoutInflater

                // The dialog cannot be cancelled, so the user must press retry or cancel to close
                // it.
                builder.setCancelable(false)

                val dialogView = inflater.inflate(R.layout.general_dialog_second_option, null)

                val title = dialogView.findViewById<TextView>(R.id.title)
                title.text = AppSetup.getString(error.title)

                val text = dialogView.findViewById<TextView>(R.id.text)
                text.text = AppSetup.getString(error.description)

                val retryButton = dialogView.findViewById<SelectableButton>(R.id.retry_button)
                retryButton.text = AppSetup.getString("text_vote_error_alert_try_again_button")
                // Retry reuses the same provider. Its outcome arrives again through the observer's
                // onSuccess or onFailure.
                retryButton.setOnClickListener {
                    dialog?.dismiss()
                    authProvider?.authenticate()
                }

                val cancelButton = dialogView.findViewById<SelectableButton>(R.id.cancel_button)
                cancelButton.text = AppSetup.getString("text_vote_error_alert_login_or_register_again_button")
                // Cancel only closes the dialog. The login/registration child shown earlier stays
                // underneath.
                cancelButton.setOnClickListener { dialog?.dismiss() }

                builder.setView(dialogView)

                dialog = builder.create()
                dialog?.window?.attributes?.windowAnimations = R.style.DialogAnimation
                dialog?.window?.setBackgroundDrawableResource(R.color.transparent)
                dialog?.show()

                // The width is adjusted after show() because the window is set up only by then.
                GlobalHelper.fixDialogWidth(activity, dialog)

                hideProgress()
            }
        }
    }

    /**
     * Looks up R.id.progress in the current view each time. Without a view this is a no-op.
     */
    fun showProgress() {
        VoteLogger.log(TAG, "showProgress")

        val progressBar = this.view?.findViewById<View>(R.id.progress) as ProgressBar?
        progressBar?.visibility = View.VISIBLE
    }

    fun hideProgress() {
        VoteLogger.log(TAG, "hideProgress")

        val progressBar = this.view?.findViewById<View>(R.id.progress) as ProgressBar?
        progressBar?.visibility = View.GONE
    }

    private fun initErrorsTracker() {
        // Built with the GA id read from AppSetup under the text_vote_error_reports_ga_id key.
        errorsTracker = GAVoteErrorsTracker(context, AppSetup.getString("text_vote_error_reports_ga_id"))

        VoteLogger.log(TAG, "// -----")
    }

    /**
     * Hands the injected helper to the base class, which needs it after onAttach has run.
     */
    override fun getTopicsHelper(): TopicsHelper {
        return mTopicsHelper
    }
}
