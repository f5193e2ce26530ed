/*
 * Keeps the selfie entry points callable while each static method does nothing and isRemoved
 * returns true, so callers can check the flag before precaching, opening or wiring broadcast
 * receivers.
 */
package co.evrato.fancompanion.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

object SelfieManager: RemovableFunctionality {

    // region Public
    @JvmStatic
    fun preCacheSelfieFilters(context: Context) {
        Unit
    }

    @JvmStatic
    fun openSelfie(context: Context) {
        Unit
    }

    @JvmStatic
    fun registerLocalBroadcastReceiver(context: Context, gaEventsReceiver: BroadcastReceiver) {
        Unit
    }

    @JvmStatic
    fun handleGAEvents(intent: Intent) {
        Unit
    }

    override fun isRemoved(): Boolean {
        return true
    }
}
