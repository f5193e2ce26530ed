// Stand-in for the show's web pages at web.example that the app opens in its web views: plain pages, no art.
// - /pages/<name>: a page of stubs/data/web/pages.json (menu web views, SSTO and GTL overlays, banner and tile
//   links…): its title, text, and buttons for each of its "actions", each a call of the app's page bridge
//   Android.<call>(JSON) with {"payload": …}; "on_load" actions run once the page has loaded (an SSTO asks
//   for its close button with showCloseUI and the seconds to wait).
// - /chromeless/<element id>: an article or gallery of the show without the site around it: the published
//   element's title_text, text and images custom fields, with a share button.
// - /player-layer/?e=<event>&h=<LViS host>&p=<project>: the player layer; h and p must be the show's, e one of
//   its events. Through jsNativeBridge.eventToBeCatched it offers onOpenUri with a deep link to each of the
//   event's published elements (/latest?eventId=…&elementId=…), onOpenUrl to the show's site, and onClose;
//   the fragment (#/player/<type>/<content id>) is shown as the page's heading.
// Every page defines MercuryBridge._init/_bridge, which the app calls, and shows what they were given.
package stub.server.web;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.Show;
import stub.server.StandInServer;
import stub.server.lvis.LViSServer;

public final class WebPages implements Route {

    public static final String HOST = "web.example";

    private static final String BRIDGE = "<script>window.MercuryBridge={"
            + "_init:function(info){document.getElementById('platform').textContent=info.platformName+' '+info.appVersion;},"
            + "_bridge:function(kind,data){document.getElementById('bridge').textContent=kind+' '+JSON.stringify(data);}};"
            + "</script>";

    private final JsonObject pages;
    private final String siteUrl;

    public static synchronized void register() {
        try {
            StandInServer.ROUTES.add(new WebPages());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private WebPages() throws IOException {
        JsonObject data = JsonParser.parseString(Show.read("web/pages.json")).getAsJsonObject();
        pages = data.getAsJsonObject("pages");
        siteUrl = data.get("site_url").getAsString();
    }

    @Override
    public Response serve(Request request) {
        if (!request.host.equals(HOST)) {
            return null;
        }
        if (request.path.startsWith("/pages/") && pages.has(request.path.substring("/pages/".length()))) {
            return page(pages.getAsJsonObject(request.path.substring("/pages/".length())));
        }
        if (request.path.startsWith("/chromeless/")) {
            JsonObject element = element(request.path.substring("/chromeless/".length()));
            if (element != null) {
                return chromeless(element);
            }
        }
        if (request.path.equals("/player-layer/") || request.path.equals("/player-layer")) {
            return playerLayer(request);
        }
        return new Response(404, "text/html; charset=utf-8",
                html("Not found", "<p>" + escape(request.path) + "</p>").getBytes(StandardCharsets.UTF_8));
    }

    private Response page(JsonObject page) {
        StringBuilder body = new StringBuilder("<p>" + escape(page.get("text").getAsString()) + "</p>");
        if (page.has("actions")) {
            for (JsonElement action : page.getAsJsonArray("actions")) {
                JsonObject call = action.getAsJsonObject();
                body.append(button(call.get("label").getAsString(), "Android." + call.get("call").getAsString(),
                        call.get("payload")));
            }
        }
        if (page.has("on_load")) {
            body.append("<script>window.addEventListener('load',function(){");
            for (JsonElement action : page.getAsJsonArray("on_load")) {
                JsonObject call = action.getAsJsonObject();
                body.append("Android.").append(call.get("call").getAsString()).append("(")
                        .append(quote(payload(call.get("payload")))).append(");");
            }
            body.append("});</script>");
        }
        return Response.html(html(page.get("title").getAsString(), body.toString()));
    }

    private Response chromeless(JsonObject element) {
        JsonObject fields = element.getAsJsonObject("custom_fields").getAsJsonObject("all");
        String title = fields.has("title_text") ? fields.get("title_text").getAsString() : "";
        StringBuilder body = new StringBuilder();
        if (fields.has("text")) {
            body.append("<p>").append(escape(fields.get("text").getAsString())).append("</p>");
        }
        if (fields.has("images")) {
            for (JsonElement image : fields.getAsJsonArray("images")) {
                body.append("<img src=\"").append(escape(image.getAsString())).append("\" width=\"160\">");
            }
        }
        JsonObject share = new JsonObject();
        share.addProperty("text", title);
        share.addProperty("url", "https://" + HOST + "/chromeless/" + element.get("id").getAsString());
        body.append(button("Share", "Android.share", share));
        return Response.html(html(title, body.toString()));
    }

    private Response playerLayer(Request request) {
        LViSServer show = LViSServer.show();
        List<JsonObject> elements = show.published().get(request.query.get("e"));
        if (!show.host.equals(request.query.get("h")) || !show.uuid.equals(request.query.get("p")) || elements == null) {
            return new Response(404, "text/html; charset=utf-8", html("Player layer",
                    "<p>No such show or event.</p>").getBytes(StandardCharsets.UTF_8));
        }
        StringBuilder body = new StringBuilder("<script>function send(name,value){"
                + "jsNativeBridge.eventToBeCatched('event',JSON.stringify({name:name,value:value}));}"
                + "window.addEventListener('load',function(){document.getElementById('player').textContent="
                + "location.hash.substring(1);});</script><h2 id=\"player\"></h2>");
        for (JsonObject element : elements) {
            JsonObject fields = element.getAsJsonObject("custom_fields").getAsJsonObject("all");
            String uri = "/latest?eventId=" + request.query.get("e") + "&elementId=" + element.get("id").getAsString();
            body.append(sendButton(fields.has("title_text") ? fields.get("title_text").getAsString()
                    : element.get("content_type").getAsString(), "onOpenUri", uri));
        }
        body.append(sendButton("The show's site", "onOpenUrl", siteUrl));
        body.append(sendButton("Close", "onClose", ""));
        return Response.html(html("Player layer", body.toString()));
    }

    /** The published element with the id, in any event, or null. */
    private static JsonObject element(String id) {
        for (Map.Entry<String, List<JsonObject>> event : LViSServer.show().published().entrySet()) {
            for (JsonObject element : event.getValue()) {
                if (element.get("id").getAsString().equals(id) && element.has("custom_fields")) {
                    return element;
                }
            }
        }
        return null;
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title>" + BRIDGE
                + "</head><body><h1>" + escape(title) + "</h1>" + body
                + "<p id=\"platform\"></p><p id=\"bridge\"></p></body></html>";
    }

    /** A button calling function(JSON.stringify({payload: payload})). */
    private static String button(String label, String function, JsonElement payload) {
        return "<p><button onclick=\"" + escape(function + "(" + quote(payload(payload)) + ")") + "\">"
                + escape(label) + "</button></p>";
    }

    private static String sendButton(String label, String name, String value) {
        return "<p><button onclick=\"" + escape("send(" + quote(name) + "," + quote(value) + ")") + "\">"
                + escape(label) + "</button></p>";
    }

    private static String payload(JsonElement payload) {
        JsonObject wrapped = new JsonObject();
        wrapped.add("payload", payload);
        return wrapped.toString();
    }

    /** The text as a JavaScript string literal. */
    private static String quote(String text) {
        return new JsonPrimitive(text).toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
