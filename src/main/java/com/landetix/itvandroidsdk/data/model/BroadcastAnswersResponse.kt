/*
 * Immutable record of question counts, a transaction id and a result status.
 */
package com.landetix.itvandroidsdk.data.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BroadcastAnswersResponse(
    val questionsCount: Long,
    val correctAnswersCount: Long,
    val transactionId: String,
    val status: TransactionStatus.Result
):Parcelable
