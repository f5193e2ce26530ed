/*
 * OkHttp interceptor that rebuilds each outgoing request with two extra headers, a JSON content
 * type and a fixed source tag, then continues the chain.
 */
package com.landetix.itvandroidsdk.cloud.utilities

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        // addHeader appends, so a Content-Type already set on the request stays and gets a second
        // value.
        val request = original.newBuilder()
            .addHeader("Content-Type", "application/json")
            .addHeader(
                "Itv-Source",
                "Android SDK 1.9.1.6-tm"
            )
            .build()

        return chain.proceed(request)
    }
}
