/*
 * Keeps the config settings in a SharedPreferences file with one key per property, reading on
 * every get and writing on every set, so nothing is held in memory. The opt-in configuration is
 * stored as a JSON string through Moshi. Setters use commit(), which writes synchronously on the
 * calling thread; the lint warning about that is suppressed on the class.
 */
package com.landetix.itvandroidsdk.data.repository.config

import android.annotation.SuppressLint
import android.content.SharedPreferences
import com.landetix.itvandroidsdk.data.model.OptInConfig
import com.squareup.moshi.Moshi
import java.util.concurrent.TimeUnit

@SuppressLint("ApplySharedPref")
class ConfigRepositoryImpl(
    private val storage: SharedPreferences,
    private val moshi: Moshi
) : ConfigRepository {

    companion object {
        const val KEY_ASSETS_URL = "KEY_ASSETS_URL"
        const val KEY_OPTIN_CONFIG = "KEY_OPTIN_CONFIG"
        const val KEY_OTHER_COMPS_TITLE = "KEY_OTHER_COMPS_TITLE"
        const val KEY_WEBSITE_URL = "KEY_WEBSITE_URL"
        const val KEY_AWARDING_TOKENS = "KEY_AWARDING_TOKENS"
    }

    /**
     * Fixed, not stored: 8 hours is 28,800,000 ms.
     */
    override val optInCooldown = TimeUnit.HOURS.toMillis(8)

    /**
     * A key that was never set reads back as the empty string.
     */
    override var assetsUrl: String
        get() = storage.getString(KEY_ASSETS_URL, "")
        set(value) {
            storage.edit().putString(KEY_ASSETS_URL, value).commit()
        }
    /**
     * With no saved value the getter parses "{}"; the !! throws if Moshi returns null, as it does
     * for a stored JSON null.
     */
    override var optInConfig: OptInConfig
        get() = moshi.adapter(OptInConfig::class.java)
            .fromJson(storage.getString(KEY_OPTIN_CONFIG, "{}"))!!
        set(value) {
            storage.edit().putString(
                KEY_OPTIN_CONFIG,
                moshi.adapter(OptInConfig::class.java).toJson(value)
            ).commit()
        }

    override var otherCompsTitle: String
        get() = storage.getString(KEY_OTHER_COMPS_TITLE, "")
        set(value) {
            storage.edit().putString(KEY_OTHER_COMPS_TITLE, value).commit()
        }

    override var websiteUrl: String
        get() = storage.getString(KEY_WEBSITE_URL, "")
        set(value) {
            storage.edit().putString(KEY_WEBSITE_URL, value).commit()
        }

    override var isAwardingTokens: Boolean
        get() {
            return storage.getBoolean(KEY_AWARDING_TOKENS, false)
        }
        set(value) {
            storage.edit().putBoolean(KEY_AWARDING_TOKENS, value).commit()
        }
}
