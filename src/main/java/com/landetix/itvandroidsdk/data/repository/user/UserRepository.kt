/*
 * Declares the user's phone and auth token, sign-in and sign-out, and an opt-in timestamp.
 */
package com.landetix.itvandroidsdk.data.repository.user

interface UserRepository {
    val phone: String
    val token: String
    val optInTimestamp: Long
    val isSignedIn: Boolean

    fun setSignedOut()
    fun setSignedIn(authToken: String, phone: String)

    fun saveOptInTimestamp(timestamp: Long)
}
