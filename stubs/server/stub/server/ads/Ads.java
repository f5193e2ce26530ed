// Stand-in for the show's ad server at ads.example, from
// stubs/data/ads/ads.json:
// - GET /vast/<slot>?platform=…&type=big|small&rnd=…&corr=…: the VAST 3 ad of the slot (the settings' ad_preroll,
//   ad_presponsor, ad_postsponsor, ad_postroll and their age_gate_ variants): one linear video of the asked
//   size whose impression, tracking (start, quartiles, complete, close, fullscreen…), click-tracking and error
//   URLs come back here with the request's correlator, recorded as "<slot> vast <correlator>"; an unknown slot or
//   platform gets a VAST with no ad.
// - GET /media/<slot>-big|small.mp4: the ad's video, an MP4 of the VAST's duration (Media.mp4: nothing to show).
// - GET /track/<ad>/<event>[?corr=…]: records the hit (ad, event, correlator), answers 204.
// - GET /click/<ad>: records the click and redirects to the ad's landing page.
// - GET /scroller/<name>: the HTML of an ad scroller cell (its banners, each a link to its click URL).
package stub.server.ads;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.List;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.Show;
import stub.server.StandInServer;
import stub.server.media.Media;

public final class Ads implements Route {

    public static final String HOST = "ads.example";

    private static final String[] TRACKED = {"creativeView", "start", "firstQuartile", "midpoint", "thirdQuartile",
            "complete", "mute", "unmute", "pause", "resume", "fullscreen", "close", "skip"};

    private static Ads ads;

    private final JsonObject slots;
    private final JsonObject clicks;
    private final JsonObject scrollers;
    private final List<String> hits = new ArrayList<>();

    public static synchronized void register() {
        try {
            ads = new Ads();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInServer.ROUTES.add(ads);
    }

    public static Ads ads() {
        return ads;
    }

    private Ads() throws IOException {
        JsonObject data = JsonParser.parseString(Show.read("ads/ads.json")).getAsJsonObject();
        slots = data.getAsJsonObject("vast");
        clicks = data.getAsJsonObject("clicks");
        scrollers = data.getAsJsonObject("scrollers");
    }

    /** The tracking hits and clicks received so far, oldest first, each "ad event correlator". */
    public synchronized List<String> hits() {
        return new ArrayList<>(hits);
    }

    @Override
    public synchronized Response serve(Request request) {
        if (!request.host.equals(HOST)) {
            return null;
        }
        String[] path = request.path.split("/");
        if (path.length == 3 && path[1].equals("vast")) {
            return vast(path[2], request);
        }
        String media = path.length == 3 && path[1].equals("media") ? path[2].replaceFirst("-(big|small)\\.mp4$", "") : "";
        if (!media.equals(path.length == 3 ? path[2] : "") && slots.has(media)) {
            long seconds = LocalTime.parse(slots.getAsJsonObject(media).get("duration").getAsString()).toSecondOfDay();
            return new Response(200, "video/mp4", Media.mp4(seconds * 1000));
        }
        if (path.length == 4 && path[1].equals("track")) {
            hits.add(path[2] + " " + path[3] + " " + request.query.getOrDefault("corr", ""));
            return new Response(204, "image/gif", new byte[0]);
        }
        if (path.length == 3 && path[1].equals("click") && clicks.has(path[2])) {
            hits.add(path[2] + " click " + request.query.getOrDefault("corr", ""));
            return new Response(302, "text/plain; charset=utf-8", new byte[0])
                    .header("Location", clicks.get(path[2]).getAsString());
        }
        if (path.length == 3 && path[1].equals("scroller") && scrollers.has(path[2])) {
            StringBuilder banners = new StringBuilder();
            for (JsonElement banner : scrollers.getAsJsonArray(path[2])) {
                JsonObject b = banner.getAsJsonObject();
                banners.append("<a href=\"").append(b.get("click").getAsString()).append("\"><img src=\"")
                        .append(b.get("image").getAsString()).append("\" width=\"300\" height=\"50\"></a>");
            }
            return Response.html("<!DOCTYPE html><html><body style=\"margin:0;white-space:nowrap;overflow-x:auto\">"
                    + banners + "</body></html>");
        }
        return Response.text(404, "no ad at " + request.path);
    }

    private Response vast(String slot, Request request) {
        String platform = request.query.getOrDefault("platform", "");
        if (!slots.has(slot) || !platform.matches("android|ios")) {
            return xml("<VAST version=\"3.0\"/>");
        }
        JsonObject ad = slots.getAsJsonObject(slot);
        hits.add(slot + " vast " + request.query.getOrDefault("corr", ""));
        boolean big = "big".equals(request.query.get("type"));
        String track = "https://" + HOST + "/track/" + slot + "/";
        String corr = "?corr=" + request.query.getOrDefault("corr", "");
        StringBuilder tracking = new StringBuilder();
        for (String event : TRACKED) {
            tracking.append("<Tracking event=\"").append(event).append("\">").append(track).append(event).append(corr)
                    .append("</Tracking>");
        }
        return xml("<VAST version=\"3.0\"><Ad id=\"" + slot + "\"><InLine><AdSystem>Fan Show Ads</AdSystem>"
                + "<AdTitle>" + ad.get("title").getAsString() + "</AdTitle>"
                + "<Error>" + track + "error" + corr + "&amp;code=[ERRORCODE]</Error>"
                + "<Impression>" + track + "impression" + corr + "</Impression>"
                + "<Creatives><Creative><Linear><Duration>" + ad.get("duration").getAsString() + "</Duration>"
                + "<TrackingEvents>" + tracking + "</TrackingEvents>"
                + "<VideoClicks><ClickThrough>" + ad.get("landing").getAsString() + "</ClickThrough>"
                + "<ClickTracking>" + track + "click" + corr + "</ClickTracking></VideoClicks>"
                + "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"" + (big ? 1280 : 640)
                + "\" height=\"" + (big ? 720 : 360) + "\" bitrate=\"" + (big ? 2000 : 800) + "\">https://"
                + HOST + "/media/" + slot + "-" + (big ? "big" : "small") + ".mp4</MediaFile></MediaFiles>"
                + "</Linear></Creative></Creatives>"
                + (ad.has("prompt") ? "<Extensions><Extension platformType=\"Android\"><Prompt>"
                + ad.get("prompt").getAsString() + "</Prompt></Extension></Extensions>" : "")
                + "</InLine></Ad></VAST>");
    }

    private static Response xml(String xml) {
        return new Response(200, "application/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes(StandardCharsets.UTF_8));
    }
}
