package stub.server;

/** One kind of HTTP(S) answer of the stand-in server. */
public interface Route {
    /** Null when this route does not serve the request. */
    Response serve(Request request) throws Exception;
}
