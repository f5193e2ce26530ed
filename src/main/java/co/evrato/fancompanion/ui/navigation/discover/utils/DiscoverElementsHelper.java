/*
 * Builds discover search requests against the LViS host and turns their JSON answers into
 * DiscoverElement lists and grid cells. getRequest and loadDiscoverElementsByTag both build fields
 * with elementsQuery and wrap them in searchUrl. getKeyForTag gives each field the alias the
 * answer is read back by. Loading runs on ThreadTools' worker, every listener call is posted to
 * the main looper through one shared handler, and getGridCell subscribes to an element's event so
 * it can search that event's history.
 */
package co.evrato.fancompanion.ui.navigation.discover.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge.ContentType;
import co.evrato.fancompanion.model.DiscoverElement;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.mercury.tools.HttpTools;
import co.evrato.mercury.tools.ThreadTools;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.util.ResultCallback;
import uk.co.evrato.lvis.core.LViS;
import uk.co.evrato.lvis.model.Event;
import uk.co.evrato.lvis.model.elements.base.Element;

/**
 * Discover search: elements of the project by tag, asked of the LViS project host as one GraphQL
 * GET, {@code https://{host}/search?query={<key>:getElements(projectId:"…", tag:"…"[, limit:N]
 * [, sortBy:<order>]) {elementId, title, contentType, heroImageUrl, tags, topics, eventId} …}},
 * one aliased field per tag; the answer is {@code {"data":{"<key>":[DiscoverElement…]}}} with
 * each key from {@link #getKeyForTag}.
 */
public class DiscoverElementsHelper {

    private static final String TAG = DiscoverElementsHelper.class.getSimpleName();

    /**
     * The answer's objects carry only these fields, which is why the element's event is attached
     * afterwards from eventId.
     */
    private static final String ELEMENT_FIELDS = "{elementId, title, contentType, heroImageUrl, tags, topics, eventId}";

    /**
     * The content types the latest screen can open on their own (LatestFragment.showElement).
     */
    private static final Set<String> SUPPORTED_CONTENT_TYPES = new HashSet<>(Arrays.asList(
            ContentType.ARTICLE, ContentType.GALLERY, ContentType.VIDEO, ContentType.PODCAST, ContentType.WEB_VIEW,
            ContentType.PLAYER_LAYER, ContentType.SWIPER, ContentType.RANKING_POLL, ContentType.SWINGOMETER,
            ContentType.RATER, ContentType.RATER_2, ContentType.QUIZ, ContentType.MULTI_QUIZ, ContentType.AUDITION_GAME,
            ContentType.ATTRIBUTE_RATER_SCORE, ContentType.ATTRIBUTE_RATER_BINARY, ContentType.LIVE_PLAY_RESULTS,
            ContentType.POLL, ContentType.PREDICTION, ContentType.PREDICTION_CUSTOM, ContentType.PERSONALITY_QUIZ));

    /**
     * Built on the main looper, so posted listener calls always run on the main thread, whatever
     * thread the search or subscription finished on.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DiscoverElementsLoadingListener {
        void onDataLoaded(List<DiscoverElement> discoverElements);
    }

    public interface DiscoverElementsSearcherListener {
        void onElementFound(GridCell cell);
    }

    /**
     * The search for every category, each limited to the discover page size when one is set.
     */
    public static String getRequest(List<AppSetup.DiscoverCategory> categories) {
        // All categories go into one query object, so a single GET fetches every carousel; each
        // field is aliased by its tag's key, e.g. tags news and top stars give
        // news:getElements(...) and top_20_stars:getElements(...).
        StringBuilder query = new StringBuilder("{");
        for (AppSetup.DiscoverCategory category : categories) {
            query.append(elementsQuery(category.filter_by_tag, AppSetup.getDiscoverPageSize(), category.order_by));
        }
        return searchUrl(query.append("}").toString());
    }

    /**
     * A GraphQL name for the tag, one name per tag: letters and digits stay (a plain tag is its own
     * key, as DiscoverFragment reads the carousel's), every other character becomes _ and its hex
     * code and _ ("top stars" gives "top_20_stars"); a leading digit gets a _ before it.
     */
    public static String getKeyForTag(String tag) {
        // The leading _ also covers an empty tag, whose key is just _; e.g. 9lives gives _9lives,
        // and a-b gives a_2d_b because - has code 2d.
        StringBuilder key = new StringBuilder(tag.isEmpty() || Character.isDigit(tag.charAt(0)) ? "_" : "");
        for (char c : tag.toCharArray()) {
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
                key.append(c);
            } else {
                // The code is lower-case hex without padding, and _ in the tag is itself escaped
                // as _5f_, so every _ in a key marks either an escape or the leading-digit prefix.
                key.append('_').append(Integer.toHexString(c)).append('_');
            }
        }
        return key.toString();
    }

    public static Event getEvent(String eventId) {
        return LViS.getInstance().findEventById(eventId);
    }

    public static boolean isNotSupportedElementByContentType(String contentType) {
        return !SUPPORTED_CONTENT_TYPES.contains(contentType);
    }

    /**
     * Loads up to count elements with the tag (count 0 or less: no limit) on a worker thread and
     * hands them, with their events and without unsupported ones, to the listener on the main
     * thread; a failed search hands on an empty list.
     */
    public static void loadDiscoverElementsByTag(final String tag, final int count, final String orderBy,
                                                 final DiscoverElementsLoadingListener listener) {
        // The request and parsing run on the worker thread, and the listener is called once, on
        // the main thread, whether the search worked or not.
        ThreadTools.getWorker().submit(new Runnable() {
            @Override
            public void run() {
                List<DiscoverElement> elements = new ArrayList<>();
                try {
                    String json = HttpTools.httpGet(searchUrl("{" + elementsQuery(tag, count, orderBy) + "}"));
                    // Reads data.<key> for this tag; a missing data object or a missing key ends
                    // in an exception here or in the loop below, which leaves the list empty.
                    List<DiscoverElement> found = Enmasse.getGson().fromJson(
                            new JsonParser().parse(json).getAsJsonObject().getAsJsonObject("data").get(getKeyForTag(tag)),
                            new TypeToken<List<DiscoverElement>>() {}.getType());
                    for (DiscoverElement element : found) {
                        if (!isNotSupportedElementByContentType(element.contentType)) {
                            // Each kept element is attached to its LViS event now, so getGridCell
                            // can reuse the event without another lookup.
                            element.event = getEvent(element.eventId);
                            elements.add(element);
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "loadDiscoverElementsByTag tag=" + tag + " failed: " + e.getMessage());
                }
                final List<DiscoverElement> result = elements;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDataLoaded(result);
                    }
                });
            }
        });
    }

    /**
     * Finds the element in its event's history (subscribing to the event when needed) and hands
     * its cell to the listener on the main thread; an element no longer in the event is dropped.
     */
    public static void getGridCell(final DiscoverElement discoverElement, final DiscoverElementsSearcherListener listener) {
        // Uses the event attached while loading, or else looks it up now; with no event the
        // listener is never called.
        final Event event = discoverElement.event != null ? discoverElement.event : getEvent(discoverElement.eventId);
        if (event == null) {
            Log.d(TAG, "getGridCell no event " + discoverElement.eventId);
            return;
        }
        // The history is read only after a successful subscribe; on failure the listener is never
        // called.
        LViS.getInstance().subscribe(event, new ResultCallback() {
            @Override
            public void onFailure(String reason) {
                Log.d(TAG, "getGridCell subscribe failed: " + reason);
            }

            @Override
            public void onSuccess(Object result) {
                // Matches on element id: the first match is posted as a square cell and the loop
                // stops, and no match means no callback.
                for (final Element element : event.getHistory()) {
                    if (element.getId().equals(discoverElement.elementId)) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onElementFound(new GridCell(GridCell.Type.Square, event, element));
                            }
                        });
                        return;
                    }
                }
                Log.d(TAG, "getGridCell element not in event " + discoverElement.elementId);
            }
        });
    }

    private static String elementsQuery(String tag, int limit, String orderBy) {
        // The project id and tag are written as JSON string literals through JsonPrimitive, so
        // quotes and backslashes in a tag are escaped; orderBy is appended as it is, unquoted.
        StringBuilder field = new StringBuilder(getKeyForTag(tag))
                .append(":getElements(projectId:").append(new JsonPrimitive(LViS.getInstance().getProjectUuid()))
                .append(", tag:").append(new JsonPrimitive(tag));
        // A limit of 0 or less is left out; e.g. a limit of 12 adds , limit:12.
        if (limit > 0) {
            field.append(", limit:").append(limit);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            field.append(", sortBy:").append(orderBy);
        }
        return field.append(") ").append(ELEMENT_FIELDS).append(' ').toString();
    }

    private static String searchUrl(String query) {
        // Uri.encode percent-encodes the whole query, including braces, quotes and spaces, so it
        // can sit in the query string.
        return "https://" + LViS.getInstance().getHost() + "/search?query=" + Uri.encode(query);
    }
}
