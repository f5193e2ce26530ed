/*
 * Keeps the user's phone, auth token and opt-in time in SharedPreferences, and writes them with
 * apply(), which updates memory at once and saves to disk in the background.
 */
package com.landetix.itvandroidsdk.data.repository.user

import android.content.SharedPreferences

class UserRepositoryImpl(private val storage: SharedPreferences) : UserRepository {

    companion object {
        const val KEY_PHONE = "ITV_COMPS_USER_PHONE"
        const val KEY_AUTH_TOKEN = "ITV_COMPS_USER_AUTH_TOKEN"
        const val KEY_OPTIN_TIME = "ITV_COMPS_OPTIN_TIME"
    }

    override val phone: String
        get() = storage.getString(KEY_PHONE, "") ?: ""
    override val token: String
        get() = storage.getString(KEY_AUTH_TOKEN, "") ?: ""
    override val optInTimestamp: Long
        get() = storage.getLong(KEY_OPTIN_TIME, 0)
    /**
     * Only the phone decides this, so a stored token with no phone still reads as signed out.
     */
    override val isSignedIn: Boolean
        get() = !storage.getString(KEY_PHONE, "").isNullOrBlank()

    override fun saveOptInTimestamp(timestamp: Long) {
        storage.edit().putLong(KEY_OPTIN_TIME, timestamp).apply()
    }

    override fun setSignedIn(authToken: String, phone: String) {
        storage.edit()
            .putString(KEY_AUTH_TOKEN, authToken)
            .putString(KEY_PHONE, phone)
            .apply()
    }

    /**
     * Also clears the opt-in time, so optInTimestamp reads 0 afterwards.
     */
    override fun setSignedOut() {
        storage.edit()
            .remove(KEY_AUTH_TOKEN)
            .remove(KEY_PHONE)
            .remove(KEY_OPTIN_TIME)
            .apply()
    }
}
