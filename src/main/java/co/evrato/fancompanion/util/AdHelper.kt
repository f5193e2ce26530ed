package co.evrato.fancompanion.util

import android.content.Context
import co.evrato.fancompanion.coroutine.AppScope
import co.evrato.mercury.MLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object AdHelper {

    val TAG = AdHelper::class.java.simpleName
    val DEBUG = false
    var mAdvertId: String = ""
    var mListener: GAIDListener? = null

    interface GAIDListener {
        fun onResultGAID(advertId: String)

        companion object {
            // Builds a listener from a plain function
            operator fun invoke(op: (String) -> Unit): GAIDListener = object : GAIDListener {
                override fun onResultGAID(advertId: String) {
                    op(advertId)
                }
            }
        }
    }

    /**
     * On any failure in the lookup, the caller's listener still gets a result: the last cached id,
     * which is empty if none was ever fetched.
     */
    fun handler(listener: GAIDListener?) = CoroutineExceptionHandler { _, throwable ->
        if(DEBUG) MLog.d("$TAG", "getGAID CoroutineExceptionHandler: $throwable")
        listener?.onResultGAID(mAdvertId)
    }

    fun getGAID(context: Context, listener: GAIDListener?) {
        mListener = listener
        // Se ele já tiver um gaId populado, use ele.
        if(mAdvertId.isNotEmpty()) {
            listener?.onResultGAID(mAdvertId)
        } else {
            // Se não, chame o Google para obter o gaId.
            AppScope.launch(handler(listener)) {
                // The advertising id lookup blocks, so it runs on the IO dispatcher; the listener
                // is also called on that thread.
                withContext(Dispatchers.IO) {
                    val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.applicationContext)
                    // A null result leaves the cached id unchanged, so later calls fetch again
                    // while it stays empty.
                    if (adInfo != null) {
                        mAdvertId = adInfo.id
                    }
                    if (DEBUG) MLog.d("$TAG", "Advertising Id: $mAdvertId")
                    listener?.onResultGAID(mAdvertId)
                }
            }
        }
    }


}
