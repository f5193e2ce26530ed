/*
 * Holds placeholder tokens for ref templates and builds the ref query parameter.
 */
package co.evrato.showstores.api

object UUIDTemplate {
    const val enmasseIdPlaceholder = "%%EnmasseID%%"
    const val platformIdPlaceholder = "%%PlatformID%%"

    @JvmStatic fun getQuery(url: String): String {
        return "ref=$url"
    }
}
