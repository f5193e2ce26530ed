package co.evrato.showstores.util

import java.net.URI
import java.net.URISyntaxException

object UrlUtils {

    /**
     * Do a proper URI append of query that does proper query delimiting based on the existing query.
     * If the uri already contains `?mid=1&price=10` then the new query is joined with '&',
     * otherwise it becomes the whole query.
     *
     * @param uri string that can be full url or just path
     * @param appendQuery parameter in format key=value, without a leading '&' or '?'
     * @return the string url that has a query string
     */
    @Throws(URISyntaxException::class)
    @JvmStatic fun appendUri(uri: String?, appendQuery: String): String {
        // Throws URISyntaxException for a malformed uri and NullPointerException for a null uri.
        val oldUri = URI(uri)
        val newUri: URI = if (oldUri.query == null) { // if the query is null don't prepend with '&'
            URI(oldUri.scheme, oldUri.authority, oldUri.path, appendQuery, oldUri.fragment)
        } else {
            // Example: "?mid=1" with "ref=x" gives "?mid=1&ref=x"; an existing ref key is not
            // replaced, so duplicates are possible.
            URI(oldUri.scheme, oldUri.authority,
                    oldUri.path, oldUri.query + "&" + appendQuery, oldUri.fragment)
        }
        return newUri.toString()
    }
}
