/*
 * Lists the three display states a view can take: idle, loading or disabled.
 */
package com.landetix.itvandroidsdk.ui.utilities

enum class ViewState {
    IDLE, LOADING, DISABLED
}
