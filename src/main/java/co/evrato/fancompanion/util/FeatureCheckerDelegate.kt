/*
 * Answers two capability questions: whether the device has any camera, via the package manager,
 * and whether a boolean Android resource is true, in which case the given action runs at once;
 * otherwise nothing happens.
 */
package co.evrato.fancompanion.util

import android.content.pm.PackageManager
import co.evrato.fancompanion.util.data.DataStorageRepository

class FeatureCheckerDelegate(
    private val repository: DataStorageRepository,
    private val packageManager: PackageManager
) {

    val isDeviceSupportedAnyCamera: Boolean
        get() = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)

    fun isFeatureEnabledInResource(feature: Int, callYouAction: () -> Unit) {
        if (repository.getBooleanFromAndroidResource(feature)) {
            callYouAction()
        }
    }
}
