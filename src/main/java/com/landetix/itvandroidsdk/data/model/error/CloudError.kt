/*
 * Turns failed Retrofit calls into a CloudError that callers read through the Error interface.
 * fromThrowable sends HTTP failures to fromResponse and gives GENERIC for anything else.
 * fromResponse first checks for a missing body and for a few status codes, then for known texts in
 * the body. Only after that does it parse the JSON for a message, a numeric code and per-field
 * validation errors. The shared constants stand in for the cases where there is no usable body.
 */
package com.landetix.itvandroidsdk.data.model.error

import com.landetix.itvandroidsdk.cloud.utilities.ItvErrorHelper
import com.landetix.itvandroidsdk.data.model.FormFieldType

import java.io.IOException

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.HttpException
import retrofit2.Response

data class CloudError(
    val code: Int,
    val status: Int,
    val message: String,
    val raw: String?,
    val formErrors: List<FormFieldError> = emptyList()
) : Error {

    companion object {
        @JvmStatic
        fun <T> fromResponse(response: Response<T>): CloudError {
            // This runs before the status checks, so a 401 or 429 that has no error body comes
            // back as GENERIC.
            if (response.errorBody() == null) return GENERIC
            if (response.code() == 401) return UNAUTHORIZED
            if (response.code() == 429) return TOO_MANY_REQUESTS
            // OkHttp's string() reads and closes the body, so it is read once here and reused
            // below.
            val body = response.errorBody()!!.string()

            // Known error texts in the body map straight to the predefined errors
            if (body.contains("Entry limit exceeded", ignoreCase = true)) return ENTRY_LIMIT_EXCEEDED
            if (body.contains("error.tickets.capping-exceeded", ignoreCase = true)) return ENTRY_LIMIT_EXCEEDED
            // Both passcode texts map to UNAUTHORIZED, so isUnauthorized is true for them even
            // when the status is not 401.
            if (body.contains("Invalid passcode", ignoreCase = true)) return UNAUTHORIZED
            if (body.contains("Passcode does not meet requirements", ignoreCase = true)) return UNAUTHORIZED
            // A body that is not JSON, such as plain text, falls back to GENERIC.
            val json = try { JSONObject(body) } catch (ex: JSONException) {
                return GENERIC
            }
            val message = ItvErrorHelper.getErrorMessage(json)
            val status = response.code()
            // Reads error.code when present, so {"error":{"code":7}} gives 7; without it the code
            // is -1.
            val code = if (!json.isNull("error") &&
                json.getJSONObject("error").has("code")) json.getJSONObject("error").getInt("code") else -1
            val formErrors = mutableListOf<FormFieldError>()
            // A validation array inside "error" takes precedence, and a top-level errorDetails
            // array is only used when it is absent.
            val errorArrayJson: JSONArray? = when {
                !json.isNull("error") && json.getJSONObject("error").has("validation") -> {
                    json.getJSONObject("error").getJSONArray("validation")
                }
                json.has("errorDetails") -> {
                    json.optJSONArray("errorDetails")
                }
                else -> null
            }
            errorArrayJson?.run {
                for (i in 0 until length()) {
                    val entry = getJSONObject(i)
                    // Entries without a numeric parameter get -1 and are skipped, so they never
                    // reach formErrors.
                    val id = entry.optLong("parameter", -1)
                    val field = entry.optString("fieldType", "")
                    val error = entry.optString("errorType", "")
                    if (id != -1L) formErrors.add(FormFieldError(id, FormFieldType.fromJsonName(field), error))
                }
            }
            // raw holds the re-serialized JSON, not the original body text.
            return CloudError(code, status, message,  json.toString(), formErrors)
        }

        @JvmStatic
        fun fromThrowable(throwable: Throwable): CloudError {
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
         * The shared constants all use code -1 and an empty raw, so their id is always "-1".
         */
        @JvmField
        val GENERIC = CloudError(
            code = -1,
            status = -1,
            message = "Unexpected error. Please try again or contact us for assistance.",
            raw = ""
        )

        @JvmField
        val UNAUTHORIZED = CloudError(
            code = -1,
            status = 401,
            message = "You have been signed out. Pleas sign in to continue.",
            raw = ""
        )

        @JvmField
        val TOO_MANY_REQUESTS = CloudError(
            code = -1,
            status = 429,
            message = "Too many requests. Please try again after a while.",
            raw = ""
        )

        @JvmField
        val ENTRY_LIMIT_EXCEEDED = CloudError(
            code = -1,
            status = 422,
            message = "Sorry. You have exceeded entry limit for this competition.",
            raw = ""
        )
    }

    override val id: String
        get() = this.code.toString()

    override val messageText: String
        get() = this.message

    /**
     * This is true for the UNAUTHORIZED constant and for any parsed response with status 401.
     */
    override val isUnauthorized: Boolean
        get() = status == 401

    fun hasFormErrors(): Boolean = formErrors.isNotEmpty()
}
