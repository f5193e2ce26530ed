/*
 * Holds a field id, a type string and a value of generic type T.
 */
package com.landetix.itvandroidsdk.data.model

class FormFieldPost<T> (
    val id: Long,
    val fieldType: String,
    val fieldValue: T
)
