/*
 * Feeds VAST XML to VASTProcessor, which uses DefaultMediaPicker, and reads the resulting
 * VASTModel. An inline ad is parsed in full; a wrapper is followed over HTTP to StandInServer, and
 * its tracking is merged ahead of the inline ad's; broken documents give error codes. The last
 * test checks how VastTools fills in ad-tag macros. The fixed screen qualifiers keep the device
 * the media picker sees the same on every run.
 */
package co.evrato.mercury.videoplayer.vast.processor;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import co.evrato.mercury.videoplayer.activity.VastTools;
import co.evrato.mercury.videoplayer.vast.model.TRACKING_EVENTS_TYPE;
import co.evrato.mercury.videoplayer.vast.model.VASTModel;
import co.evrato.mercury.videoplayer.vast.util.DefaultMediaPicker;
import stub.server.Response;
import stub.server.Route;
import stub.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VASTProcessorTest {

    /**
     * One inline ad with one impression, an error URL, three tracking events (one of them
     * progress), click-through and click tracking, three media files (one flash, two mp4) and an
     * Android extension with a prompt.
     */
    private static final String INLINE = "<VAST version=\"2.0\"><Ad id=\"a1\"><InLine>"
            + "<Impression>https://ads.example/imp/inline</Impression>"
            + "<Error>https://ads.example/error</Error>"
            + "<Creatives><Creative><Linear><TrackingEvents>"
            + "<Tracking event=\"start\">https://ads.example/start</Tracking>"
            + "<Tracking event=\"midpoint\">https://ads.example/mid</Tracking>"
            + "<Tracking event=\"progress\">https://ads.example/progress</Tracking>"
            + "</TrackingEvents>"
            + "<VideoClicks><ClickThrough>https://shop.example/offer</ClickThrough>"
            + "<ClickTracking>https://ads.example/click</ClickTracking></VideoClicks>"
            + "<MediaFiles>"
            + "<MediaFile type=\"application/x-shockwave-flash\" width=\"720\" height=\"1280\">https://ads.example/ad.swf</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"1920\" height=\"1080\">https://ads.example/big.mp4</MediaFile>"
            + "<MediaFile type=\"video/mp4\" width=\"640\" height=\"360\">https://ads.example/small.mp4</MediaFile>"
            + "</MediaFiles></Linear></Creative></Creatives>"
            + "<Extensions><Extension platformType=\"Android\"><Prompt>Skip in 5</Prompt></Extension></Extensions>"
            + "</InLine></Ad></VAST>";

    /**
     * Serves INLINE as UTF-8 application/xml for that path on any host and returns null for every
     * other request.
     */
    private static final Route INLINE_AD = request -> "/mercury-test/inline.xml".equals(request.path)
            ? new Response(200, "application/xml", INLINE.getBytes("UTF-8")) : null;

    /**
     * JUnit builds a new test instance per test method, so each test gets a fresh processor and
     * model.
     */
    private final VASTProcessor processor = new VASTProcessor(new DefaultMediaPicker(RuntimeEnvironment.getApplication()));

    @AfterClass
    public static void removeRoute() {
        // The route is added only in the wrapper test, but it is removed here so the shared ROUTES
        // list is left as it was.
        StandInServer.ROUTES.remove(INLINE_AD);
    }

    @Test
    public void anInlineAdIsReadWhole() {
        // 0 means success; any other return value is one of VASTProcessor's error codes.
        assertEquals(0, processor.process(INLINE));
        VASTModel model = processor.getModel();

        // The flash file is never chosen. Of the two mp4 files, the 640x360 one is chosen for a
        // 360dp xhdpi screen, which is 720x1280 px.
        assertEquals("https://ads.example/small.mp4", model.getPickedMediaFileURL());
        assertEquals(Collections.singletonList("https://ads.example/imp/inline"), model.getImpressions());
        assertEquals(Collections.singletonList("https://ads.example/mid"), model.getTrackingUrls().get(TRACKING_EVENTS_TYPE.midpoint));
        // Only start and midpoint are kept as keys; the progress tracking event is not among them.
        assertEquals(2, model.getTrackingUrls().size());
        assertEquals("https://shop.example/offer", model.getVideoClicks().getClickThrough());
        assertEquals(Collections.singletonList("https://ads.example/click"), model.getVideoClicks().getClickTracking());
        // The overlay text comes from the Android extension's Prompt; having a prompt does not
        // make the ad skippable.
        assertEquals("Skip in 5", VastTools.getOverlayText(model));
        assertFalse(VastTools.isSkipVast(model));
    }

    @Test
    public void aWrapperIsFollowedAndItsTrackingKept() {
        StandInServer.start();
        // At the front of ROUTES, so the wrapper's VASTAdTagURI is answered with INLINE.
        StandInServer.ROUTES.add(0, INLINE_AD);
        String wrapper = "<VAST version=\"2.0\"><Ad id=\"w1\"><Wrapper>"
                + "<VASTAdTagURI>https://apps.example/mercury-test/inline.xml</VASTAdTagURI>"
                + "<Impression>https://ads.example/imp/wrapper</Impression>"
                + "<Creatives><Creative><Linear><TrackingEvents>"
                + "<Tracking event=\"start\">https://ads.example/wrapper-start</Tracking>"
                + "</TrackingEvents></Linear></Creative></Creatives></Wrapper></Ad></VAST>";

        assertEquals(0, processor.process(wrapper));
        VASTModel model = processor.getModel();
        // The wrapper's impression and start pixel come first, then the inline ad's. The
        // click-through comes from the inline ad, since the wrapper has none.
        assertEquals(Arrays.asList("https://ads.example/imp/wrapper", "https://ads.example/imp/inline"), model.getImpressions());
        assertEquals(Arrays.asList("https://ads.example/wrapper-start", "https://ads.example/start"),
                model.getTrackingUrls().get(TRACKING_EVENTS_TYPE.start));
        assertEquals("https://shop.example/offer", model.getVideoClicks().getClickThrough());
    }

    @Test
    public void brokenAdsGiveVastErrorCodes() {
        // Unclosed tags give a parse error, and a VAST element with no Ad gives ERROR_NO_AD.
        assertEquals(VASTProcessor.ERROR_XML_PARSE, processor.process("<VAST><Ad>"));
        assertEquals(VASTProcessor.ERROR_NO_AD, processor.process("<VAST version=\"2.0\"/>"));
        // replace changes both mp4 types to flv, leaving only flash and flv, and neither is
        // picked, so no media is left.
        assertEquals(VASTProcessor.ERROR_NO_MEDIA, processor.process(INLINE.replace("video/mp4", "video/x-flv")));
    }

    @Test
    public void adTagMacrosAreFilledIn() {
        // RANDOM becomes ten digits not starting with 0, PLATFORM becomes "android", TYPE becomes
        // "big" when the flag is true, and CORRELATOR becomes thirteen digits.
        String url = VastTools.correctVastUrl("https://ads.example/tag?r=%%RANDOM%%&p=%%PLATFORM%%&t=%%TYPE%%&c=%%CORRELATOR%%", true);
        assertTrue(url, url.matches("https://ads\\.example/tag\\?r=[1-9]\\d{9}&p=android&t=big&c=\\d{13}"));
        // With the flag false, TYPE becomes "small".
        assertTrue(VastTools.correctVastUrl("t=%%TYPE%%", false).endsWith("t=small"));
    }
}
