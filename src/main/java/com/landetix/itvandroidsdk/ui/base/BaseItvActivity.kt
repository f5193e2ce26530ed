/*
 * Sets the screen orientation when an activity is created: landscape on tablets, portrait
 * elsewhere, and unchanged on API 26. It also lazily builds one ViewModelFactory per activity from
 * the shared cloud and repository providers, which fragments use to get their view models.
 */
package com.landetix.itvandroidsdk.ui.base

import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.landetix.itvandroidsdk.di.ItvCloudProvider
import com.landetix.itvandroidsdk.di.RepositoryProvider
import com.landetix.itvandroidsdk.utilities.extensions.isTablet

abstract class BaseItvActivity : AppCompatActivity() {

    var isAnimating: Boolean = false

    val isTablet: Boolean by lazy { applicationContext.isTablet() }

    /**
     * Built on first access, which is normally a fragment's onCreateView, so the providers are
     * first asked for the cloud client and repositories at that point.
     */
    val viewModelFactory: ViewModelFactory by lazy {
        ViewModelFactory.create(itvCloud = ItvCloudProvider.getItvCloud(),
                userRepository = RepositoryProvider.getUserRepository(applicationContext),
                configRepository = RepositoryProvider.getConfigRepository(applicationContext),
                cacheRepository = RepositoryProvider.getCacheRepository())
    }

    private fun setupOrientation() {
        // The orientation is left untouched on API 26
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = when {
                isTablet -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, so isTablet reads the application context only once the
        // activity is created.
        setupOrientation()
    }
}
