/*
 * Holds string constants for analytics event labels in an open base class that
 * AdobeAnalyticsTracker extends, so subclasses can reach them as Label and PrefixLabel.
 */
package co.evrato.fancompanion.services.analytics

open class ATracker {
    object Label {
        const val REGISTER = "Register"
        const val CONFIRM = "Confirm"
        const val REJECT = "Reject"
        const val THANKS_FOR_VOTE = "Thanks For Vote"
        const val VOTE_OPEN = "Vote Open"
        const val VOTE_NOT_OPEN = "Vote Not Open"
        const val MEDIUM_BANNER = "Medium Banner"
        const val SCROLLED_ITEMS = "Scrolled Items"
        const val LEADER_BOARD = "Leaderboard"
        const val AGE_GATE_ADULT = "age_gate_adult"
        const val AGE_GATE_UNDERAGE = "age_gate_underage"
    }

    object PrefixLabel {
        /**
         * The spaces on both sides let this be placed between two words by plain concatenation,
         * with no separators added.
         */
        const val INSTAGRAM = " Instagram "
    }
}
