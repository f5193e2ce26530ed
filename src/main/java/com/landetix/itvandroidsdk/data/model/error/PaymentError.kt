/*
 * Turns failed payment calls into a PaymentError exposed through the Error interface.
 * fromThrowable hands HTTP failures to fromResponse, and everything else becomes GENERIC.
 * fromResponse returns a constant when the body is missing or the status is 401. Otherwise it
 * reads errorId and a message from the JSON body and keeps the HTTP status.
 */
package com.landetix.itvandroidsdk.data.model.error

import com.landetix.itvandroidsdk.cloud.utilities.ItvErrorHelper

import java.io.IOException

import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException
import retrofit2.Response

data class PaymentError(
    val errorId: String,
    val errorMessage: String,
    val status: Int
) : Error {

    companion object {
        @JvmStatic
        fun <T> fromResponse(response: Response<T>): PaymentError {
            // A missing body wins over the status, so a 401 without a body yields GENERIC, not
            // UNAUTHORIZED.
            if (response.errorBody() == null) return GENERIC
            if (response.code() == 401) return UNAUTHORIZED
            // Only JSON parsing failures are caught here, and any of them turns the result into
            // GENERIC.
            try {
                val body = response.errorBody()!!.string()
                val json = JSONObject(body)
                // A parsed body without errorId gets "-1", while the constants use "-", so the two
                // cases can be told apart.
                val errorId = if (json.has("errorId")) json.getString("errorId") else "-1"
                val errorMessage = ItvErrorHelper.getErrorMessage(json)
                val status = response.code()
                return PaymentError(errorId, errorMessage,  status)
            } catch (ex: JSONException) {
                return GENERIC
            }
        }

        @JvmStatic
        fun fromThrowable(throwable: Throwable): PaymentError {
            return when (throwable) {
                is HttpException -> {
                    val response = throwable.response()
                    fromResponse(response!!)
                }
                is IOException -> GENERIC
                else -> GENERIC
            }
        }

        /**
         * GENERIC reports status 500 even when no HTTP response exists, for example after a
         * network IOException.
         */
        @JvmField
        val GENERIC = PaymentError(
            errorId = "-",
            errorMessage = "Unexpected error. Please try again or contact us for assistance.",
            status = 500
        )

        @JvmField
        val UNAUTHORIZED = PaymentError(
            errorId = "-",
            errorMessage = "You have been signed out. Pleas sign in to continue.",
            status = 401
        )
    }

    override val id: String
        get() = this.errorId

    override val messageText: String
        get() = this.errorMessage

    override val isUnauthorized: Boolean
        get() = status == 401

}
