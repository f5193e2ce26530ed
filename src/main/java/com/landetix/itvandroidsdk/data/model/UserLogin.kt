/*
 * Pairs a token string with a phone number string for a login.
 */
package com.landetix.itvandroidsdk.data.model

data class UserLogin(
    val token: String,
    val phone: String
)
