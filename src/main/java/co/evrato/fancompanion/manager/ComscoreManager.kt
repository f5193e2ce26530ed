/*
 * Satisfies RemovableFunctionality with no-op init and cookie confirmation hooks, and reports
 * itself removed so callers can skip it.
 */
package co.evrato.fancompanion.manager

import android.content.Context

object ComscoreManager : RemovableFunctionality {

    const val TAG = "ComscoreManager"
    const val CS_UCFR = "cs_ucfr"

    @JvmStatic
    fun init(context: Context, isPolicyConfirmed: Boolean) {
        Unit
    }

    @JvmStatic
    fun notifyCookieConfirmation() {
        Unit
    }

    override fun isRemoved(): Boolean {
        return true
    }
}
