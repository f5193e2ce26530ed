/*
 * Single-method callback for MockDisconnectPopup's confirm button.
 */
package co.evrato.fancompanion.ui.popup

/**
 * Told when the user confirms the simulated M/IC loss.
 */
interface OnDisconnectConfirmed {
    fun onDisconnectConfirmed()
}
