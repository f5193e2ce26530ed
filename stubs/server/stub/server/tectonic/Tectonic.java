// Stand-in for the Tectonic voting service, on host tectonic.example:
//   GET /config/<sid>.json   the configuration of service <sid> (stubs/data/tectonic/<sid>.json must exist):
//                            {script: the client script's URL, socket: the websocket's URL}
//   GET /client.js           the client script (stubs/data/tectonic/client.js), the other end of this protocol
//   websocket /ws/<sid>      sends {vars} on open, {update: {"dotted.key": value}} to every client when the vote
//                            state changes, and answers each {id, call, data} with {id, result} or {id, error}.
// The vote state starts from stubs/data/tectonic/<sid>.json. `login` carries a Google Play licence response: it is
// checked as a licence server would, and refused, as a licence server stand-in must; so no connection ever has a
// signed-in account, and the calls that need one answer 515 (register error). Each call is kept for tests to read
// (calls); geoBlock refuses the connections that follow with -1005, as for a region the service blocks.
package stub.server.tectonic;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.Show;
import stub.server.SocketRoute;
import stub.server.StandInServer;

public final class Tectonic implements Route, SocketRoute {
    static final String HOST = "tectonic.example";
    static final int NOT_REGISTERED = 515;
    static final int IMPLEMENTATION_ERROR = -1006;
    static final int GEO_BLOCKED = -1005;

    /** The vote state of one service ID, and the clients connected to it. */
    static final class State {
        final JSONObject vars;
        final List<JSONObject> questions = new ArrayList<>();
        final List<JSONObject> calls = new ArrayList<>();
        final List<Peer> peers = new CopyOnWriteArrayList<>();

        State(JSONObject vars) {
            this.vars = vars;
        }
    }

    private static final Map<Integer, State> STATES = new HashMap<>();
    private static volatile boolean geoBlocked;

    public static void register() {
        Tectonic tectonic = new Tectonic();
        StandInServer.ROUTES.add(tectonic);
        StandInServer.SOCKETS.add(tectonic);
    }

    /** Null when service sid has no data. */
    static synchronized State state(int sid) throws Exception {
        if (!STATES.containsKey(sid) && new File(Show.dataDir(), "tectonic/" + sid + ".json").isFile()) {
            STATES.put(sid, new State(new JSONObject(Show.read("tectonic/" + sid + ".json"))));
        }
        return STATES.get(sid);
    }

    private static int sid(String path, String prefix, String suffix) {
        if (!path.startsWith(prefix) || !path.endsWith(suffix)) {
            return -1;
        }
        try {
            return Integer.parseInt(path.substring(prefix.length(), path.length() - suffix.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    public Response serve(Request request) throws Exception {
        if (!HOST.equals(request.host)) {
            return null;
        }
        if (request.path.equals("/client.js")) {
            return new Response(200, "application/javascript; charset=utf-8",
                    Show.read("tectonic/client.js").getBytes(StandardCharsets.UTF_8));
        }
        int sid = sid(request.path, "/config/", ".json");
        if (sid < 0 || state(sid) == null) {
            return null;
        }
        return Response.json(new JSONObject()
                .put("script", "https://" + HOST + "/client.js")
                .put("socket", "wss://" + HOST + "/ws/" + sid).toString());
    }

    @Override
    public boolean accepts(Request upgrade) {
        try {
            return HOST.equals(upgrade.host) && state(sid(upgrade.path, "/ws/", "")) != null;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public Session open(Request upgrade, final Peer peer) {
        final State state;
        try {
            state = state(sid(upgrade.path, "/ws/", ""));
            synchronized (state) {
                if (geoBlocked) {
                    JSONObject blocked = new JSONObject();
                    error(blocked, GEO_BLOCKED, "Not available in this region");
                    peer.send(blocked.toString());
                    return null;
                }
                state.peers.add(peer);
                peer.send(new JSONObject().put("vars", state.vars).toString());
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return new Session() {
            @Override
            public void onText(String text) {
                try {
                    JSONObject msg = new JSONObject(text);
                    JSONObject answer = new JSONObject().put("id", msg.getString("id"));
                    synchronized (state) {
                        answer(state, msg.getString("call"), msg.optJSONObject("data"), answer);
                    }
                    peer.send(answer.toString());
                } catch (JSONException e) {
                    peer.close();
                }
            }

            @Override
            public void onClose() {
                state.peers.remove(peer);
            }
        };
    }

    private static void answer(State state, String call, JSONObject data, JSONObject answer) throws JSONException {
        state.calls.add(new JSONObject().put("call", call).put("data", data == null ? JSONObject.NULL : data));
        switch (call) {
            case "login":
                error(answer, NOT_REGISTERED, checkLicence(data == null ? null : data.optJSONObject("authData")));
                break;
            case "vote":
            case "submitPoll":
            case "claimSponsorCredits":
                error(answer, NOT_REGISTERED, "Not registered: sign in first");
                break;
            case "sendQuestion":
                state.questions.add(data);
                answer.put("result", new JSONObject().put("success", true));
                break;
            default:
                error(answer, IMPLEMENTATION_ERROR, "Unknown call " + call);
        }
    }

    private static void error(JSONObject answer, int code, String message) throws JSONException {
        answer.put("error", new JSONObject().put("details", new JSONObject().put("code", code).put("message", message)));
    }

    /**
     * What a licence server makes of a licence response: the license is the Base64 of
     * "responseCode|nonce|packageName|versionCode|userId|timestamp", and it counts only with response code 0
     * (licensed) and a signature that verifies against the app's Play public key. No app's key is held here, so no
     * response passes: the answer is always why it was refused.
     */
    static String checkLicence(JSONObject authData) {
        String[] fields;
        try {
            fields = new String(Base64.getMimeDecoder().decode(authData.getString("license")), StandardCharsets.UTF_8).split("\\|");
            authData.getString("signature");
        } catch (Exception e) {
            return "Licence response unreadable";
        }
        if (fields.length < 6) {
            return "Licence response unreadable";
        }
        if (!"0".equals(fields[0])) {
            return "Not licensed (response code " + fields[0] + ")";
        }
        return "Licence signature not verified: no Play key held for " + fields[2];
    }

    /** The show's producer changes the vote state: every client of service sid gets the change. */
    public static void set(int sid, String dottedKey, Object value) throws Exception {
        State state = state(sid);
        synchronized (state) {
            String[] path = dottedKey.split("\\.");
            JSONObject node = state.vars;
            for (int i = 0; i < path.length - 1; i++) {
                node = node.getJSONObject(path[i]);
            }
            node.put(path[path.length - 1], value);
            String update = new JSONObject().put("update", new JSONObject().put(dottedKey, value)).toString();
            for (Peer peer : state.peers) {
                peer.send(update);
            }
        }
    }

    /** The questions (sendQuestion) service sid has received. */
    public static List<JSONObject> questions(int sid) throws Exception {
        State state = state(sid);
        synchronized (state) {
            return new ArrayList<>(state.questions);
        }
    }

    /** The calls ({call, data}) service sid has been sent. */
    public static List<JSONObject> calls(int sid) throws Exception {
        State state = state(sid);
        synchronized (state) {
            return new ArrayList<>(state.calls);
        }
    }

    /** The service refuses (-1005) every client that connects from now on, as for a region it blocks. */
    public static void geoBlock(boolean blocked) {
        geoBlocked = blocked;
    }

    /** Back to the show's data: every service's state read again, no region blocked. */
    public static synchronized void reset() {
        STATES.clear();
        geoBlocked = false;
    }
}
