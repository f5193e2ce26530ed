package co.evrato.mercury.util;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;

import java.io.IOException;

/**
 * a derivation for the default OKHTTP3 load, allows to try to load from disk cache and falls back to network
 *
 */
public class DiskCacheOkHttp3Downloader extends NonFinalOkHttp3Downloader{

    public DiskCacheOkHttp3Downloader(Context context) {
        super(context);
    }

    /**
     * Tries the disk cache first, then loads again with the caller's policy.
     */
    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {

        Response response = null;
        try {
            // Offline policy: read only from the disk cache
            response = super.load(uri, 4);
        }catch (Exception e){

        }
        // A cache miss or error was swallowed above. Responses of zero or unknown (-1) length also
        // fall through to the second load.
        if (response != null && response.getContentLength() > 0) {
            return response;
        }
        return super.load(uri, networkPolicy);
    }
}
