// Stand-in for the LViS project host and its Enmasse realtime server.
// From stubs/data/lvis it serves one show: the app config on apps.example (config-prod.json; the
// projects a test lists come first), the project's settings, the Enmasse config, each event's history, and the
// Enmasse websocket /ws (EnmasseSocket). The listings carry the project's assets (content tracker, music playlists,
// Auth0 signer) from project.json.
// Times in the data are seconds relative to the moment the server starts. An event's "timeline" is in its
// history from the start; its "later" elements wait for publish(). Tests and the start command make things
// happen on the show through the public methods below.
package stub.server.lvis;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.Show;
import stub.server.StandInServer;

public final class LViSServer implements Route {

    private static LViSServer show;

    public final String host;
    public final String uuid;
    final JsonObject enmasse;
    private final JsonObject data;
    private String settings;
    private final List<JsonObject> otherProjects = new ArrayList<>();
    private final List<String> failing = new ArrayList<>();
    private long start;
    private volatile long clockOffset;
    private final Map<String, ShowEvent> events = new LinkedHashMap<>();
    private final Map<Long, ShowPoll> polls = new LinkedHashMap<>();
    final EnmasseSocket socket;

    /** Adds the LViS routes and the Enmasse websocket; called once from Show.register(). */
    public static synchronized void register() {
        try {
            show = new LViSServer();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        StandInServer.ROUTES.add(show);
        StandInServer.SOCKETS.add(show.socket);
    }

    public static LViSServer show() {
        return show;
    }

    private LViSServer() throws IOException {
        data = JsonParser.parseString(Show.read("lvis/project.json")).getAsJsonObject();
        host = data.get("host").getAsString();
        uuid = data.get("uuid").getAsString();
        enmasse = data.getAsJsonObject("enmasse");
        settings = Show.read("lvis/settings.json");
        load();
        socket = new EnmasseSocket(this);
    }

    /** The events, their elements and polls as stubs/data has them, times from now. */
    private void load() throws IOException {
        // Whole seconds; shift() adds each relative time in the data to this, so an element at 30
        // in the data is published 30 seconds after load() or reset().
        start = System.currentTimeMillis() / 1000;
        events.clear();
        polls.clear();
        File[] files = new File(Show.dataDir(), "lvis/events").listFiles();
        Arrays.sort(files);
        for (File file : files) {
            JsonObject json = JsonParser.parseString(Show.read("lvis/events/" + file.getName())).getAsJsonObject();
            ShowEvent event = new ShowEvent(json.getAsJsonObject("event"));
            events.put(event.id, event);
            for (JsonElement element : json.getAsJsonArray("timeline")) {
                event.timeline.add(addPoll(event, absolute(element.getAsJsonObject())));
            }
            for (JsonElement element : json.getAsJsonArray("later")) {
                JsonObject later = addPoll(event, absolute(element.getAsJsonObject()));
                event.later.put(later.get("id").getAsString(), later);
            }
        }
    }

    /** The show's clock (every stand-in server of the show keeps this time), in seconds. */
    public long now() {
        // clockOffset moves only this clock; the data's times stay fixed at start, so a positive
        // offset makes events and polls look further along.
        return System.currentTimeMillis() / 1000 + clockOffset;
    }

    //--- what the show does, for tests and the start command

    /** Moves the server's clock (not the data's times) this many seconds ahead of this machine's. */
    public void setClockOffset(long seconds) {
        clockOffset = seconds;
    }

    /** Publishes one of the event's later elements now: "create" on l-{eventId}, and "p" if it is a started poll. */
    public synchronized void publish(String eventId, String elementId) {
        ShowEvent event = events.get(eventId);
        JsonObject element = event.later.remove(elementId);
        element.addProperty("published_at", now());
        element.addProperty("updated_at", now());
        event.live.add(element);
        socket.broadcast("l-" + eventId, "create", element.toString());
        ShowPoll poll = pollOf(element);
        if (poll != null && "started".equals(poll.state())) {
            startPoll(poll.id);
        }
    }

    /** Takes a published element off the event: "revoke" on l-{eventId}. */
    public synchronized void revoke(String eventId, String elementId) {
        ShowEvent event = events.get(eventId);
        event.timeline.removeIf(e -> e.get("id").getAsString().equals(elementId));
        event.live.removeIf(e -> e.get("id").getAsString().equals(elementId));
        JsonObject body = new JsonObject();
        body.addProperty("id", elementId);
        body.addProperty("sent_at", now());
        socket.broadcast("l-" + eventId, "revoke", body.toString());
    }

    public synchronized void startPoll(long pollId) {
        ShowPoll poll = polls.get(pollId);
        poll.data.addProperty("state", "started");
        poll.data.addProperty("start_at", now());
        socket.broadcast(poll.channel(), "p", poll.create());
    }

    /** Stops the poll: "stop", then the final breakdown. */
    public synchronized void stopPoll(long pollId) {
        ShowPoll poll = polls.get(pollId);
        poll.data.addProperty("state", "stopped");
        poll.data.addProperty("stop_at", now());
        socket.broadcast(poll.channel(), "stop", pollId + "|" + now());
        socket.broadcast(poll.channel(), "fb", poll.breakdown());
    }

    /** Reveals the poll's correct option (1-based, from the data). */
    public synchronized void revealPoll(long pollId) {
        ShowPoll poll = polls.get(pollId);
        poll.data.addProperty("state", "revealed");
        poll.data.addProperty("reveal_answer_at", now());
        socket.broadcast(poll.channel(), "reveal", poll.reveal());
    }

    /** Copies of the elements each event has published now (history, then live), by event id. */
    public synchronized Map<String, List<JsonObject>> published() {
        Map<String, List<JsonObject>> published = new LinkedHashMap<>();
        for (ShowEvent event : events.values()) {
            List<JsonObject> elements = new ArrayList<>();
            for (JsonObject element : event.timeline) {
                elements.add(element.deepCopy());
            }
            for (JsonObject element : event.live) {
                elements.add(element.deepCopy());
            }
            published.put(event.id, elements);
        }
        return published;
    }

    /** Sets one of the settings (in "all"), or removes it for null; gives back the value it had (null if none). */
    public synchronized String setSetting(String key, String value) {
        JsonObject json = JsonParser.parseString(settings).getAsJsonObject();
        JsonObject all = json.getAsJsonObject("all");
        JsonElement before = all.remove(key);
        if (value != null) {
            all.addProperty(key, value);
        }
        settings = json.toString();
        return before == null ? null : before.getAsString();
    }

    /** The app config lists this project before those of the data (its settings are not served); clear() drops them. */
    public synchronized void listProject(String name, String uuid, String host) {
        JsonObject project = new JsonObject();
        project.addProperty("name", name);
        project.addProperty("uuid", uuid);
        project.addProperty("host", host);
        otherProjects.add(project);
    }

    /** Requests for this path (the config's or the settings' path) fail with HTTP 500 until set back. */
    public synchronized void setFailing(String path, boolean fail) {
        failing.remove(path);
        if (fail) {
            failing.add(path);
        }
    }

    /** Undoes listProject and setFailing. */
    public synchronized void clear() {
        otherProjects.clear();
        failing.clear();
    }

    /** Closes every Enmasse websocket, as a server restart would. */
    public void dropSockets() {
        socket.dropAll();
    }

    /** Takes the event off the listings, as before it was planned: "listings" on l-{project}. */
    public synchronized void withdrawEvent(String eventId) {
        events.get(eventId).listed = false;
        socket.broadcast("l-" + uuid, "listings", listings().toString());
    }

    /** Puts the event on the listings, starting in this many seconds (started only if not ahead), or as the data has it for null. */
    public synchronized void publishEvent(String eventId, Long startsIn) {
        ShowEvent event = events.get(eventId);
        event.listed = true;
        event.startAt = startsIn == null ? null : now() + startsIn;
        socket.broadcast("l-" + uuid, "listings", listings().toString());
    }

    /** Puts the show back as stubs/data has it (events, elements, polls and their votes, clock), for the next test. */
    public synchronized void reset() {
        clockOffset = 0;
        try {
            load();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    //--- HTTP

    @Override
    public synchronized Response serve(Request request) throws IOException {
        // Checked before any host match, so a failing path fails on every host.
        if (failing.contains(request.path)) {
            return Response.text(500, "failing");
        }
        if (request.host.equals("apps.example") && request.path.equals("/fc/app/static/config-prod.json")) {
            JsonObject config = JsonParser.parseString(Show.read("lvis/config-prod.json")).getAsJsonObject();
            JsonArray projects = new JsonArray();
            otherProjects.forEach(projects::add);
            projects.addAll(config.getAsJsonObject("lvis").getAsJsonArray("projects"));
            config.getAsJsonObject("lvis").add("projects", projects);
            return Response.json(config.toString());
        }
        if (!request.host.equals(host)) {
            return null;
        }
        if (request.path.equals("/projects/" + uuid.substring(0, 2) + "/" + uuid + "/settings.json")) {
            return Response.json(settings);
        }
        if (request.path.equals("/config/enmasse.json")) {
            JsonObject method = new JsonObject();
            method.addProperty("type", "websocket");
            method.add("hosts", enmasse.get("hosts"));
            // Ports come from the system properties stub.plain.port and stub.tls.port, defaulting
            // to 80 and 443.
            method.addProperty("port", Integer.getInteger("stub.plain.port", 80));
            method.addProperty("secure_port", Integer.getInteger("stub.tls.port", 443));
            JsonObject config = new JsonObject();
            config.add("connect_timeout", enmasse.get("connect_timeout"));
            config.add("inactivity_timeout", enmasse.get("inactivity_timeout"));
            config.add("methods", new JsonArray());
            config.getAsJsonArray("methods").add(method);
            return Response.json(config.toString());
        }
        for (ShowEvent event : events.values()) {
            if (request.path.equals("/events/" + event.id.substring(0, 2) + "/" + event.id + "/history.json")) {
                JsonObject history = new JsonObject();
                history.add("config", event.json());
                history.add("timeline", event.array(event.timeline));
                history.addProperty("version", 1);
                return Response.json(history.toString());
            }
        }
        return null;
    }

    //--- Enmasse

    /** What a client gets on subscribing to a channel, as {klass, body} pairs, before "eoc". */
    synchronized List<String[]> onSubscribe(String channel) {
        List<String[]> messages = new ArrayList<>();
        if (channel.equals("l-" + uuid)) {
            messages.add(new String[]{"listings", listings().toString()});
        } else if (channel.startsWith("l-") && events.containsKey(channel.substring(2))) {
            for (JsonObject element : events.get(channel.substring(2)).live) {
                messages.add(new String[]{"snapshot", element.toString()});
            }
        } else if (channel.startsWith("p-")) {
            for (ShowPoll poll : polls.values()) {
                String state = poll.state();
                if (!poll.channel().equals(channel) || !poll.isPublished() || !state.matches("started|stopped|revealed")) {
                    continue;
                }
                messages.add(new String[]{"p", poll.create()});
                if (!state.equals("started")) {
                    messages.add(new String[]{"stop", poll.id + "|" + poll.time("stop_at")});
                }
                if (state.equals("revealed")) {
                    messages.add(new String[]{"reveal", poll.reveal()});
                }
                messages.add(new String[]{"fb", poll.breakdown()});
            }
        }
        return messages;
    }

    private JsonObject listings() {
        JsonObject project = data.getAsJsonObject("project").deepCopy();
        project.addProperty("uuid", uuid);
        project.addProperty("app_settings_digest", digest(settings));
        JsonArray list = new JsonArray();
        for (ShowEvent event : events.values()) {
            if (event.listed) {
                list.add(event.json());
            }
        }
        JsonObject listings = new JsonObject();
        listings.add("project", project);
        listings.add("events", list);
        listings.add("assets", data.get("assets"));
        return listings;
    }

    /**
     * Counts a vote "pollId|option:votes:option:votes" (options 1-based) when it keeps within the poll's
     * limits, and sends the new breakdown to the poll's channel; any other vote is dropped.
     */
    synchronized void vote(String voter, boolean validated, String body) {
        String[] parts = body.split("\\|");
        // A body without a numeric poll id or without the '|' part throws here; votes that come
        // from EnmasseSocket are caught and dropped there.
        ShowPoll poll = polls.get(Long.parseLong(parts[0]));
        if (poll == null || !poll.isPublished() || !poll.state().equals("started")
                || (poll.data.get("requires_validated_user").getAsBoolean() && !validated)) {
            return;
        }
        String[] pairs = parts[1].split(":");
        int choices = pairs.length / 2;
        int max = poll.limit("max_options_per_vote");
        // For example "2:3:4:1" splits into four parts, so two choices; a max of 0 sets no upper
        // limit, and an odd number of parts drops the vote.
        if (pairs.length % 2 != 0 || choices < Math.max(1, poll.limit("min_options_per_vote")) || (max > 0 && choices > max)) {
            return;
        }
        int[] votes = new int[poll.counters.length];
        int total = 0;
        for (int i = 0; i < choices; i++) {
            int option = Integer.parseInt(pairs[2 * i]);
            int count = Integer.parseInt(pairs[2 * i + 1]);
            int perOption = poll.limit("max_votes_per_option");
            if (option < 1 || option > votes.length || votes[option - 1] != 0 || count < 1 || (perOption > 0 && count > perOption)) {
                return;
            }
            votes[option - 1] = count;
            total += count;
        }
        int used = poll.used.getOrDefault(voter, 0);
        int perUser = poll.limit("max_votes_per_user");
        // With max_votes_per_user 5, a voter who has used 3 may cast 2 more; a vote of 3 is
        // dropped whole, not cut down.
        if (perUser > 0 && used + total > perUser) {
            return;
        }
        poll.used.put(voter, used + total);
        for (int i = 0; i < votes.length; i++) {
            poll.counters[i] += votes[i];
        }
        socket.broadcast(poll.channel(), "fb", poll.breakdown());
    }

    //--- the show's model

    private JsonObject absolute(JsonObject element) {
        shift(element, "published_at", "updated_at");
        if (element.has("data")) {
            shift(element.getAsJsonObject("data"), "start_at", "stop_at", "reveal_answer_at");
        }
        return element;
    }

    private void shift(JsonObject json, String... keys) {
        for (String key : keys) {
            if (json.has(key)) {
                json.addProperty(key, start + json.get(key).getAsLong());
            }
        }
    }

    private JsonObject addPoll(ShowEvent event, JsonObject element) {
        if (element.has("data")) {
            ShowPoll poll = new ShowPoll(event, element);
            polls.put(poll.id, poll);
        }
        return element;
    }

    private ShowPoll pollOf(JsonObject element) {
        return element.has("data") ? polls.get(element.getAsJsonObject("data").get("id").getAsLong()) : null;
    }

    private static String digest(String text) {
        try {
            // %040x keeps leading zeros, so the digest is always 40 hex digits.
            byte[] sha = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%040x", new BigInteger(1, sha));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private final class ShowEvent {
        final String id;
        final JsonObject config;
        final List<JsonObject> timeline = new ArrayList<>();
        final List<JsonObject> live = new ArrayList<>();
        final Map<String, JsonObject> later = new LinkedHashMap<>();
        boolean listed = true;
        Long startAt;

        ShowEvent(JsonObject config) {
            this.config = config;
            this.id = config.get("id").getAsString();
        }

        /** The event as listings and history carry it; its digest follows what has been published. */
        JsonObject json() {
            JsonObject json = config.deepCopy();
            // A start set by publishEvent wins over the data's relative start_at; end_at always
            // comes from the data.
            long startAt = this.startAt != null ? this.startAt : start + config.get("start_at").getAsLong();
            long endAt = start + config.get("end_at").getAsLong();
            json.addProperty("start_at", startAt);
            json.addProperty("end_at", endAt);
            json.addProperty("start_at_iso", Instant.ofEpochSecond(startAt).toString());
            json.addProperty("end_at_iso", Instant.ofEpochSecond(endAt).toString());
            json.addProperty("started", now() >= startAt);
            // on_hold is always false and adaptDelay always 0 in this stub, overriding whatever
            // the data's config holds.
            json.addProperty("on_hold", false);
            json.addProperty("adaptDelay", 0);
            // The digest covers config, start time and both published lists, so publish, revoke
            // and publishEvent each change it.
            json.addProperty("digest", digest(config + "" + startAt + array(timeline) + array(live)));
            return json;
        }

        JsonArray array(List<JsonObject> elements) {
            JsonArray array = new JsonArray();
            elements.forEach(array::add);
            return array;
        }
    }

    private final class ShowPoll {
        final long id;
        final ShowEvent event;
        final JsonObject element;
        final JsonObject data;
        final int[] counters;
        final Map<String, Integer> used = new HashMap<>();

        ShowPoll(ShowEvent event, JsonObject element) {
            this.event = event;
            this.element = element;
            this.data = element.getAsJsonObject("data");
            this.id = data.get("id").getAsLong();
            this.counters = new int[data.getAsJsonObject("options").getAsJsonArray("all").size()];
        }

        String channel() {
            return "p-" + event.id;
        }

        String state() {
            return data.has("state") ? data.get("state").getAsString() : "";
        }

        boolean isPublished() {
            return event.timeline.contains(element) || event.live.contains(element);
        }

        int limit(String key) {
            return data.has(key) ? data.get(key).getAsInt() : 0;
        }

        long time(String key) {
            // A time the data lacks reads as now().
            return data.has(key) ? data.get(key).getAsLong() : now();
        }

        /** pollId|start|duration|question|option:option|param|requiresValidatedUser|minOptions|maxOptions */
        String create() {
            List<String> options = new ArrayList<>();
            for (JsonElement option : data.getAsJsonObject("options").getAsJsonArray("all")) {
                options.add(option.getAsJsonObject().get("text").getAsString());
            }
            return id + "|" + time("start_at") + "|" + element.get("duration").getAsInt()
                    + "|" + data.getAsJsonObject("question").getAsJsonObject("all").get("text").getAsString()
                    + "|" + String.join(":", options) + "|" + (data.has("param") ? data.get("param").getAsString() : "")
                    + "|" + (data.get("requires_validated_user").getAsBoolean() ? 1 : 0)
                    + "|" + limit("min_options_per_vote") + "|" + limit("max_options_per_vote");
        }

        String reveal() {
            return id + "|" + limit("correct_option") + "|" + time("reveal_answer_at");
        }

        /** pollId|fin|source:voters|counter:counter…|time; every vote here comes from the one source "app". */
        String breakdown() {
            StringBuilder votes = new StringBuilder();
            for (int counter : counters) {
                votes.append(votes.length() > 0 ? ":" : "").append(counter);
            }
            // The voter count is the number of distinct voter keys in used: two voters casting 3
            // and 1 votes give "app:2" with counters summing to 4.
            return id + "|" + (state().equals("started") ? "" : "fin") + "|app:" + used.size() + "|" + votes + "|" + now();
        }
    }
}
