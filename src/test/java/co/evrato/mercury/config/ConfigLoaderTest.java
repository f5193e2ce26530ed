/*
 * Loads configs through ConfigLoader from StandInServer and turns its asynchronous callback into a
 * blocking result. The callback puts a Config or a failure reason into one queue, and load waits
 * on that queue. The class adds its own route for an empty config at the front of the server's
 * shared routes and removes it when all tests have run; the missing path is answered with 404 by
 * the server's other routes.
 */
package co.evrato.mercury.config;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stub.server.Response;
import stub.server.Route;
import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app config fetched from the stand-in server: the show's config at the URL the splash screen loads,
 * and broken ones from a route of this test's own.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigLoaderTest {

    /**
     * Answers only that exact host and path with an empty JSON object and returns null for every
     * other request.
     */
    private static final Route EMPTY_CONFIG = request -> "apps.example".equals(request.host)
            && "/mercury-test/empty.json".equals(request.path) ? Response.json("{}") : null;

    /**
     * Holds a Config on success and a String reason on failure, so the type of what is polled
     * tells which callback ran. LinkedBlockingQueue hands it safely from the loader's thread to
     * the test thread.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    private final ConfigLoader.Callback callback = new ConfigLoader.Callback() {
        @Override
        public void onConfigLoaded(Config config) {
            results.add(config);
        }

        @Override
        public void onFailedToLoadConfig(String reason) {
            results.add(reason);
        }
    };

    @BeforeClass
    public static void startServer() {
        StandInServer.start();
        // Inserted at index 0 of ROUTES, ahead of the routes the server already has.
        StandInServer.ROUTES.add(0, EMPTY_CONFIG);
    }

    @AfterClass
    public static void removeRoute() {
        // ROUTES is static and shared with other test classes, so the route is taken out once this
        // class is done.
        StandInServer.ROUTES.remove(EMPTY_CONFIG);
    }

    private Object load(String url) throws InterruptedException {
        ConfigLoader.loadConfig(url, callback);
        // Waits at most 20 seconds; null means neither callback ran in that time.
        Object result = results.poll(20, TimeUnit.SECONDS);
        assertTrue("no answer", result != null);
        return result;
    }

    @Test
    public void loadsTheProjectsOfTheConfig() throws Exception {
        Config config = (Config) load("https://apps.example/fc/app/static/config-prod.json");
        assertEquals(1, config.lvis.projects.size());
        Config.LViS.Project project = config.lvis.projects.get(0);
        assertEquals("Fan Show", project.name);
        assertEquals("7c1e2a90-5b4d-4f7e-8a3c-1d2e3f405060", project.uuid);
        assertEquals("lvis.example", project.host);
    }

    @Test
    public void aMissingOrEmptyConfigFails() throws Exception {
        assertTrue(String.valueOf(load("https://apps.example/mercury-test/missing.json")).contains("404"));
        // An empty "{}" config must fail through onFailedToLoadConfig (a String result) rather
        // than yield a Config.
        assertTrue(load("https://apps.example/mercury-test/empty.json") instanceof String);
    }
}
