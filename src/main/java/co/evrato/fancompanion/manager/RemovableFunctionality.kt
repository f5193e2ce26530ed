/*
 * Lets managers report a disabled feature; getType otherwise returns unknown.
 */
package co.evrato.fancompanion.manager

interface RemovableFunctionality {

    fun isRemoved(): Boolean
    fun getType(): String = "unknown"
}
