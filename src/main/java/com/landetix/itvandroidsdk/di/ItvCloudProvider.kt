/*
 * Builds and caches one Retrofit-backed ItvCloud for the SDK. On first use, getItvCloud combines a
 * Moshi with the SDK's JSON adapters, an OkHttp client with header and logging interceptors and
 * 30-second timeouts, and the API URL of the current environment. Later calls return the same
 * instance, so a change to ItvConfig.environment after the first call does not reach it.
 */
package com.landetix.itvandroidsdk.di

import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.landetix.itvandroidsdk.ItvConfig
import com.landetix.itvandroidsdk.cloud.ItvCloud
import com.landetix.itvandroidsdk.cloud.utilities.HeaderInterceptor
import com.landetix.itvandroidsdk.data.moshi.BroadcastAnswerResponseAdapter
import com.landetix.itvandroidsdk.data.moshi.CompetitionAdapter
import com.landetix.itvandroidsdk.data.moshi.CompetitionDetailsAdapter
import com.landetix.itvandroidsdk.data.moshi.OptInAdapter
import com.landetix.itvandroidsdk.data.moshi.RemoteConfigAdapter
import com.landetix.itvandroidsdk.data.moshi.TransactionStatusAdapter
import com.landetix.itvandroidsdk.data.moshi.UserLoginAdapter
import com.landetix.itvandroidsdk.data.moshi.UserTicketsAdapter
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

object ItvCloudProvider {

    private var itvCloud: ItvCloud? = null

    private fun createMoshi(): Moshi {
        return Moshi.Builder()
            .add(CompetitionAdapter())
            .add(CompetitionDetailsAdapter())
            .add(UserLoginAdapter())
            .add(TransactionStatusAdapter())
            .add(BroadcastAnswerResponseAdapter())
            .add(UserTicketsAdapter())
            .add(OptInAdapter())
            .add(RemoteConfigAdapter())
            .build()
    }

    private fun createOkHttp(): OkHttpClient {
        // At level NONE this interceptor logs nothing; because it is added after
        // HeaderInterceptor, a higher level would show requests as that interceptor leaves them.
        val logger = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }

        return OkHttpClient.Builder()
            .addInterceptor(HeaderInterceptor())
            .addInterceptor(logger)
            .connectTimeout(30L, TimeUnit.SECONDS)
            .callTimeout(30L, TimeUnit.SECONDS)
            .writeTimeout(30L, TimeUnit.SECONDS)
            .readTimeout(30L, TimeUnit.SECONDS)
            .build()
    }

    /**
     * Retrofit rejects a base URL whose path does not end in a slash.
     */
    private fun createRetrofit(apiUrl: String): Retrofit {
        return Retrofit.Builder()
            .client(createOkHttp())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .addConverterFactory(MoshiConverterFactory.create(createMoshi()))
            .baseUrl(apiUrl)
            .build()
    }

    @JvmStatic
    fun getItvCloud(): ItvCloud {
        if (itvCloud == null) {
            itvCloud = ItvCloud.create(createRetrofit(ItvConfig.environment.apiUrl))
        }
        return itvCloud!!
    }
}
