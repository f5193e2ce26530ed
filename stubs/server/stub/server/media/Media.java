// Stand-in for the show's media host media.example (PLAN.md, "Servers and how the app reaches them"): the files
// of stubs/data/media by path: placeholder images (img/*.png, one solid colour each, no art), the silent
// sound of the buzzer skins and sound animation (sound/*.mp3), the music playlists the listings' assets name
// (music/playlists.json). Anything else is 404. The paths served are kept for tests to read.
package stub.server.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.Show;
import stub.server.StandInServer;

public final class Media implements Route {

    public static final String HOST = "media.example";

    private static Media media;
    private final List<String> served = new CopyOnWriteArrayList<>();

    public static synchronized void register() {
        media = new Media();
        StandInServer.ROUTES.add(media);
    }

    public static Media media() {
        return media;
    }

    /** The paths served so far, oldest first. */
    public List<String> served() {
        return new ArrayList<>(served);
    }

    @Override
    public Response serve(Request request) throws IOException {
        if (!request.host.equals(HOST)) {
            return null;
        }
        File root = new File(Show.dataDir(), "media").getCanonicalFile();
        File file = new File(root, request.path).getCanonicalFile();
        if (!file.toPath().startsWith(root.toPath()) || !file.isFile()) {
            return Response.text(404, "no media " + request.path);
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp3") ? "audio/mpeg"
                : name.endsWith(".json") ? "application/json; charset=utf-8" : "application/octet-stream";
        served.add(request.path);
        return new Response(200, type, Files.readAllBytes(file.toPath()));
    }
}
