// Stand-in for the CPT analytics collector:
// POST https://cpt.example/0.0.3/event with one event as a JSON object. It keeps every event it accepts, in
// order, for tests and the start command to read; an event must be a JSON object naming its "event", sent to
// the collector's version path. It answers 200 with the number of events kept so far.
package stub.server.cpt;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.StandInServer;

public final class Cpt implements Route {

    public static final String HOST = "cpt.example";
    private static final String PATH = "/0.0.3/event";

    private static Cpt cpt;

    private final List<JsonObject> events = new ArrayList<>();

    public static synchronized void register() {
        cpt = new Cpt();
        StandInServer.ROUTES.add(cpt);
    }

    public static Cpt cpt() {
        return cpt;
    }

    /** Copies of the events received so far, oldest first. */
    public synchronized List<JsonObject> events() {
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject event : events) {
            copies.add(event.deepCopy());
        }
        return copies;
    }

    @Override
    public synchronized Response serve(Request request) {
        if (!request.host.equals(HOST)) {
            return null;
        }
        if (!request.path.equals(PATH)) {
            return Response.json(404, "{\"error\":\"unknown collector version " + request.path + "\"}");
        }
        if (!request.method.equals("POST")) {
            return Response.json(405, "{\"error\":\"POST an event\"}");
        }
        JsonElement body;
        try {
            body = JsonParser.parseString(request.body);
        } catch (RuntimeException e) {
            body = null;
        }
        if (body == null || !body.isJsonObject() || !body.getAsJsonObject().has("event")
                || !body.getAsJsonObject().get("event").isJsonPrimitive()) {
            return Response.json(400, "{\"error\":\"an event is a JSON object with an event name\"}");
        }
        events.add(body.getAsJsonObject());
        return Response.json("{\"received\":" + events.size() + "}");
    }
}
