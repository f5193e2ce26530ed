/*
 * Builds and sends CPT analytics events. trackEvent first requests the advertising ID through
 * AdHelper, and its listener then calls sendEvent. sendEvent reads the Firebase instance ID and
 * builds a CPT model through prepareParams, using fixed product, platform and OS values.
 * prepareParams serialises the model to JSON through Gson, and sendEvent hands the result to
 * CPTAnalytics.send. Delivery results reach one shared callback that only logs, and only when
 * DEBUG is enabled.
 */
package co.evrato.fancompanion.services.analytics.cpt

import android.content.Context
import co.evrato.fancompanion.services.analytics.ATracker
import co.evrato.fancompanion.services.analytics.cpt.model.CPT
import co.evrato.fancompanion.util.AdHelper
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.GsonTools
import com.google.firebase.iid.FirebaseInstanceId
import org.json.JSONObject
import uk.co.evrato.enmasse.util.ResultCallback

/**
 * mContext is held only to request the advertising ID in trackEvent.
 */
abstract class CPTAnalyticsTracker constructor(private val mContext: Context) : ATracker() {

    companion object {
        private val TAG = CPTAnalyticsTracker::class.java.simpleName

        private val DEBUG = false

        /**
         * Sent as the _v field; it equals the version segment in the endpoint path used by
         * CPTAnalytics.
         */
        const val VERSION = "0.0.3"
    }

    /**
     * One callback shared by every send; it keeps no state, so sends running on separate threads
     * can all use it.
     */
    private val sendResultCallback = object : ResultCallback {
        override fun onFailure(reason: String?) {
            if (DEBUG) MLog.d(TAG, "send onFailed | reason: $reason")
        }

        override fun onSuccess(result: Any?) {
            if (DEBUG) MLog.d(TAG, "send onSuccess")
        }
    }

    fun sendEvent(screenType: String,
                  event: String,
                  screenName: String?,
                  gaid: String,
                  elementName: String?,
                  elementType: String?,
                  elementDestination: String?) {
        if (DEBUG) MLog.d(TAG,
                "screenType: $screenType, " +
                        "event: $event, " +
                        "screenName: $screenName, " +
                        "gaid: $gaid, " +
                        "elementName: $elementName, " +
                        "elementType: $elementType, " +
                        "elementDestination: $elementDestination")

        // The instance ID is read synchronously and sent as the event's cid.
        val instance = FirebaseInstanceId.getInstance()
        val firebaseInstanceId = instance.id
        val params = prepareParams(
                screenType,
                event,
                firebaseInstanceId,
                screenName,
                gaid,
                elementName,
                elementType,
                elementDestination)

        CPTAnalytics.send(params, sendResultCallback)
    }

    /**
     * The parameter order here differs from trackEvent, where elementType precedes elementName.
     */
    fun prepareParams(
            screenType: String,
            event: String,
            firebaseInstanceId: String,
            screenName: String?,
            gaid: String,
            elementName: String?,
            elementType: String?,
            elementDestination: String?): JSONObject {
        // Product, platform id, version and environment are fixed literals, so every event reports
        // these same values.
        val product: String = "ThisMorning"

        val screen = CPT.CPTScreen(
                name = screenName,
                type = screenType)

        val device = CPT.CPTDevice(
                id = gaid,
                os_name = "Android")

        val platform = CPT.CPTPlatform(
                id = "app-android",
                version = "4.1.0",
                environment = "release")

        // the element block is only sent when at least one of its fields is set
        val element: CPT.CPTElement? =
                if (elementName == null && elementType == null && elementDestination == null) null
                else CPT.CPTElement(
                        name = elementName,
                        type = elementType,
                        destination = elementDestination)

        val cpt = CPT(
                _v = VERSION,
                event = event,
                cid = firebaseInstanceId,
                product = product,
                screen = screen,
                device = device,
                platform = platform,
                element = element)
        // Serialising to a Gson string and reparsing it gives CPTAnalytics the org.json object it
        // takes.
        return JSONObject(GsonTools.getGson().toJson(cpt))
    }

    /**
     * Named defaults let a screen event pass just screenType and event. Positional callers must
     * keep this order, which puts elementType before elementName, unlike sendEvent.
     */
    fun trackEvent(screenType: String,
                   event: String,
                   screenName: String? = null,
                   elementType: String? = null,
                   elementName: String? = null,
                   elementDestination: String? = null) {

        // Sending waits for the GAID listener. If AdHelper never calls back, no event is sent, and
        // sendEvent runs on whatever thread AdHelper calls back on.
        AdHelper.getGAID(mContext, object : AdHelper.GAIDListener {
            override fun onResultGAID(advertId: String) {
                sendEvent(
                        screenType,
                        event,
                        screenName,
                        advertId,
                        elementName,
                        elementType,
                        elementDestination)
            }
        })
    }
}
