/*
 * Decides whether the cookie policy popup is due by comparing the remote policy update time with
 * the locally stored confirmation time, both in epoch seconds, which updateConfirmationTime
 * writes.
 */
package co.evrato.fancompanion.manager

import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.mercury.tools.PrefsTools
import java.util.concurrent.TimeUnit

/**
 * Manage operations related to the Cookie Policy tool
 */
object CookieManager {

    @JvmStatic
    fun isPopupRequired(): Boolean {
        val isCookiePolicyEnabled = AppSetup.getBoolean("cookie_policy_enabled")
        if (!isCookiePolicyEnabled) return false

        val policyLastUpdated = AppSetup.getLong("cookie_policy_last_updated", 0L)
        val confirmationTime = PrefsTools.readLong("confirmation_time_key")
        
        // Example: confirmed at 1000, policy updated at 1500, now 2000 gives true; a
        // policyLastUpdated still ahead of now stays false until reached.
        val isPolicyUpdated = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) >= policyLastUpdated && policyLastUpdated > confirmationTime

        if (confirmationTime == 0L || isPolicyUpdated) return true

        return false
    }

    @JvmStatic
    fun updateConfirmationTime() {
        PrefsTools.writeLong("confirmation_time_key", (TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())))
    }
}
