/*
 * Copies the login token and phone number one-to-one between the UserLoginJson wire model and the
 * UserLogin domain object, in both directions, with no defaults or checks applied.
 */
package com.landetix.itvandroidsdk.data.moshi

import com.landetix.itvandroidsdk.data.model.UserLogin
import com.landetix.itvandroidsdk.data.model.json.UserLoginJson
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class UserLoginAdapter {
    @FromJson
    fun fromJson(json: UserLoginJson): UserLogin {
        return UserLogin(
            token = json.token,
            phone = json.phone
        )
    }

    @ToJson
    fun toJson(userLogin: UserLogin): UserLoginJson {
        return UserLoginJson(
            phone = userLogin.phone,
            token = userLogin.token
        )
    }
}
