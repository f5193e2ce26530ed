/*
 * Groups the SDK's four API facades for authentication, users, competitions and payments into one
 * holder with read-only properties. The private constructor means instances come only from the
 * companion factories. One factory builds each facade from a Retrofit instance by generating the
 * matching service interface and wrapping it in its implementation class. All four facades
 * therefore share that Retrofit's base URL and client setup. The other factory takes facades that
 * already exist, so callers can supply their own implementations.
 */
package com.landetix.itvandroidsdk.cloud

import com.landetix.itvandroidsdk.cloud.api.AuthApi
import com.landetix.itvandroidsdk.cloud.api.CompetitionsApi
import com.landetix.itvandroidsdk.cloud.api.PaymentApi
import com.landetix.itvandroidsdk.cloud.api.UserApi
import com.landetix.itvandroidsdk.cloud.api.impl.AuthApiImpl
import com.landetix.itvandroidsdk.cloud.api.impl.CompetitionsApiImpl
import com.landetix.itvandroidsdk.cloud.api.impl.PaymentApiImpl
import com.landetix.itvandroidsdk.cloud.api.impl.UserApiImpl
import com.landetix.itvandroidsdk.cloud.service.AuthService
import com.landetix.itvandroidsdk.cloud.service.CompetitionsService
import com.landetix.itvandroidsdk.cloud.service.PaymentService
import com.landetix.itvandroidsdk.cloud.service.UserService
import retrofit2.Retrofit

class ItvCloud private constructor(
        val authApi: AuthApi,
        val userApi: UserApi,
        val competitionsApi: CompetitionsApi,
        val paymentApi: PaymentApi
) {
    companion object {

        /**
         * Creates cloud service based upon rest service interfaces
         */
        @JvmStatic
        fun create(retrofit: Retrofit): ItvCloud {
            // Each retrofit.create call generates a proxy for one service interface, and that
            // proxy is passed to the matching Impl.
            val authApi = AuthApiImpl(
                    retrofit.create(AuthService::class.java)
            )

            val userApi = UserApiImpl(
                    retrofit.create(UserService::class.java)
            )

            val competitionsApi = CompetitionsApiImpl(
                    retrofit.create(CompetitionsService::class.java)
            )

            val paymentApi = PaymentApiImpl(
                    retrofit.create(PaymentService::class.java)
            )

            return ItvCloud(authApi, userApi, competitionsApi, paymentApi)
        }

        /**
         * Creates cloud service from the given API implementations
         */
        @JvmStatic
        fun create(
                authApi: AuthApi, userApi: UserApi, competitionsApi: CompetitionsApi, paymentApi: PaymentApi
        ): ItvCloud {
            // The given implementations are stored as they are, with no checks and no wrapping.
            return ItvCloud(authApi, userApi, competitionsApi, paymentApi)
        }
    }
}
