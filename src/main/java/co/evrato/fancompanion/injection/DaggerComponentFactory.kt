/*
 * Creates each Dagger component on first request and caches it in a `lateinit` field, so every
 * later call returns the same instance. Building the app component first builds or reuses the core
 * component.
 */
package co.evrato.fancompanion.injection

import co.evrato.fancompanion.RMApplication
import co.evrato.fancompanion.injection.core.CoreComponent
import co.evrato.fancompanion.injection.core.CoreComponentProvider
import co.evrato.fancompanion.injection.core.DaggerCoreComponent

class DaggerComponentFactory(private val app: RMApplication) : CoreComponentProvider {

    private lateinit var appComponent: AppComponent
    private lateinit var coreComponent: CoreComponent

    /**
     * Goes through `provideCoreComponent`, so the app component wraps the same core graph that
     * other callers receive from that method.
     */
    fun initAppComponent(): AppComponent {
        if (!::appComponent.isInitialized) {
            appComponent = DaggerAppComponent.builder()
                    .coreComponent(provideCoreComponent())
                    .build()
        }
        return appComponent
    }

    /**
     * The first call builds the core graph with `app` bound as `RMApplication`; later calls return
     * that instance.
     */
    override fun provideCoreComponent(): CoreComponent {
        if (!::coreComponent.isInitialized) {
            coreComponent = DaggerCoreComponent.builder()
                    .application(app)
                    .build()
        }
        return coreComponent
    }
}
