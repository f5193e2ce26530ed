package com.landetix.itvandroidsdk

/**
 *  Global config used across the SDK to configure environment, device type,
 *  analytics and Google Pay.
 */
object ItvConfig {

    /**
     * Defaults to TEST, so callers must switch to PRODUCTION explicitly.
     */
    @JvmStatic
    var environment = Environment.TEST

    const val DEVICE_TYPE = "mobile"
    const val DEVICE_OS = "android"

    /**
     * Checked on every event send, so toggling takes effect immediately.
     */
    @JvmStatic
    var analyticsEnabled = true

    @JvmStatic
    var googlePayEnabled = false
}
