/*
 * Root singleton Dagger graph built from `CoreModule` and `StorageModule` with the application
 * instance bound at build time. The getters are the only bindings visible to dependent components
 * such as `AppComponent`. A type provided by a module but not listed here stays internal to this
 * graph.
 */
package co.evrato.fancompanion.injection.core

import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.services.fcm.FcmSNSManager
import co.evrato.fancompanion.ui.agegate.AdvertisingDelegate
import co.evrato.fancompanion.ui.agegate.AgeGateRepository
import co.evrato.fancompanion.ui.topics.TimeZonesHelper
import co.evrato.fancompanion.ui.topics.TopicsHelper
import co.evrato.fancompanion.ui.topics.TopicsSubscriptionManager
import co.evrato.fancompanion.ui.videoplayer.VideoplayerHelper
import co.evrato.fancompanion.util.AudioDelegate
import co.evrato.fancompanion.util.FeatureCheckerDelegate
import co.evrato.fancompanion.util.data.DataStorageRepository
import co.evrato.fancompanion.util.data.FcmSNSStorageRepository

import dagger.BindsInstance
import dagger.Component

import javax.inject.Singleton

@Singleton
@Component(modules = [CoreModule::class, StorageModule::class])
interface CoreComponent {

    /**
     * Storage interfaces such as `SettingsStorageRepository` or `TopicsStorageRepository` are
     * bound in `StorageModule` but not listed here. Dependent components therefore cannot inject
     * them directly.
     */
    fun getDataStorageRepository(): DataStorageRepository
    fun getFcmSNSStorageRepository(): FcmSNSStorageRepository
    fun getAgeGateRepository(): AgeGateRepository

    fun getAdvertisingDelegate(): AdvertisingDelegate
    fun getAudioDelegate(): AudioDelegate
    fun getFeatureCheckerDelegate(): FeatureCheckerDelegate
    fun getFcmSNSManager(): FcmSNSManager

    fun getTimeZonesHelper(): TimeZonesHelper
    fun getTopicsHelper(): TopicsHelper
    fun getTopicsSubscriptionManager(): TopicsSubscriptionManager
    fun getVideoplayerHelper(): VideoplayerHelper

    /**
     * `application` must be called before `build`; otherwise the Dagger-generated builder throws
     * `IllegalStateException` when it checks its required inputs.
     */
    @Component.Builder
    interface Builder {
        @BindsInstance
        fun application(application: RMApplication): Builder

        fun build(): CoreComponent
    }
}
