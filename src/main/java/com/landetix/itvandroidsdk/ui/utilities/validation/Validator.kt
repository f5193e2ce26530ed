/*
 * Common contract for every validator: a single check that returns true when the value passes.
 */
package com.landetix.itvandroidsdk.ui.utilities.validation

interface Validator<T> {

    fun isValid(value: T): Boolean
}
