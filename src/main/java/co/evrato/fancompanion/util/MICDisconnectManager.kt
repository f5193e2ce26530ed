/*
 * Holds a process-wide switch for a simulated disconnect, builds the secret menu entry that offers
 * it, and picks a popup from the switch. Nothing here sets isTurnedOn, so getDialog reflects
 * whatever value callers last assigned.
 */
package co.evrato.fancompanion.util

import androidx.fragment.app.FragmentActivity
import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.fancompanion.ui.popup.MockDisconnectPopup
import co.evrato.fancompanion.ui.popup.MockReconnectPopup
import co.evrato.fancompanion.ui.popup.OnDisconnectConfirmed
import co.evrato.fancompanion.ui.popup.OnReconnectClickListener
import co.evrato.fancompanion.ui.views.BaseAlertDialog
import kotlin.jvm.JvmStatic

object MICDisconnectManager {

    const val MENU_ITEM_TYPE = "SIMULATE_DISCONNECT_TYPE"

    var isTurnedOn: Boolean = false
    var projectUuid: String? = null
    var host: String? = null

    @JvmStatic
    fun getMenuItem(): AppSetup.MenuItem {
        return AppSetup.MenuItem().apply {
            caption = "Simulate M/IC Loss"
            secret = true
            title = caption
            type = MENU_ITEM_TYPE
        }
    }

    fun getDialog(activity: FragmentActivity,
                  onDisconnectConfirmed: OnDisconnectConfirmed,
                  onReconnectClickListener: OnReconnectClickListener)
    : BaseAlertDialog
    {
        // When the switch is on, the reconnect popup is offered, otherwise the disconnect one, so
        // only the listener for that branch is used.
        return if (isTurnedOn) {
            MockReconnectPopup(activity, onReconnectClickListener)
        } else {
            MockDisconnectPopup(activity, onDisconnectConfirmed)
        }
    }
}
