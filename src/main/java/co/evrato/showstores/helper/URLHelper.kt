/*
 * Adds a ref query parameter to a URL. When enmasseId is non-empty, the template's placeholders
 * are filled; otherwise the platform id alone is used. On URISyntaxException the input URL comes
 * back unchanged.
 */
package co.evrato.showstores.helper

import co.evrato.showstores.api.UUIDTemplate
import co.evrato.showstores.util.UrlUtils
import java.net.URISyntaxException

object URLHelper {

    @JvmStatic fun addAnalyticsQuery(url: String, uuidRef: String, enmasseId: String?, platformId: String): String {
        val ref = if (!enmasseId.isNullOrEmpty()) {
            uuidRef
                    .replace(UUIDTemplate.enmasseIdPlaceholder, enmasseId)
                    .replace(UUIDTemplate.platformIdPlaceholder, platformId)
        } else {
            platformId
        }
        return try {
            UrlUtils.appendUri(url, UUIDTemplate.getQuery(ref))
        } catch (e: URISyntaxException) {
            e.printStackTrace()
            url
        }
    }
}
