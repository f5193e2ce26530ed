// Stand-in for Firebase Performance's FirebasePerfUrlConnection (not served by the registry).
// Performance monitoring is not recorded here: each call hands back the stream or connection it was given.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    public static Object instrument(Object connection) {
        return connection;
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
