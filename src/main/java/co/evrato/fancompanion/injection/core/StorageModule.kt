/*
 * Binds each storage interface to a concrete class built from one part of `RMApplication`:
 * resources, assets or the application context. Every binding here is a per-component singleton
 * except `AgeGateRepository`.
 */
package co.evrato.fancompanion.injection.core

import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.ui.agegate.AgeGateRepository
import co.evrato.fancompanion.util.AndroidResourceManager
import co.evrato.fancompanion.util.data.DataStorageRepository
import co.evrato.fancompanion.util.data.DataStorageSettings
import co.evrato.fancompanion.util.data.FcmSNSDataStorage
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository
import co.evrato.fancompanion.util.data.SettingsDataStorage
import co.evrato.fancompanion.util.data.SettingsStorageRepository
import co.evrato.fancompanion.util.data.TimezoneDataStorage
import co.evrato.fancompanion.util.data.TimezoneStorageRepository
import co.evrato.fancompanion.util.data.TopicsDataStorage
import co.evrato.fancompanion.util.data.TopicsStorageRepository

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class StorageModule {

    /**
     * Declares the interface as its return type, so consumers ask for `DataStorageRepository` and
     * receive a `DataStorageSettings`.
     */
    @Provides
    @Singleton
    fun provideDataStorageRepository(androidResourceManager: AndroidResourceManager): DataStorageRepository {
        return DataStorageSettings(
            androidResourceManager
        )
    }

    /**
     * Wraps the application's `resources`; the `DataStorageRepository` binding above depends on
     * this.
     */
    @Provides
    @Singleton
    fun provideAndroidResourceManager(
            rMApplication: RMApplication
    ): AndroidResourceManager {
        return AndroidResourceManager(
                resources = rMApplication.resources
        )
    }

    /**
     * Built from the `AssetManager` alone rather than from a `Context`.
     */
    @Provides
    @Singleton
    fun provideSettingsStorageRepository(
            rMApplication: RMApplication
    ): SettingsStorageRepository {
        return SettingsDataStorage(
                assets = rMApplication.assets
        )
    }

    /**
     * Receives the application context, not an activity, so this singleton holds no reference to
     * any screen.
     */
    @Provides
    @Singleton
    fun provideFcmSNSStorageRepository(
            rMApplication: RMApplication
    ): FcmSNSStorageRepository {
        return FcmSNSDataStorage(
                context = rMApplication.applicationContext
        )
    }

    @Provides
    @Singleton
    fun provideTimezoneStorageRepository(
            rMApplication: RMApplication
    ): TimezoneStorageRepository {
        return TimezoneDataStorage(
                context = rMApplication.applicationContext
        )
    }

    @Provides
    @Singleton
    fun provideTopicsStorageRepository(
            rMApplication: RMApplication
    ): TopicsStorageRepository {
        return TopicsDataStorage(
                context = rMApplication.applicationContext
        )
    }

    /**
     * Unscoped: each consumer gets its own `AgeGateRepository` instance rather than a shared one.
     */
    @Provides
    fun provideAgeGateRepository(): AgeGateRepository {
        return AgeGateRepository()
    }

}
