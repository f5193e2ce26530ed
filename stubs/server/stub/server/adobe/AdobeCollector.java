// Stand-in for the Adobe Analytics collection server, the tracking server that the app's ADBMobileConfig.json
// (src/main/assets) names for the Adobe Mobile library: POST https://metrics.example/b/ss/<report suites>/… with
// one hit as form parameters, its context data nested between "c." and ".c"; GET /id hands a new visitor id
// ({"id": two 16-digit hex numbers}). It keeps every hit, oldest first,
// for tests to read (AdobeCollector.collector().hits()): its variables by name (pageName, pev2, …), the context
// data flattened to dotted names ("c.screenName", "c.a.AppID", …).
package stub.server.adobe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import io.netty.handler.codec.http.QueryStringDecoder;

import stub.server.Request;
import stub.server.Response;
import stub.server.Route;
import stub.server.StandInServer;

public final class AdobeCollector implements Route {

    public static final String HOST = "metrics.example";

    private static AdobeCollector collector;

    private final List<Map<String, String>> hits = new ArrayList<>();
    private final Random random = new Random();

    public static synchronized void register() {
        collector = new AdobeCollector();
        StandInServer.ROUTES.add(collector);
    }

    public static AdobeCollector collector() {
        return collector;
    }

    public synchronized List<Map<String, String>> hits() {
        return new ArrayList<>(hits);
    }

    @Override
    public synchronized Response serve(Request request) {
        if (!request.host.equals(HOST)) {
            return null;
        }
        if (request.path.equals("/id")) {
            return Response.json(String.format("{\"id\":\"%016X-%016X\"}", random.nextLong(), random.nextLong()));
        }
        if (!request.path.startsWith("/b/ss/") || !request.method.equals("POST")) {
            return Response.text(404, "POST a hit to /b/ss/<report suites>/…");
        }
        Map<String, String> hit = new LinkedHashMap<>();
        String prefix = "";
        for (String pair : request.body.split("&")) {
            int equals = pair.indexOf('=');
            String name = QueryStringDecoder.decodeComponent(equals < 0 ? pair : pair.substring(0, equals));
            if (name.endsWith(".") && equals < 0) {
                prefix += name;
            } else if (name.startsWith(".") && prefix.endsWith(name.substring(1) + ".")) {
                prefix = prefix.substring(0, prefix.length() - name.length());
            } else if (!name.isEmpty()) {
                hit.put(prefix + name, equals < 0 ? "" : QueryStringDecoder.decodeComponent(pair.substring(equals + 1)));
            }
        }
        hits.add(hit);
        return Response.text(200, "");
    }
}
