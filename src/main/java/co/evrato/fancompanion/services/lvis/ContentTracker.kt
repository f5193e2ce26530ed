/*
 * Records which elements the user has viewed and reacted to, keeps those marks in preferences, and
 * reports them to a GraphQL-style endpoint whose URL comes from the LViS assets. All network work
 * runs as tasks on one single-thread executor, so views, reactions and cache refreshes run one at
 * a time in the order they were submitted. Reaction counts for an event are fetched in pages of
 * element ids and held in an in-memory cache keyed by event id. A cache entry is refetched only
 * after the configured interval has passed, and cacheObserver is notified when a refresh finishes.
 * Call init before refreshing, or the default interval and page size are used.
 */
package co.evrato.fancompanion.services.lvis

import android.text.TextUtils

import co.evrato.fancompanion.lvis.AppSetup
import co.evrato.mercury.MLog
import co.evrato.mercury.tools.HttpTools
import co.evrato.mercury.tools.PrefsTools
import co.evrato.mercury.tools.StringTools

import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.HashMap
import java.util.Observer
import java.util.concurrent.Executors

import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic
import kotlin.math.ceil

import org.json.JSONObject

import uk.co.evrato.enmasse.core.Enmasse
import uk.co.evrato.lvis.core.LViS
import uk.co.evrato.lvis.model.Event
import uk.co.evrato.lvis.model.elements.base.Element

object ContentTracker {

    val TAG: String = ContentTracker::class.java.simpleName
    val DEBUG = false

    /**
     * With a single worker thread, tasks never overlap, so the read-modify-write of the viewed set
     * and the reactions JSON in preferences cannot interleave between two submitted tasks.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Maps an event id to an entry whose value maps each element id to that element's reactions
     * JSON as returned by getElements.
     */
    private val cache = HashMap<String, CacheEntry>()
    /**
     * Defaults to 30 seconds unless init reads a value from AppSetup; refreshCache multiplies it
     * by 1000 to compare against millisecond timestamps.
     */
    private var UPDATE_REACTIONS_FREQUENCY_SECONDS = 30
    /**
     * Page size for refreshCache. A value of zero or less puts every element id into a single
     * request.
     */
    private var CONTENT_TRACKER_ELEMENT_LIMIT = 20

    @JvmField
    var cacheObserver: Observer? = null

    /**
     * timestamp is System.currentTimeMillis() taken when the last refresh for the event finished.
     */
    class CacheEntry(var timestamp: Long, var value: Map<String, JSONObject>)

    @JvmStatic
    val baseUrl: String
        get() {
            // Stays empty when the asset is missing or malformed; the exception is recorded and
            // requests are then built from this empty base.
            var url = ""
            try {
                url = LViS.getInstance().assets.getAsJsonArray("content-tracker")[0].asJsonObject["data"].asString
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
            return url
        }

    @JvmStatic
    fun init() {
        // Both values are parsed inside one try. If the first parses and the second throws, the
        // first keeps its new value and the second keeps its default.
        try {
            UPDATE_REACTIONS_FREQUENCY_SECONDS = AppSetup.getString("update_reactions_frequency").toInt()
            CONTENT_TRACKER_ELEMENT_LIMIT = AppSetup.getString("content_tracker_element_limit").toInt()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
    }

    @JvmStatic
    fun isViewed(elementId: String?): Boolean {
        // Returns true only for ids that view has added to the stored set.
        return PrefsTools.readSet("key_viewed_elements").contains(elementId)
    }

    @JvmStatic
    fun getReaction(elementId: String): Int {
        try {
            // Reactions are stored as one JSON object string that maps an element id to its
            // reaction index within a reaction set.
            val rawReactions = PrefsTools.readString("key_reacted_elements")
            val reactions: JSONObject =
                if (TextUtils.isEmpty(rawReactions)) JSONObject() else JSONObject(rawReactions)
            if (reactions.has(elementId)) {
                return reactions.getInt(elementId)
            }
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
        }
        // -1 means no stored reaction or unreadable stored JSON. It is the same "none" value that
        // buildReactionMutation uses to omit a field.
        return -1
    }

    @JvmStatic
    fun view(eventId: String, elementId: String) {
        executor.execute {
            try {
                // The id is marked viewed locally before the POST, so it stays marked even if the
                // request fails.
                val viewed = PrefsTools.readSet("key_viewed_elements")
                viewed.add(elementId)
                PrefsTools.writeSet("key_viewed_elements", viewed)

                val url = baseUrl
                val params = buildViewMutation(eventId, elementId)
                val result = HttpTools.httpPost(url, params)

                if (DEBUG) MLog.d(TAG, "view  url=$url params=$params result=$result")
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun sendReaction(eventId: String, elementId: String, reactionSetIndex: Int, index: Int, prevIndex: Int) {
        executor.execute {
            try {
                val rawReactions = PrefsTools.readString("key_reacted_elements")
                val reactions: JSONObject =
                    if (TextUtils.isEmpty(rawReactions)) JSONObject() else JSONObject(rawReactions)
                // The new index overwrites any earlier one. An index of -1 is stored as-is, so
                // getReaction also returns -1 for a removed reaction.
                reactions.put(elementId, index)
                PrefsTools.writeString("key_reacted_elements", reactions.toString())

                val url = baseUrl
                // prevIndex lets the server move the user's reaction from the old name to the new
                // one within a single mutation.
                val params = buildReactionMutation(reactionSetIndex, eventId, elementId, index, prevIndex)
                val result = HttpTools.httpPost(url, params)

                if (DEBUG) MLog.d(TAG, "reaction url=$url params=$params result=$result")
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    fun buildMutation(params: String): String {
        // Inserts params verbatim into a JSON body of the form {"query":"mutation{...}"}.
        return "{\"query\":\"mutation{$params}\"}"
    }

    fun buildViewMutation(eventId: String, elementId: String): String {
        val projectId = LViS.getInstance().getProjectUuid()
        return buildMutation(
            "updateElementViews(" +
                    "projectId:" + StringTools.wrapWithQuotes(projectId) +
                    ",eventId:" + StringTools.wrapWithQuotes(eventId) +
                    ",elementId:" + StringTools.wrapWithQuotes(elementId) +
                    ")"
        )
    }

    fun buildReactionMutation(reactionSetIndex: Int, eventId: String, elementId: String, index: Int, prevIndex: Int): String {
        // index and prevIndex select names from this set. A value of -1 leaves that field out, so
        // a first reaction sends only newReaction and a removal sends only oldReaction. Any other
        // out-of-range value throws, and sendReaction's task catches it.
        val reactionSet = AppSetup.getReactionSets()[reactionSetIndex]
        val userId = Enmasse.getInstance().sessionId
        val projectId = LViS.getInstance().getProjectUuid()
        return buildMutation(
            "updateElementReactions(" +
                    "userId:" + StringTools.wrapWithQuotes(userId) +
                    ",projectId:" + StringTools.wrapWithQuotes(projectId) +
                    ",eventId:" + StringTools.wrapWithQuotes(eventId) +
                    ",elementId:" + StringTools.wrapWithQuotes(elementId) +
                    (if (index != -1) ",newReaction:" + StringTools.wrapWithQuotes(reactionSet[index].name) else "") +
                    (if (prevIndex != -1) ",oldReaction:" + StringTools.wrapWithQuotes(reactionSet[prevIndex].name) else "") +
                    ")"
        )
    }

    fun refreshCache(event: Event) {
        executor.execute {
            try {
                // For an event not yet cached, the fetch always happens. Otherwise, with the
                // default 30 seconds, the task returns early if the entry is less than 30000 ms
                // old.
                if (cache.containsKey(event.id)) {
                    val now = System.currentTimeMillis()
                    val timestamp = cache[event.id]!!.timestamp
                    if (now - timestamp < UPDATE_REACTIONS_FREQUENCY_SECONDS * 1000) {
                        return@execute
                    }
                }

                val element: List<Element> = event.history
                // Example with 45 elements and a limit of 20: ceil(45/20) gives 3 pages, sending
                // ids 0–19, 20–39 and 40–44. An empty history gives 1 page with no request, and an
                // empty map is cached.
                val totalPages = if (element.size > CONTENT_TRACKER_ELEMENT_LIMIT && CONTENT_TRACKER_ELEMENT_LIMIT > 0) {
                    ceil(element.size.toDouble() / CONTENT_TRACKER_ELEMENT_LIMIT).toInt()
                } else {
                    1
                }

                val projectId = StringTools.wrapWithSingleQuotes(LViS.getInstance().getProjectUuid())
                val eId = StringTools.wrapWithSingleQuotes(event.id)
                var j = 0
                val reactions = HashMap<String, JSONObject>()
                // Each page requests up to CONTENT_TRACKER_ELEMENT_LIMIT element ids
                for (page in 0 until totalPages) {
                    val eIdsList = StringBuilder()
                    var i = 0
                    // j carries over between pages, so each page resumes at the first id the
                    // previous request did not include.
                    while (j < element.size) {
                        val id = element[j]
                        eIdsList.append(StringTools.wrapWithSingleQuotes(id.id))
                        // The request is sent once the page holds limit ids (i reaches limit-1) or
                        // the last element has been appended. j is then advanced past that id
                        // before breaking to the next page.
                        if (i != CONTENT_TRACKER_ELEMENT_LIMIT - 1 && j != element.size - 1) {
                            if (j < element.size - 1) {
                                eIdsList.append(",")
                            }
                            j++
                            i++
                        } else {
                            // Ids are single-quoted inside the query string and sent as a GET,
                            // newest first.
                            val url = baseUrl +
                                    "?query={getElements(projectId:" + projectId +
                                    ", eventId:" + eId +
                                    ", elementsIds:[$eIdsList]" +
                                    ", limit:" + CONTENT_TRACKER_ELEMENT_LIMIT +
                                    ", sortBy:reversePublishedAt" +
                                    ") {elementId, reactions}}"
                            val result = HttpTools.httpGet(url)
                            // A missing data or getElements key throws and aborts the whole
                            // refresh, leaving the previous cache entry and its timestamp
                            // untouched.
                            val response: JSONObject = JSONObject(result.toString()).getJSONObject("data")
                            val elements = response.getJSONArray("getElements")
                            for (k in 0 until elements.length()) {
                                val elementJson = elements.getJSONObject(k)
                                val elementId = elementJson.getString("elementId")
                                val elementReactions = elementJson.getJSONObject("reactions")
                                // Elements absent from every response get no entry, so
                                // getReactionsResults returns null for them.
                                reactions[elementId] = elementReactions
                            }
                            if (DEBUG) MLog.d(TAG, "fetchReactions url=$url result=$result")
                            j++
                            break
                        }
                    }
                }
                // The timestamp is taken after all pages finish, so the refresh interval counts
                // from completion, not from the start.
                cache[event.id] = CacheEntry(System.currentTimeMillis(), reactions)
                if (cacheObserver != null) {
                    // The observer receives the event's history list as its argument and is called
                    // on the executor thread.
                    cacheObserver!!.update(null, element)
                }
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }

    @JvmStatic
    fun getReactionsResults(event: Event, element: Element): JSONObject? {
        // The refresh only gets queued here, so this returns whatever is already cached. The first
        // call for an event returns null, and fresh data appears after cacheObserver fires.
        refreshCache(event)
        if (cache.containsKey(event.id)) {
            return cache[event.id]!!.value[element.id]
        }
        return null
    }

    @JvmStatic
    fun fetchReactions(eventId: String?, elementId: String?, observer: Observer) {
        executor.execute {
            try {
                var url: String
                val projectId = StringTools.wrapWithSingleQuotes(LViS.getInstance().getProjectUuid())
                val eId = StringTools.wrapWithSingleQuotes(eventId)
                val eIds = StringTools.wrapWithSingleQuotes(elementId)
                url = baseUrl + "?query={getElements(projectId:" + projectId +
                        ", eventId:" + eId +
                        ", elementsIds:" + eIds +
                        ") {reactions}}"
                val result = HttpTools.httpGet(url)
                val elements = JSONObject(result.toString()).getJSONObject("data").getJSONArray("getElements")
                // Only the first returned element is used. An empty array throws, so the observer
                // is never called.
                val reactions: JSONObject = elements.getJSONObject(0)
                if (DEBUG) MLog.d(TAG, "fetchReactions url=$url result=$reactions")
                // The observer is called on the executor thread with the element's JSON object,
                // which holds its reactions.
                observer.update(null, reactions)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                e.printStackTrace()
            }
        }
    }
}
