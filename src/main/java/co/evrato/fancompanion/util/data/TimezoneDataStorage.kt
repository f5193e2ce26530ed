/*
 * Persists, in a private preferences file, an integer offset that reads back as 0 until first
 * written, and a flag marking that the first start has been handled.
 */
package co.evrato.fancompanion.util.data

import android.content.Context
import android.content.SharedPreferences

import androidx.core.content.edit

class TimezoneDataStorage(context: Context) : TimezoneStorageRepository {

    companion object {
        private const val TIMEZONE_STORAGE_KEY = "timezone_shared_prefs"
        private const val TIMEZONE_INITIAL_START = "timezone_initial_start"
        private const val TIMEZONE_LAST_KNOWN_OFFSET = "timezone_last_known_offset"
    }

    private val preferences: SharedPreferences =
        context.getSharedPreferences(TIMEZONE_STORAGE_KEY, Context.MODE_PRIVATE)

    override fun getLastKnownOffset(): Int {
        return preferences.getInt(TIMEZONE_LAST_KNOWN_OFFSET, 0)
    }

    override fun isInitialStart(): Boolean {
        // The flag is absent until setInitialStart runs, so the false default is negated and calls
        // report true; every call after setInitialStart reports false.
        return preferences.getBoolean(TIMEZONE_INITIAL_START, false).not()
    }

    override fun setInitialStart() {
        preferences.edit {
            putBoolean(TIMEZONE_INITIAL_START, true)
        }
    }

    override fun writeLastKnownOffset(value: Int) {
        preferences.edit {
            putInt(TIMEZONE_LAST_KNOWN_OFFSET, value)
        }
    }

}
