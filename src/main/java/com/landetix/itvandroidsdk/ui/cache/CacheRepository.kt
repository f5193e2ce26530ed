/*
 * Exposes the broadcast cache plus one call meant to clear held caches.
 */
package com.landetix.itvandroidsdk.ui.cache

import com.landetix.itvandroidsdk.ui.cache.broadcast.BroadcastCache

interface CacheRepository {

    val broadcastCache: BroadcastCache

    fun clearAll()
}
