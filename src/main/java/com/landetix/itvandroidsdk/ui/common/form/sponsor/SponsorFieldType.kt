/*
 * Lists the kinds of sponsor form field, tying each one to the string resource used as its hint;
 * EMPTY maps to the empty-text resource.
 */
package com.landetix.itvandroidsdk.ui.common.form.sponsor

import androidx.annotation.StringRes
import com.landetix.itvandroidsdk.R

enum class SponsorFieldType(@StringRes val hintResId: Int) {
    TITLE(R.string.text_form_title),
    FIRST_NAME(R.string.text_form_firstname),
    SURNAME(R.string.text_form_surname),
    ADDRESS(R.string.text_form_address),
    POSTCODE(R.string.text_form_postcode),
    EMAIL(R.string.text_form_email),
    HOMETOWN(R.string.text_form_hometown),
    EMPTY(R.string.text_empty)
}
