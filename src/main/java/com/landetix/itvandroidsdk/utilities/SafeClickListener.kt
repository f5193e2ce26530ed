/*
 * Wraps a click callback so that repeated taps within a short interval are dropped.
 */
package com.landetix.itvandroidsdk.utilities

import android.view.View

class SafeClickListener
    (
    private val onSafeClick: (View?) -> Unit,
    private val safeIntervalMs: Long = 500
) : View.OnClickListener {
    // Starts at zero, so the first click always passes.
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        // The comparison is strict and measured from the last accepted click: with 500 ms, clicks
        // at 0, 300 and 500 ms after an accepted one are all ignored.
        if (currentTime - lastClickTime > safeIntervalMs) {
            lastClickTime = currentTime
            onSafeClick(v)
        }
    }
}
