/*
 * Holds a single lookup that always returns null, so callers get no user-agent string.
 */
package co.evrato.fancompanion.util;

public class WebViewHelper {

    static public String getUserAgentIfAvailable() {
        return null;
    }

}
