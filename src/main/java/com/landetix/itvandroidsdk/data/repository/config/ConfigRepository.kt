/*
 * Declares SDK settings: two URLs, an opt-in configuration, a title, a token-awarding flag and a
 * read-only opt-in cooldown.
 */
package com.landetix.itvandroidsdk.data.repository.config

import com.landetix.itvandroidsdk.data.model.OptInConfig

interface ConfigRepository {
    var assetsUrl: String
    var optInConfig: OptInConfig
    var otherCompsTitle: String
    var websiteUrl: String
    var isAwardingTokens: Boolean

    val optInCooldown: Long
}
