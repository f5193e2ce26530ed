/*
 * Groups five string constants naming voting types, each the lower-case spelling of its constant
 * name.
 */
package co.evrato.fancompanion.ui.navigation.vote

object VotingTypes {
    const val NONE: String = "none"
    const val AUTH0: String = "auth0"
    const val RECAPTCHA: String = "recaptcha"
    const val TWILIO: String = "twilio"
    const val TECTONIC: String = "tectonic"
}
