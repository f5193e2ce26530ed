/*
 * Gives API implementations a shared helper that turns a token into a Bearer value, so "abc"
 * becomes "Bearer abc".
 */
package com.landetix.itvandroidsdk.cloud.api

abstract class BaseApi {

    fun authHeader(token: String) = "Bearer $token"

}
