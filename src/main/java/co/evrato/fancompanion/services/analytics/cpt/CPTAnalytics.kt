/*
 * Posts a prepared JSON event to the CPT endpoint on a newly started thread and reports the
 * outcome through a ResultCallback.
 */
package co.evrato.fancompanion.services.analytics.cpt

import co.evrato.mercury.MLog
import co.evrato.mercury.tools.HttpTools
import org.json.JSONObject
import uk.co.evrato.enmasse.util.ResultCallback

object CPTAnalytics {
    val TAG = CPTAnalytics::class.java.simpleName

    private val DEBUG = false

    /**
     * Returns at once without waiting; the callback runs on the worker thread, never on the
     * caller's thread.
     */
    internal fun send(params: JSONObject, resultCallback: ResultCallback) {
        if (DEBUG) MLog.d(TAG, "send prepare params: $params")
        Thread {
            try {
                val pair = HttpTools.httpPostExtra("https://cpt.example/0.0.3/event", params.toString())
                val resultCode = pair.first
                val result = pair.second

                if (DEBUG) MLog.d(TAG, "send result: " + resultCode + " " + result)

                // any HTTP status below 400 counts as delivered
                if (resultCode < 400)
                    resultCallback.onSuccess(null)
                else
                    resultCallback.onFailure(null)
            } catch (e: Exception) {
                e.printStackTrace()
                resultCallback.onFailure(e.message)
            }
        }.start()
    }
}
