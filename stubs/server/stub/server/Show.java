package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The show in stubs/data, and the place where each part registers its routes. */
public final class Show {

    public static File dataDir() {
        return new File(System.getProperty("stub.data", "stubs/data"));
    }

    public static String read(String relativePath) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir(), relativePath).toPath()), StandardCharsets.UTF_8);
    }

    /** Every part's routes; called once when the server starts. */
    static void register() {
        stub.server.lvis.LViSServer.register();
        stub.server.tectonic.Tectonic.register();
        stub.server.itv.Competitions.register();
    }
}
