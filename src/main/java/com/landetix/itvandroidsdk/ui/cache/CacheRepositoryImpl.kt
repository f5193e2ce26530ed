/*
 * Holds an injected broadcast cache, and clearing all simply delegates to that cache's own clear.
 */
package com.landetix.itvandroidsdk.ui.cache

import com.landetix.itvandroidsdk.ui.cache.broadcast.BroadcastCache

class CacheRepositoryImpl(
    override val broadcastCache: BroadcastCache
) : CacheRepository {

    override fun clearAll() {
        broadcastCache.clear()
    }
}
