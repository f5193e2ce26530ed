/*
 * Groups configuration values: static-asset and website paths, three mobile titles, a
 * token-awarding flag and an OptInConfig.
 */
package com.landetix.itvandroidsdk.data.model

data class RemoteConfig(
    val pathStaticAssets: String,
    val pathWebsite: String,
    val mobileTitle: String,
    val mobileSubTitle: String,
    val mobileOtherCompetitionsTitle: String,
    val isAwardingTokens: Boolean,
    val optInConfig: OptInConfig
)
