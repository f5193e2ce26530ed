/*
 * Builds service and helper objects from the storage repositories bound in `StorageModule` and
 * from the application. Bindings marked `@Singleton` are created once per `CoreComponent`, so
 * `TimeZonesHelper` and `TopicsHelper` share one `TopicsSubscriptionManager`, which in turn uses
 * the one `FcmSNSManager`. Unscoped bindings (`DynamicLinksHelper`, `FeatureCheckerDelegate`,
 * `VideoplayerHelper`) produce a new object on every request, while their singleton dependencies
 * stay shared. Dagger decides construction order from the parameters, not from where the methods
 * appear in the file.
 */
package co.evrato.fancompanion.injection.core

import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.services.fcm.FcmSNSManager
import co.evrato.fancompanion.services.links.DynamicLinksHelper
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate
import co.evrato.fancompanion.ui.topics.TimeZonesHelper
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper
import co.evrato.fancompanion.util.AudioDelegate
import co.evrato.fancompanion.util.FeatureCheckerDelegate
import co.evrato.fancompanion.util.data.DataStorageRepository
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository
import co.evrato.fancompanion.util.data.SettingsStorageRepository
import co.evrato.fancompanion.util.data.TimezoneStorageRepository
import co.evrato.fancompanion.util.data.TopicsStorageRepository

import dagger.Module
import dagger.Provides

import javax.inject.Singleton

@Module
class CoreModule {

    /**
     * The return type is inferred from the constructor call, and Dagger uses that inferred type as
     * the binding key. Changing the expression to a subtype would change which type can be
     * injected.
     */
    @Provides
    @Singleton
    fun provideAdvertisingDelegate(
            dataStorageRepository: DataStorageRepository
    ) = AdvertisingDelegate(dataStorageRepository)

    @Provides
    @Singleton
    fun provideAudioDelegate() = AudioDelegate(
    )

    /**
     * Unscoped: each injection creates a new helper around the same application instance.
     */
    @Provides
    fun provideDynamicLinksHelper(application: RMApplication) = DynamicLinksHelper(application)

    /**
     * Unscoped, so `app.packageManager` is read again each time a delegate is provided.
     */
    @Provides
    fun provideFeatureCheckerDelegate(
            dataStorageRepository: DataStorageRepository,
            app : RMApplication
    ) = FeatureCheckerDelegate(
            dataStorageRepository, app.packageManager
    )

    /**
     * One manager per component; `TopicsSubscriptionManager` receives this same instance.
     */
    @Provides
    @Singleton
    fun provideSNSManager(
            settingsDataStorage: SettingsStorageRepository,
            fcmSNSStorageRepository: FcmSNSStorageRepository
    ) = FcmSNSManager(
            settingsDataStorage,
            fcmSNSStorageRepository
    )

    /**
     * Gets the singleton `TopicsSubscriptionManager`, the same instance `TopicsHelper` receives.
     */
    @Provides
    @Singleton
    fun provideTimeZonesHelper(
            settingsDataStorage: SettingsStorageRepository,
            topicsSubscriptionManager: TopicsSubscriptionManager,
            timezoneDataStorage: TimezoneStorageRepository
    ) = TimeZonesHelper(
            settingsDataStorage,
            topicsSubscriptionManager,
            timezoneDataStorage
    )

    @Provides
    @Singleton
    fun provideTopicsHelper(
            topicsSubscriptionManager: TopicsSubscriptionManager
    ) = TopicsHelper(
            topicsSubscriptionManager
    )

    /**
     * Needs the singleton `FcmSNSManager`, so the manager is built before this object on first
     * request.
     */
    @Provides
    @Singleton
    fun provideTopicsSubscriptionManager(
            topicsStorageRepository: TopicsStorageRepository,
            snsManager: FcmSNSManager
    ) = TopicsSubscriptionManager(
            topicsStorageRepository,
            snsManager
    )

    /**
     * Each request gets a new helper, but its repository and `AdvertisingDelegate` are the shared
     * singletons.
     */
    @Provides
    fun provideVideoplayerHelper(
            repository: DataStorageRepository,
            advertisingDelegate: AdvertisingDelegate
    ) = VideoplayerHelper(repository, advertisingDelegate)

}
