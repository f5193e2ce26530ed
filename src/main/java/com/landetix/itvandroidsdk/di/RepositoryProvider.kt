/*
 * Hands out process-wide single instances of the config, user and cache repositories, creating
 * each on its first request. Config and user data live in two separate private preference files
 * opened through the application context. The context passed on later calls is not used.
 */
package com.landetix.itvandroidsdk.di

import android.content.Context
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepository
import com.landetix.itvandroidsdk.data.repository.config.ConfigRepositoryImpl
import com.landetix.itvandroidsdk.data.repository.user.UserRepository
import com.landetix.itvandroidsdk.data.repository.user.UserRepositoryImpl
import com.landetix.itvandroidsdk.ui.cache.CacheRepository
import com.landetix.itvandroidsdk.ui.cache.CacheRepositoryImpl
import com.landetix.itvandroidsdk.ui.cache.broadcast.BroadcastCacheImpl
import com.squareup.moshi.Moshi

object RepositoryProvider {

    private var configRepository: ConfigRepository? = null
    private var userRepository: UserRepository? = null
    private var cacheRepository: CacheRepository? = null

    private const val PREFS_NAME = "ITV_COMPS_SDK_PREFERENCES"
    private const val PREFS_CONFIG_NAME = "ITV_COMPS_SDK_PREFERENCES_CONFIG"

    fun getConfigRepository(context: Context): ConfigRepository {
        if (configRepository == null) {
            val storage =
                context.applicationContext.getSharedPreferences(
                    PREFS_CONFIG_NAME,
                    Context.MODE_PRIVATE
                )
            // This Moshi has none of the custom adapters that ItvCloudProvider registers; the
            // repository uses it only for the OptInConfig JSON.
            configRepository = ConfigRepositoryImpl(
                storage,
                Moshi.Builder()
                    .build()
            )
        }

        return configRepository!!
    }

    fun getUserRepository(context: Context): UserRepository {
        if (userRepository == null) {
            val storage =
                context.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            userRepository = UserRepositoryImpl(storage)
        }

        return userRepository!!
    }

    fun getCacheRepository(): CacheRepository {
        if (cacheRepository == null) {
            // Unlike the other two, this one is not backed by a preferences file and needs no
            // context.
            cacheRepository = CacheRepositoryImpl(BroadcastCacheImpl())
        }

        return cacheRepository!!
    }
}
