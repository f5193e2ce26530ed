/*
 * Immutable event record with required screen, device and platform parts and a nullable element
 * part.
 */
package co.evrato.fancompanion.services.analytics.cpt.model

data class CPT(
    val _v: String,
    val event: String,
    val cid: String,
    val product: String,
    val screen: CPTScreen,
    val device: CPTDevice,
    val platform: CPTPlatform,
    val element: CPTElement?
) {
    /**
     * Name defaults to null, but type must always be given.
     */
    data class CPTScreen(
        val name: String? = null,
        val type: String
    )
    data class CPTDevice(
        val id: String,
        val os_name: String
    )
    data class CPTPlatform(
        val id: String,
        val version: String,
        val environment: String
    )
    /**
     * All fields default to null, so CPTElement() with no arguments is valid.
     */
    data class CPTElement(
        val name: String? = null,
        val type: String? = null,
        val destination: String? = null
    )
}
