// Stand-in for the show's media host media.example: the files
// of stubs/data/media by path: placeholder images (img/*.png, one solid colour each, no art), the silent
// sound of the buzzer skins and sound animation (sound/*.mp3), the music playlists the listings' assets name
// (music/playlists.json), and the show's videos (video/<name> of media/videos.json, which gives each one's length in
// seconds): an MP4 of that length with no tracks, its movie header only, nothing to show; the Brightcove catalogue's
// renditions (brightcove/<id> or brightcove/ref:<reference id>) are the videos that media/brightcove.json names.
// Anything else is 404.
// The paths served are kept for tests to read.
package stub.server.media;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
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
        if (request.path.startsWith("/video/") || request.path.startsWith("/brightcove/")) {
            JsonObject videos = JsonParser.parseString(Show.read("media/videos.json")).getAsJsonObject();
            String name = request.path.substring(request.path.indexOf('/', 1) + 1);
            if (request.path.startsWith("/brightcove/")) {
                JsonObject catalogue = JsonParser.parseString(Show.read("media/brightcove.json")).getAsJsonObject();
                name = catalogue.has(name) ? catalogue.get(name).getAsString() : "";
            }
            return videos.has(name) ? new Response(200, "video/mp4", mp4(videos.get(name).getAsLong() * 1000))
                    : Response.text(404, "no video " + request.path);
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

    /** An MP4 of the given length that holds no track: ftyp, then moov with its movie header (mvhd, ms timescale). */
    public static byte[] mp4(long lengthMs) {
        ByteBuffer mp4 = ByteBuffer.allocate(24 + 8 + 108);
        mp4.putInt(24).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isommp41".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(8 + 108).put("moov".getBytes(StandardCharsets.US_ASCII));
        mp4.putInt(108).put("mvhd".getBytes(StandardCharsets.US_ASCII)).putInt(0).putInt(0).putInt(0)
                .putInt(1000).putInt((int) lengthMs).putInt(0x10000).putShort((short) 0x100).put(new byte[10]);
        for (int m : new int[]{0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000}) {
            mp4.putInt(m);
        }
        return mp4.put(new byte[24]).putInt(1).array();
    }
}
