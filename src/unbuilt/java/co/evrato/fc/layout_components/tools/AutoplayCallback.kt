/*
 * Lets a view be told to start playback and to switch its sound off or on.
 */
package co.evrato.fc.layout_components.tools

interface AutoplayCallback {
    fun startPlaying()
    fun mute()
    fun unmute()
}
