/*
 * Lists vote authentication failures, each pairing a numeric id with a string key; byId maps an id
 * back to a constant, and getTitle gives one shared title key for every error.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

enum class AuthenticationError(val id: Int, val description: String) {
    RegistrationLogin(1,"text_vote_error_login_or_registration"),
    RegistrationTokenRetrieval(2,"text_vote_error_token_retrieval"),
    RegistrationTokenSaving(3,"text_vote_error_token_saving"),
    RegistrationTokenParsing(4,"text_vote_error_token_parsing"),
    SignerTokenInvalid(5,"text_vote_error_token_invalid"),
    SignerTokenExpired(6,"text_vote_error_token_expired"),
    SignerEmailNotConfirmed(7,"text_vote_error_email_not_confirmed"),
    SignerTooManyRegistrationAttempts(8,"text_vote_error_too_many_registration_attempts"),
    SignerInvalidUserId(9,"text_vote_error_invalid_user_id"),
    SignerUserDoesntExist(10,"text_vote_error_user_does_not_exist"),
    /**
     * SignerInternal and SignerUnknown share one description key, so the two can't be told apart
     * by description alone.
     */
    SignerInternal(11,"text_vote_error_signature_retrieval"),
    SignerUnknown(12,"text_vote_error_signature_retrieval"),
    AppEmailNotConfirmed(13,"text_vote_error_email_not_confirmed"),
    AppEmailValidation(14,"text_vote_error_email_validation"),
    AppSignatureParsing(15,"text_vote_error_signature_parsing"),
    EnmasseSessionSigningError(16,"text_vote_error_session_signing"),
    AppEventSubscription(17,"text_vote_error_event_subscription"),
    AppLogOut(18,"text_vote_error_logout"),;

    companion object {
        /**
         * Scans the constants in order; an id with no match, such as 0 or 19, falls back to
         * SignerUnknown, so callers always get a constant and never null.
         */
        fun byId(id: Int) = values().firstOrNull { it.id == id } ?: SignerUnknown
    }

    /**
     * Every constant returns the same alert title key, whatever the error.
     */
    fun getTitle() = "text_vote_error_alert_title"
}
