/*
 * Confirmation dialog for the developer simulation of an M/IC connection loss; the positive button
 * hands the choice to the listener.
 */
package co.evrato.fancompanion.ui.popup

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import co.evrato.fancompanion.ui.views.BaseAlertDialog

/**
 * Asks whether to simulate the loss of the M/IC connection (a developer menu item).
 */
class MockDisconnectPopup(activity: FragmentActivity, listener: OnDisconnectConfirmed) : BaseAlertDialog(activity) {
    init {
        setTitle("Simulate M/IC Loss")
        setMessage("Disconnect from the live show until Reconnect is chosen?")
        // This button only notifies the listener; the dialog itself closes through the platform's
        // default button handling.
        setButton(DialogInterface.BUTTON_POSITIVE, "Disconnect") { _, _ -> listener.onDisconnectConfirmed() }
        setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { _, _ -> dismiss() }
    }
}
