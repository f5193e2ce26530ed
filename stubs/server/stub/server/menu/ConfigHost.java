// Stand-in for the second app config host, config.example (plain HTTP), the config switcher's other entry
// (MoreMenu → project_switcher): the same config as apps.example,
// stubs/data/lvis/config-prod.json. Counts the requests, for tests to read.
package stub.server.menu;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.concurrent.atomic.AtomicInteger;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.Show;
import stub.server.StandInServer;

public final class ConfigHost implements Route {

    public static final String HOST = "config.example";
    /** How many times the config was asked for. */
    public static final AtomicInteger REQUESTS = new AtomicInteger();

    private final String config;

    public static synchronized void register() {
        try {
            StandInServer.ROUTES.add(new ConfigHost());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private ConfigHost() throws IOException {
        config = Show.read("lvis/config-prod.json");
    }

    @Override
    public Response serve(Request request) {
        if (!request.host.equals(HOST) || !request.path.equals("/fc/app/static/config-prod.json")) {
            return null;
        }
        REQUESTS.incrementAndGet();
        return Response.json(config);
    }
}
