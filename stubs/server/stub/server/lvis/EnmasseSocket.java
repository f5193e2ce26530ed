// Stand-in for the Enmasse websocket (/ws on the hosts that config/enmasse.json names), speaking the protocol
// of uk.co.evrato.enmasse: each frame holds NUL-separated messages "channel/klass/timestamp/body"; the
// server's messages are URL-encoded, the client's come plain. A client is sent "auth" (token|protocol) and
// must answer "authr" (session|8|client) before anything else is served; "ping" keeps idle sockets open.
package stub.server.lvis;

import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import stub.server.Request;
import stub.server.SocketRoute;

final class EnmasseSocket implements SocketRoute {

    private static final String AUTH_CHANNEL = "auth";
    private static final String PROTOCOL = "8";

    private final LViSServer show;
    private final List<Client> clients = new CopyOnWriteArrayList<>();

    EnmasseSocket(LViSServer show) {
        this.show = show;
        ScheduledExecutorService pings = Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "enmasse-ping");
            thread.setDaemon(true);
            return thread;
        });
        long every = show.enmasse.get("inactivity_timeout").getAsLong();
        pings.scheduleAtFixedRate(() -> {
            for (Client client : clients) {
                if (client.session != null) {
                    client.send(AUTH_CHANNEL, "ping", "");
                }
            }
        }, every, every, TimeUnit.SECONDS);
    }

    @Override
    public boolean accepts(Request upgrade) {
        for (JsonElement host : show.enmasse.getAsJsonArray("hosts")) {
            if (host.getAsString().equals(upgrade.host)) {
                return upgrade.path.equals("/ws");
            }
        }
        return false;
    }

    @Override
    public Session open(Request upgrade, Peer peer) {
        Client client = new Client(peer);
        clients.add(client);
        client.send(AUTH_CHANNEL, "auth", client.token + "|" + PROTOCOL);
        return client;
    }

    void broadcast(String channel, String klass, String body) {
        for (Client client : clients) {
            if (client.channels.contains(channel)) {
                client.send(channel, klass, body);
            }
        }
    }

    void dropAll() {
        for (Client client : clients) {
            client.peer.close();
        }
    }

    private String encode(String channel, String klass, String body) {
        String message = channel + "/" + klass + "/" + show.now() + "/" + body;
        try {
            return URLEncoder.encode(message, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private final class Client implements Session {
        final Peer peer;
        final String token = UUID.randomUUID().toString();
        final Set<String> channels = ConcurrentHashMap.newKeySet();
        volatile String session;
        String user;

        Client(Peer peer) {
            this.peer = peer;
        }

        void send(String channel, String klass, String body) {
            peer.send(encode(channel, klass, body));
        }

        @Override
        public void onText(String text) {
            for (String message : text.split("\0")) {
                // The timestamp part of a client's message (parts[2]) is split off but never read;
                // only channel, klass and body reach handle().
                String[] parts = message.split("/", 4);
                if (parts.length == 4) {
                    try {
                        handle(parts[0], parts[1], parts[3]);
                    } catch (RuntimeException malformed) {
                        // a message the protocol does not allow is dropped, as the server drops a bad vote
                    }
                }
            }
        }

        private void handle(String channel, String klass, String body) {
            if (klass.equals("authr")) {
                String[] parts = body.split("\\|");
                if (parts.length < 2 || !parts[1].equals(PROTOCOL)) {
                    peer.close();
                    return;
                }
                // a client that kept its session id from an earlier connection resumes it
                session = parts[0];
                send(channel, "authok", session);
                return;
            }
            if (session == null) {
                return;
            }
            switch (klass) {
                case "sub":
                    synchronized (show) {
                        channels.add(channel);
                        List<String> frame = new ArrayList<>();
                        for (String[] reply : show.onSubscribe(channel)) {
                            frame.add(encode(channel, reply[0], reply[1]));
                        }
                        frame.add(encode(channel, "eoc", ""));
                        peer.send(String.join("\0", frame));
                    }
                    break;
                case "unsub":
                    channels.remove(channel);
                    break;
                case "v":
                    show.vote(user != null ? "user:" + user : "session:" + session, user != null, body);
                    break;
                case "login":
                    String[] login = body.split("\\|", 3);
                    boolean ok = login.length == 3 && login[1].matches("\\d{1,18}")
                            && LoginSignature.verify(login[0], Long.parseLong(login[1]), login[2]);
                    if (ok) {
                        user = login[0];
                    }
                    send(channel, ok ? "login_ok" : "login_fail", "");
                    break;
                // Any other klass is ignored without a reply.
                default:
                    break;
            }
        }

        @Override
        public void onClose() {
            clients.remove(this);
        }
    }
}
