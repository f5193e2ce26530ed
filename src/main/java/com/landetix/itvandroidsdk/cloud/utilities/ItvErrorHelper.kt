/*
 * Maps a server error JSON object to a user-facing message. It searches the object's whole
 * serialized text for known codes, then falls back to its message or errorMessage field, then to a
 * generic text.
 */
package com.landetix.itvandroidsdk.cloud.utilities

import org.json.JSONObject

object ItvErrorHelper {

    const val CODE_NOT_PHONE_NUMBER = "validation.phone.notPhoneNumber"
    const val CODE_BAD_PASSCODE = "validation.passcode.badUserPassword"
    const val CODE_INVALID_PASSCODE = "Invalid passcode"
    const val CODE_INVALID_PASSCODE_FORMAT = "Passcode does not meet requirements"
    const val CODE_ENTRY_LIMIT_EXCEEDED = "Entry limit exceeded"
    const val CODE_CAPPING_EXCEEDED = "Capping has been exceeded"
    const val CODE_ACCOUNT_LOCKED = "Account is locked"
    const val CODE_TICKET_CAPPING_EXCEEDED = "error.tickets.capping-exceeded"

    const val CODE_UNEXPECTED = "Unexpected error. Please try again or contact us for assistance."

    fun getErrorMessage(json: JSONObject?): String {
        // A null object becomes the generic text itself. That text matches no code below, so the
        // else branch returns it unchanged.
        val data = json?.toString() ?: CODE_UNEXPECTED
        // Branch order sets priority, and matching is by substring anywhere in the text, keys
        // included. A body holding both the phone code and "Account is locked" yields the phone
        // message.
        return when {
            data.contains(CODE_NOT_PHONE_NUMBER) -> "Error. Please provide a valid phone number."
            data.contains(CODE_BAD_PASSCODE) -> "Error. Invalid passcode."
            data.contains(CODE_CAPPING_EXCEEDED) -> "Error. Capping for this payment method has been exceeded."
            data.contains(CODE_ACCOUNT_LOCKED) -> "Account is temporarily locked for security reasons.\nPlease try again in a few minutes."
            else -> if (json != null && json.has("message")) {
                json.getString("message")
            } else if (json != null && json.has("errorMessage")) {
                json.getString("errorMessage")
            } else CODE_UNEXPECTED
        }
    }
}
