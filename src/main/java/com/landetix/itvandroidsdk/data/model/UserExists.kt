/*
 * Wraps a single flag telling whether a user exists.
 */
package com.landetix.itvandroidsdk.data.model

data class UserExists(val exists: Boolean)
