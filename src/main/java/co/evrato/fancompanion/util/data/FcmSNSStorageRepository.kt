/*
 * Abstracts string and string-set storage: reading, overwriting a string, and adding or removing
 * single members of a stored set.
 */
package co.evrato.fancompanion.util.data

interface FcmSNSStorageRepository {
    fun getStringSetFromStorage(key: String): MutableSet<String>
    fun getStringFromStorage(key: String): String
    fun addStringToStorage(key: String, value: String?)
    fun addStringAsSetToStorage(key: String, value: String)
    fun removeStringOfSetFromStorage(key: String, value: String)
}
