/*
 * Checks DiscoverElementsHelper without the UI. It covers three things: how one search request is
 * built for all Discover categories, how a tag becomes a response key, and how a tag's search
 * result is read into DiscoverElement objects. The first test only sets the LViS project and
 * AppSetup settings, then parses the request as a Uri. The second test puts its own route at the
 * front of StandInServer's list and calls the asynchronous loader through load, which pumps the
 * main looper until the callback fires.
 */
package co.evrato.fancompanion.ui.navigation.discover.utils;

import android.net.Uri;
import android.os.Looper;

import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.model.DiscoverElement;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import stub.server.Response;
import stub.server.Route;
import stub.server.StandInServer;
import uk.co.evrato.lvis.core.LViS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric supplies the Android Uri and main Looper that the helper and load rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverElementsHelperTest {

    @Test
    public void oneAliasedSearchPerCategoryOnTheProjectHost() {
        // The host and project id set here reappear in the request: lvis.example as its host and
        // "ab12" as each call's projectId.
        LViS.getInstance().setProject("lvis.example", "ab12");
        // Two categories with page_size 5: the first has a space in its tag and an order_by; the
        // second has a quote in both title and tag, to exercise escaping.
        AppSetup.init(new JsonParser().parse("{\"all\":{\"page_size\":5,\"categories\":["
                + "{\"category_title\":\"Top\",\"filter_by_tag\":\"top stars\",\"order_by\":\"reversePublishedAt\"},"
                + "{\"category_title\":\"Say \\\"hi\\\"\",\"filter_by_tag\":\"say\\\"hi\"}]}}").getAsJsonObject());
        List<AppSetup.DiscoverCategory> categories = AppSetup.getDiscoverCategories();

        Uri request = Uri.parse(DiscoverElementsHelper.getRequest(categories));

        // Each category becomes one aliased getElements call inside a single query parameter. The
        // alias is the tag's key (the space in top stars gives top_20_stars), the tag keeps its
        // quote escaped, page_size becomes limit, and sortBy appears only where order_by was set.
        assertEquals("lvis.example", request.getHost());
        String fields = " {elementId, title, contentType, heroImageUrl, tags, topics, eventId} ";
        assertEquals("{top_20_stars:getElements(projectId:\"ab12\", tag:\"top stars\", limit:5, sortBy:reversePublishedAt)" + fields
                + "say_22_hi:getElements(projectId:\"ab12\", tag:\"say\\\"hi\", limit:5)" + fields + "}",
                request.getQueryParameter("query"));
        // a plain tag is its own key (DiscoverFragment finds the carousel's so); a key names one tag only
        assertEquals("featured", DiscoverElementsHelper.getKeyForTag("featured"));
        // Keys of a-b and a_2d_b must differ, so a tag already written in the escaped form cannot
        // collide with another tag's key.
        assertNotEquals(DiscoverElementsHelper.getKeyForTag("a-b"), DiscoverElementsHelper.getKeyForTag("a_2d_b"));
    }

    /** The answer under the tag's key is read into elements; types the latest screen cannot open are dropped. */
    @Test
    public void elementsOfATagWithoutUnsupportedTypesAndNoneOnAFailedSearch() throws Exception {
        // Answers only /search: a query for tag broken gets a 500, and any other tag gets two
        // elements under clips, one with contentType hologram. Other paths return null and fall
        // through to the next routes.
        Route search = request -> !request.path.equals("/search") ? null
                : request.query.get("query").contains("tag:\"broken\"") ? Response.text(500, "down")
                : Response.json("{\"data\":{\"clips\":[{\"elementId\":\"e1\",\"title\":\"Clip\",\"contentType\":\"video\",\"eventId\":\"ev\"},"
                + "{\"elementId\":\"e2\",\"title\":\"Odd\",\"contentType\":\"hologram\",\"eventId\":\"ev\"}]}}");
        StandInServer.start();
        // Inserted at index 0 so it is tried before the routes StandInServer already has; it is
        // removed in finally so later tests do not meet it.
        StandInServer.ROUTES.add(0, search);
        try {
            LViS.getInstance().setProject("lvis.example", "ab12");
            List<DiscoverElement> clips = load("clips");
            // Only e1 survives: e2's hologram contentType is dropped.
            assertEquals(1, clips.size());
            assertEquals("e1", clips.get(0).elementId);
            assertEquals("Clip", clips.get(0).title);
            // The failed search must call back with an empty list rather than null, or isEmpty
            // would throw here.
            assertTrue(load("broken").isEmpty());
        } finally {
            StandInServer.ROUTES.remove(search);
        }
    }

    /**
     * Calls the loader with 3 and an empty string, then polls up to 200 times at 50 ms (about ten
     * seconds). Each pass idles the main looper so that work posted to it, such as the callback,
     * runs. Returns null if the callback never arrives.
     */
    private static List<DiscoverElement> load(String tag) throws InterruptedException {
        AtomicReference<List<DiscoverElement>> loaded = new AtomicReference<>();
        DiscoverElementsHelper.loadDiscoverElementsByTag(tag, 3, "", loaded::set);
        for (int i = 0; i < 200 && loaded.get() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return loaded.get();
    }
}
