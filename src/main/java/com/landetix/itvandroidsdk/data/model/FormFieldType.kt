/*
 * Maps each form field type's string name to an enum constant, falling back to UNKNOWN for any
 * name that no constant carries.
 */
package com.landetix.itvandroidsdk.data.model

enum class FormFieldType(val jsonName: String) {
    UNKNOWN("unknown"),
    TEXT("text"),
    EMAIL("email"),
    POSTCODE("postcode"),
    CHECKBOX("checkbox"),
    SELECT("select"),
    CHECKBOX_TC("checkboxTc");

    companion object {
        /**
         * Scans the constants in declaration order and matches exact, case-sensitive names, so
         * "Text" gives UNKNOWN.
         */
        fun fromJsonName(jsonName: String): FormFieldType {
            for (type in values()) {
                if (type.jsonName == jsonName) {
                    return type
                }
            }
            return UNKNOWN
        }
    }
}
