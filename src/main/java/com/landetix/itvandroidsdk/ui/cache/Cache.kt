/*
 * Defines a contract for stores whose held contents can be discarded.
 */
package com.landetix.itvandroidsdk.ui.cache

interface Cache {

    fun clear()
}
