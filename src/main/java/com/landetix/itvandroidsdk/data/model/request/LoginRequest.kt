/*
 * Carries a phone and a passcode together, and both must be non-null strings.
 */
package com.landetix.itvandroidsdk.data.model.request

data class LoginRequest(
    val phone: String,
    val passcode: String
)
