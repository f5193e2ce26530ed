/*
 * Drives a poll screen from the state of vote trigger elements in an event.
 * checkRunningVoteTriggerElement picks the first topic-filtered trigger element whose time window
 * covers the current server time, subscribes to its state changes and reports ACTIVE or NOT_ACTIVE
 * to a listener. onTriggerStateChanged then either closes the vote or calls updateVoteView, which
 * chooses between the subclass's open and closed views. Subclasses supply the topics filter and
 * both views.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

import androidx.fragment.app.Fragment

import co.evrato.fancompanion.R
import co.evrato.fancompanion.react.ui.vote.VoteFragment
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteHelper
import co.evrato.fancompanion.ui.navigation.vote.evrato.utils.VoteLogger
import co.evrato.fancompanion.ui.topics.TopicsHelper

import uk.co.evrato.enmasse.core.Enmasse
import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.Data
import uk.co.evrato.lvis.model.elements.FlexiPoll
import uk.co.evrato.lvis.model.elements.base.Element

abstract class BaseVoteFragment : Fragment() {

    abstract val topicsHelper: TopicsHelper
    abstract fun showVoteOpen(event: Event, element: FlexiPoll)

    fun closeVote() {
        showVoteClosed()
    }

    abstract fun showVoteClosed()

    /**
     * Every trigger state is ignored when the event's poll does not have UI vote triggering
     * enabled; states other than ACTIVE and NOT_ACTIVE are ignored as well.
     */
    fun onTriggerStateChanged(triggerState: IEvratoVote.TriggerState, event: Event) {
        VoteLogger.log(
            TAG,
            "onTriggerStateChanged | triggerState=$triggerState"
        )
        val poll: FlexiPoll? = VoteHelper.getVoteElement(event)
        if (VoteHelper.isUiVoteTriggerEnabled(poll)) {
            VoteLogger.log(
                TAG,
                "onTriggerStateChanged | isUiVoteTriggerEnabled true"
            )
            when (triggerState) {
                IEvratoVote.TriggerState.NOT_ACTIVE -> {
                    closeVote()
                }
                IEvratoVote.TriggerState.ACTIVE -> {
                    updateVoteView(event, poll)
                }
                else -> {}
            }
        }
    }

    /**
     * A missing or stopped poll always gets the closed view; if a VoteFragment already sits in the
     * container the call does nothing, so repeated ACTIVE reports do not reopen the vote.
     */
    fun updateVoteView(event: Event, poll: FlexiPoll?) {
        if (poll == null || poll.isStopped) {
            showVoteClosed()
        } else if (showingFragment is VoteFragment) {
            return
        } else {
            showVoteOpen(event, poll)
        }
    }

    /**
     * Whatever fragment currently fills R.id.container in this fragment's child manager, or null
     * if there is none.
     */
    val showingFragment: Fragment?
        get() = childFragmentManager.findFragmentById(R.id.container)

    /**
     * Only the first running element is used, because the loop stops after registering on it. If
     * no element qualifies, the listener hears NOT_ACTIVE once.
     */
    fun checkRunningVoteTriggerElement(event: Event, triggerStateListener: IEvratoVote) {
        VoteLogger.log(TAG, "checkRunningVoteTriggerElement")
        val voteTriggerElements: MutableList<Element> = VoteHelper.getAllVoteTriggerElements(event)
        val filteredVoteTriggerElements = topicsHelper.filterElements(voteTriggerElements, event)
        var foundTriggerElement = false
        for (element in filteredVoteTriggerElements) {
            // Every filtered trigger element is assumed to be a Data; any other type makes this
            // cast throw ClassCastException.
            val volumeElement = element as Data
            // Server time is divided by 1000 and compared with publishedAt and duration:
            // publishedAt 100 and duration 30 give the window 100 to 129, so 129 counts as running
            // and 130 does not.
            val elementServerTimeSeconds: Long =
                Enmasse.getInstance().serverTime / 1000
            val elementStartTime: Long = volumeElement.publishedAt
            val elementEndTime: Long =
                volumeElement.publishedAt + volumeElement.duration
            if (elementStartTime <= elementServerTimeSeconds && elementEndTime > elementServerTimeSeconds) {
                foundTriggerElement = true;
                VoteLogger.log(
                    TAG,
                    "checkRunningVoteTriggerElement | VoteTriggerElement there is running"
                )
                // Any state other than Started reports NOT_ACTIVE and then searches again, so
                // another trigger element running at that moment can take over.
                volumeElement.registerCallback(object : Data.Callback {
                    override fun onStateChanged(state: Data.State?) {
                        if (state === Data.State.Started) {
                            triggerStateListener.onTriggerStateChanged(IEvratoVote.TriggerState.ACTIVE, event)
                        } else {
                            triggerStateListener.onTriggerStateChanged(IEvratoVote.TriggerState.NOT_ACTIVE, event)
                            VoteLogger.log(
                                TAG,
                                "checkRunningVoteTriggerElement | will checkRunningVoteTriggerElement FROM case Data.State.Stopped"
                            )
                            checkRunningVoteTriggerElement(event, triggerStateListener)
                        }
                    }
                })
                // Reports ACTIVE at once for the element already found running, without waiting
                // for its callback.
                triggerStateListener.onTriggerStateChanged(IEvratoVote.TriggerState.ACTIVE, event)
                break
            }
        }
        if (!foundTriggerElement) {
            VoteLogger.log(
                TAG,
                "checkRunningVoteTriggerElement | Not trigger element or Not active trigger element"
            )
            triggerStateListener.onTriggerStateChanged(IEvratoVote.TriggerState.NOT_ACTIVE, event)
        }
    }

    companion object {
        private val TAG: String = BaseVoteFragment::class.java.simpleName
    }
}
