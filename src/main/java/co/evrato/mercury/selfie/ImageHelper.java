/*
 * Routes selfie filter image URLs through UrlTools.fixUrl and returns its result unchanged.
 */
package co.evrato.mercury.selfie;

import co.evrato.mercury.tools.UrlTools;

/**
 * Images of the selfie filters.
 */
public class ImageHelper {

    /**
     * The filter image URLs of the settings, given a scheme where they lack one (as
     * {@link UrlTools#fixUrl}).
     */
    public static String fixUrl(String url) {
        return UrlTools.fixUrl(url);
    }
}
