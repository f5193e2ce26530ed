/*
 * Declares the suspending calls that log in with phone and passcode, check whether a phone is
 * registered, and request a passcode reset.
 */
package com.landetix.itvandroidsdk.cloud.api

import com.landetix.itvandroidsdk.data.model.UserExists
import com.landetix.itvandroidsdk.data.model.UserLogin
import retrofit2.Response

interface AuthApi {
    suspend fun login(phone: String, passcode: String): UserLogin
    /**
     * Returns the whole Retrofit Response rather than just the body, so callers can read the HTTP
     * status and headers alongside the UserExists body.
     */
    suspend fun checkUserExists(phone: String): Response<UserExists>
    suspend fun forgotPasscode(phone: String): Any?
}
