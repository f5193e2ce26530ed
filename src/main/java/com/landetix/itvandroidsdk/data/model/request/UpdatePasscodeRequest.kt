/*
 * Holds a phone number, a passcode and a remember-me flag together.
 */
package com.landetix.itvandroidsdk.data.model.request

data class UpdatePasscodeRequest(
    val phone_number: String,
    val passcode: String,
    val rememberMe: Boolean
)
