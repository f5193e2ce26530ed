package stub.server;

import io.netty.handler.codec.http.FullHttpRequest;
import io.netty.handler.codec.http.HttpHeaderNames;
import io.netty.handler.codec.http.QueryStringDecoder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A request as the routes see it: host without port, path without query, decoded query, body text. */
public final class Request {
    public final boolean secure;
    public final String method;
    public final String host;
    public final String path;
    public final Map<String, String> query = new HashMap<>();
    public final Map<String, String> headers = new HashMap<>();
    public final String body;

    Request(boolean secure, FullHttpRequest msg) {
        this.secure = secure;
        this.method = msg.method().name();
        String hostHeader = msg.headers().get(HttpHeaderNames.HOST, "");
        int colon = hostHeader.lastIndexOf(':');
        this.host = (colon > 0 && !hostHeader.endsWith("]") ? hostHeader.substring(0, colon) : hostHeader).toLowerCase();
        QueryStringDecoder decoder = new QueryStringDecoder(msg.uri());
        this.path = decoder.path();
        for (Map.Entry<String, List<String>> entry : decoder.parameters().entrySet()) {
            query.put(entry.getKey(), entry.getValue().get(0));
        }
        for (Map.Entry<String, String> entry : msg.headers()) {
            headers.put(entry.getKey().toLowerCase(), entry.getValue());
        }
        this.body = msg.content().toString(StandardCharsets.UTF_8);
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }
}
