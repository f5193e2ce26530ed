/*
 * Holds a phone and token, both required, compared by identity rather than value.
 */
package com.landetix.itvandroidsdk.data.model.json

class UserLoginJson (
    val phone: String,
    val token: String
)
