/*
 * Declares the sign-in endpoints: checking that a phone exists, logging in and starting a password
 * reset. None of them sends an Authorization header.
 */
package com.landetix.itvandroidsdk.cloud.service

import com.landetix.itvandroidsdk.data.model.UserExists
import com.landetix.itvandroidsdk.data.model.UserLogin
import com.landetix.itvandroidsdk.data.model.request.LoginRequest
import com.landetix.itvandroidsdk.data.model.request.PhoneRequest

import kotlinx.coroutines.Deferred

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface AuthService {
    /**
     * Wrapping the result in Response lets the caller read the HTTP status and headers, and
     * Retrofit does not throw for a non-2xx reply.
     */
    @POST("sso/auth/exists")
    fun userExists(@Body request: PhoneRequest): Deferred<Response<UserExists>>

    @POST("sso/auth/login")
    fun login(@Body request: LoginRequest): Deferred<UserLogin>

    /**
     * Typed as Any, so callers can only wait for completion and cannot use the reply's fields.
     */
    @POST("sso/auth/forgot")
    fun forgot(@Body request: PhoneRequest): Deferred<Any>
}
