/*
 * Implements AuthApi by wrapping each phone or phone-and-passcode input in a request object and
 * passing it to AuthService. Each method suspends on await() and returns the service's result
 * unchanged, so failures come straight from the service call.
 */
package com.landetix.itvandroidsdk.cloud.api.impl

import com.landetix.itvandroidsdk.cloud.api.AuthApi
import com.landetix.itvandroidsdk.cloud.api.BaseApi
import com.landetix.itvandroidsdk.cloud.service.AuthService
import com.landetix.itvandroidsdk.data.model.request.LoginRequest
import com.landetix.itvandroidsdk.data.model.request.PhoneRequest

class AuthApiImpl(val service: AuthService) : BaseApi(), AuthApi {

    override suspend fun checkUserExists(phone: String) =
        service.userExists(PhoneRequest(phone)).await()

    override suspend fun forgotPasscode(phone: String) =
        service.forgot(PhoneRequest(phone)).await()

    /**
     * The phone and passcode are sent together in a single LoginRequest.
     */
    override suspend fun login(phone: String, passcode: String) =
        service.login(LoginRequest(phone, passcode)).await()
}
