/*
 * Wraps one MediaPlayer set to the music stream so that no failure reaches the caller: each
 * exception is logged and recorded to Crashlytics instead. Callers set a data source and then call
 * start, which prepares synchronously before playing. reset returns the player to idle so a new
 * source can be set.
 */
package co.evrato.fancompanion.util

import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import com.google.firebase.crashlytics.FirebaseCrashlytics

class AudioDelegate : MediaPlayer.OnCompletionListener {
    private val player: MediaPlayer

    companion object {
        const val TAG = "AudioDelegate"
    }

    init {
        player = MediaPlayer()
        initAudioStream()
    }


    private fun initAudioStream() {
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
        }catch (e: Exception){
            Log.e(TAG, "error initAudioStream" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }


    /**
     * Resets the player once playback ends, so the next setDataSource begins from the idle state.
     */
    override fun onCompletion(mp: MediaPlayer?) {
        try {
            reset()
        }catch (e: Exception){
            Log.e(TAG, "error onCompletion" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun prepare() {
        try {
            player.prepare()
        }catch (e: Exception){
            Log.e(TAG, "error prepare" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Stops the player only if it is playing. The MediaPlayer object is kept and can be reset and
     * reused.
     */
    fun release() {
        try {
            if (player.isPlaying) player.stop()
        }catch (e: Exception){
            Log.e(TAG, "error prepare" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun reset() {
        try {
            player.reset()
        }catch (e: Exception){
            Log.e(TAG, "error reset" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    fun setDataSource(path: String) {
        try {
            player.setDataSource(path)
        }catch (e: Exception){
            Log.e(TAG, "error setDataSource" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Prepares first, so callers need only call setDataSource before this. A failure in either
     * step is logged on its own.
     */
    fun start() {
        prepare()
        try {
            player.start()
        }catch (e: Exception){
            Log.e(TAG, "error start" + e.localizedMessage)
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }
}
