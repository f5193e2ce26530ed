/*
 * Process-wide coroutine scope whose context is only the main dispatcher; there is no Job, so its
 * coroutines have no shared parent to cancel.
 */
package co.evrato.fancompanion.coroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher

object AppScope : CoroutineScope {

    /**
     * With `immediate`, a coroutine started while already on the main thread runs at once rather
     * than being posted to run later.
     */
    private val mainDispatcher = Dispatchers.Main.immediate

    override val coroutineContext: MainCoroutineDispatcher = mainDispatcher
}
