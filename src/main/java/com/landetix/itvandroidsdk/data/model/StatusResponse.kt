/*
 * Wraps a nullable status string from a response.
 */
package com.landetix.itvandroidsdk.data.model

data class StatusResponse(val status: String?) {
    /**
     * Ignores case, so "SUCCESS" also counts; a null status gives false.
     */
    val isSuccess: Boolean
        get() = status?.toLowerCase() == "success"
}
