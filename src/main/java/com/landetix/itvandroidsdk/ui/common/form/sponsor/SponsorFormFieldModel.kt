/*
 * Holds one sponsor form field's type and current value (empty by default), plus two mutable sets
 * of sponsor ids.
 */
package com.landetix.itvandroidsdk.ui.common.form.sponsor

data class SponsorFormFieldModel(
        val type: SponsorFieldType,
        var value: String = "",
        val sponsorsIds: MutableSet<Long> = mutableSetOf(),
        val displayedSponsorsIds: MutableSet<Long> = mutableSetOf()
)
