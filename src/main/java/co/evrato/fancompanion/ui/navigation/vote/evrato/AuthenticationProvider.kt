/*
 * Provides one shared authentication provider whose operations all do nothing: the companion
 * reports the feature as removed, credentials are never valid, the external identity is always
 * null, and no observer callback is ever fired.
 */
package co.evrato.fancompanion.ui.navigation.vote.evrato

import android.app.Activity
import co.evrato.fancompanion.manager.RemovableFunctionality

class AuthenticationProvider(
    var context: Activity,
    var observer : AuthenticationObserver
) {
    interface AuthenticationObserver {
        fun onSuccess(result : AuthenticationResult)
        fun onFailure(error: AuthenticationError)
    }

    companion object : RemovableFunctionality {
        override fun getType() = "none"
        override fun isRemoved() = true

        @Volatile private var instance: AuthenticationProvider? = null
        /**
         * The first call takes the lock and creates the instance; later calls reuse it and
         * overwrite its context and observer, so only the latest caller's activity and observer
         * are kept.
         */
        fun getInstance(context: Activity, observer: AuthenticationObserver): AuthenticationProvider =
                instance?.apply {
                    this.context = context
                    this.observer = observer
                } ?: synchronized(this) {
                    AuthenticationProvider(context, observer).also { instance = it }
                }
    }

    val externalIdentity: String?
        get() = null

    fun checkCredentials() {
    }

    fun hasValidCredentials() = false

    fun authenticate() {
    }

    fun logOut() {
    }
    fun release() {
    }
}
