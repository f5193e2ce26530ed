/*
 * Lists authentication outcomes by numeric id; byId returns null for an unknown id, unlike
 * AuthenticationError.byId.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

enum class AuthenticationResult(val id: Int) {
    ConfigurationSuccess(1),
    ShowThanksForRegistration(2),
    Authorized(3),
    LoggedOut(4),;

    companion object {
        fun byId(id: Int) = values().firstOrNull { it.id == id }
    }
}
