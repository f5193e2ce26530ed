/*
 * Holds one form field's settings; every property is nullable and equality is by identity.
 */
package com.landetix.itvandroidsdk.data.model.json

class FormFieldJson (
    val id: Long?,
    val description: String?,
    val long: String?,
    val optional: String?,
    val order: Int?,
    val isRequired: Boolean?,
    val status: Boolean?,
    val type: String?
)
