/*
 * Common view of an error: its id, display text and signed-out flag.
 */
package com.landetix.itvandroidsdk.data.model.error

interface Error {

    val id: String

    val messageText: String

    val isUnauthorized: Boolean
}
