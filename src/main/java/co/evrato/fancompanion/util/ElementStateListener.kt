/*
 * Forwards state changes of poll, diametric and quiz elements to a single-method callback,
 * ignoring their result and vote events. Registration is skipped on tablets and while a details
 * view for one of those element types is open, so setDetailsAreOpen must be called before listen
 * for the flag to take effect.
 */
package co.evrato.fancompanion.util

import androidx.annotation.Nullable
import co.evrato.fancompanion.RMApplication
import uk.co.evrato.lvis.model.elements.RegularPoll
import uk.co.evrato.lvis.model.elements.base.Diametric
import uk.co.evrato.lvis.model.elements.base.Element
import uk.co.evrato.lvis.model.elements.base.Quiz

object ElementStateListener {
    private var detailsAreOpen = false
    /**
     * The flag becomes true only when opening a RegularPoll, Diametric or Quiz; a null or other
     * element clears it.
     */
    fun setDetailsAreOpen(isOpen: Boolean, @Nullable element: Element?) {
        detailsAreOpen = (isOpen
                && (element is RegularPoll
                || element is Diametric
                || element is Quiz))
    }

    /**
     * Each call registers a new callback object.
     */
    fun listen(itemElement: Element, callback: Callback) {
        if (RMApplication.isTablet) return
        if (detailsAreOpen) return
        // Other element types get no callback.
        if (itemElement is RegularPoll) {
            itemElement.registerCallback(object : RegularPoll.Callback {
                override fun onResults() {}
                override fun onVote() {}
                override fun onStateChanged(state: RegularPoll.State) {
                    callback.onStateChanged()
                }
            })
        } else if (itemElement is Diametric) {
            itemElement.registerCallback(object : Diametric.Callback {
                override fun onResults() {}
                override fun onVote() {}
                override fun onStateChanged(state: Diametric.State) {
                    callback.onStateChanged()
                }
            })
        } else if (itemElement is Quiz) {
            itemElement.registerCallback(object : Quiz.Callback {
                override fun onResults() {}
                override fun onVote() {}
                override fun onStateChanged(state: Quiz.State) {
                    callback.onStateChanged()
                }
            })
        }
    }

    interface Callback {
        fun onStateChanged()
    }
}
