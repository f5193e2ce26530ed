// Stand-in for the one Twitter API call the Twitter Kit stand-in makes:
// GET https://api.twitter.com/1.1/statuses/show.json?id=<id>, answered from the show's tweets in
// stubs/data/twitter/statuses.json (the status with its id_str); an unknown or missing id gets the API's
// 404 error 144.
package stub.server.twitter;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.Show;
import stub.server.StandInServer;

public final class TwitterApi implements Route {

    public static final String HOST = "api.twitter.com";

    private final JsonObject statuses;

    public static synchronized void register() {
        try {
            StandInServer.ROUTES.add(new TwitterApi());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private TwitterApi() throws IOException {
        statuses = JsonParser.parseString(Show.read("twitter/statuses.json")).getAsJsonObject();
    }

    @Override
    public Response serve(Request request) {
        if (!request.host.equals(HOST)) {
            return null;
        }
        if (!request.path.equals("/1.1/statuses/show.json")) {
            return Response.json(404, "{\"errors\":[{\"code\":34,\"message\":\"Sorry, that page does not exist.\"}]}");
        }
        // The status is served to any request, with no OAuth authorization checked, unlike the
        // real v1.1 API, which refuses calls that are not authenticated.
        String id = request.query.getOrDefault("id", "");
        if (!statuses.has(id)) {
            return Response.json(404, "{\"errors\":[{\"code\":144,\"message\":\"No status found with that ID.\"}]}");
        }
        JsonObject status = statuses.getAsJsonObject(id).deepCopy();
        status.addProperty("id", Long.parseLong(id));
        status.addProperty("id_str", id);
        return Response.json(status.toString());
    }
}
