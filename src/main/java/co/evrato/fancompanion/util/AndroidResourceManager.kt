/*
 * A thin wrapper that reads booleans and strings, plain or formatted with arguments, from the
 * given Resources.
 */
package co.evrato.fancompanion.util

import android.content.res.Resources

class AndroidResourceManager(private val resources: Resources) {
    fun getBoolean(key: Int): Boolean = resources.getBoolean(key)
    fun getString(key: Int): String = resources.getString(key)
    fun getString(key: Int, vararg args: Any): String = resources.getString(key, *args)
}
