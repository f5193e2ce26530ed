/*
 * Reports the outcome of a lobby operation as a success or an error, and neither callback carries
 * any data.
 */
package com.landetix.itvandroidsdk.ui.lobby

interface LobbyCallback {
    fun onSuccess()
    fun onError()

    companion object {
        internal val EMPTY = object : LobbyCallback {
            override fun onSuccess() {}
            override fun onError() {}
        }
    }
}
