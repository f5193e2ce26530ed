/*
 * Feeds CloudError.fromResponse error responses made with Retrofit's Response.error and a JSON
 * body. Some status and message pairs must collapse into the shared ENTRY_LIMIT_EXCEEDED and
 * UNAUTHORIZED values. Others must keep the server's message and its per-field errors.
 */
package com.landetix.itvandroidsdk.data.model.error

import com.landetix.itvandroidsdk.data.model.FormFieldType
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Response

@RunWith(RobolectricTestRunner::class)
class CloudErrorTest {

    /**
     * Only the status code and the body vary between cases; the body is always typed
     * application/json.
     */
    private fun error(code: Int, body: String) =
        CloudError.fromResponse(Response.error<Any>(code, ResponseBody.create(MediaType.parse("application/json"), body)))

    @Test
    fun refusalsOfTheApiBecomeTheErrorsTheScreensShow() {
        // Two different 422 messages, and two different 401 messages, each map to the same shared
        // error.
        assertEquals(CloudError.ENTRY_LIMIT_EXCEEDED, error(422, """{"message":"Entry limit exceeded"}"""))
        assertEquals(CloudError.ENTRY_LIMIT_EXCEEDED, error(422, """{"message":"error.tickets.capping-exceeded"}"""))
        assertEquals(CloudError.UNAUTHORIZED, error(401, """{"message":"Unauthorised"}"""))
        assertEquals(CloudError.UNAUTHORIZED, error(401, """{"message":"Invalid passcode"}"""))
        // A null error field does not hide the message, which passes through unchanged.
        assertEquals("Bad request", error(400, """{"error":null,"message":"Bad request"}""").message)
        // Field error 7 of type email, with errorType validation.isEmail, is expected as
        // FormFieldError(7, EMAIL, ERROR_TYPE_IS_EMAIL), next to the top-level message.
        val fields = error(422, """{"message":"Fill it in","errorDetails":[{"parameter":7,"fieldType":"email","errorType":"validation.isEmail"}]}""")
        assertEquals("Fill it in" to listOf(FormFieldError(7, FormFieldType.EMAIL, FormFieldError.ERROR_TYPE_IS_EMAIL)),
            fields.message to fields.formErrors)
    }
}
