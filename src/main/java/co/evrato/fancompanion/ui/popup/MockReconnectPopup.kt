/*
 * Dialog shown during the simulated M/IC loss; its positive button asks the listener to reconnect.
 */
package co.evrato.fancompanion.ui.popup

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import co.evrato.fancompanion.ui.views.BaseAlertDialog

/**
 * Offers to end the simulated M/IC loss.
 */
class MockReconnectPopup(activity: FragmentActivity, listener: OnReconnectClickListener) : BaseAlertDialog(activity) {
    init {
        setTitle("Simulate M/IC Loss")
        setMessage("The live show is disconnected.")
        // Only notifies the listener; the Cancel button dismisses explicitly.
        setButton(DialogInterface.BUTTON_POSITIVE, "Reconnect") { _, _ -> listener.onReconnectClick() }
        setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel") { _, _ -> dismiss() }
    }
}
