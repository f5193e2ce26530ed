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
        stub.server.tracker.ContentTracker.register();
        stub.server.cpt.Cpt.register();
        stub.server.discover.DiscoverSearch.register();
        stub.server.signer.VoteSigners.register();
        stub.server.shop.Shop.register();
        stub.server.web.WebPages.register();
        stub.server.media.Media.register();
        stub.server.ads.Ads.register();
        stub.server.twitter.TwitterApi.register();
        stub.server.adobe.AdobeCollector.register();
        stub.server.menu.ConfigHost.register();
    }
}
