/*
 * Single-method callback for MockReconnectPopup's reconnect button.
 */
package co.evrato.fancompanion.ui.popup

/**
 * Told when the user ends the simulated M/IC loss.
 */
interface OnReconnectClickListener {
    fun onReconnectClick()
}
