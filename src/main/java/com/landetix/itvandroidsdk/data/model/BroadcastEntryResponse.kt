/*
 * Both fields may be null; questions is empty only when the constructor omits it.
 */
package com.landetix.itvandroidsdk.data.model

data class BroadcastEntryResponse(
    val transactionId: String?,
    val questions: List<Question>? = emptyList()
)
