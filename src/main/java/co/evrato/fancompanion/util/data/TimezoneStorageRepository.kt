/*
 * Contract for reading and writing a stored offset and a first-start flag.
 */
package co.evrato.fancompanion.util.data

interface TimezoneStorageRepository {

    fun getLastKnownOffset(): Int

    fun writeLastKnownOffset(value: Int)

    fun isInitialStart(): Boolean

    fun setInitialStart()

}
