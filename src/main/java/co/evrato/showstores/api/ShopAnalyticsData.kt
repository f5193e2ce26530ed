/*
 * Carries a reference template, an optional enmasse id and a platform id.
 */
package co.evrato.showstores.api

class ShopAnalyticsData(
    val uuidRef: String,
    val enmasseId: String?,
    val platformId: String
)
