/*
 * Makes GoogleApiAvailability report Play services from one static flag, installed, so every
 * availability check the app makes follows the same switch. The flag starts false, so the answer
 * is SERVICE_MISSING until something sets it.
 */
package co.evrato.fancompanion.device;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's Google Play services as GoogleApiAvailability reports them (robolectric.properties applies it to every
 * test): missing, as on a device without them, until Device.playServices(true) installs them.
 */
@Implements(GoogleApiAvailability.class)
public class ShadowPlayServices {

    /**
     * Static, so the value holds for every GoogleApiAvailability instance and stays as set until
     * it is set again.
     */
    static boolean installed;

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context) {
        // Only these two results are ever returned; no other ConnectionResult is reachable here.
        return installed ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_MISSING;
    }

    @Implementation
    protected int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        // The minimum APK version is ignored: installed services satisfy any version asked for.
        return isGooglePlayServicesAvailable(context);
    }
}
