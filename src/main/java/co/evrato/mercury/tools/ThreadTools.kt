/*
 * Lazily creates one single-thread scheduled executor on the first getWorker call and returns that
 * same instance to every later caller.
 */
package co.evrato.mercury.tools

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService

object ThreadTools {
    private var sWorker: ScheduledExecutorService? = null

    @JvmStatic
    fun getWorker(): ExecutorService? {
        if (sWorker == null) {
            sWorker = Executors.newSingleThreadScheduledExecutor()
        }

        return sWorker
    }
}
