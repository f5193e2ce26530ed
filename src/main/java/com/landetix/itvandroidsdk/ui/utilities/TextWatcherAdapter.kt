/*
 * Implements all three TextWatcher callbacks as no-ops, so a subclass overrides only the callbacks
 * it needs instead of all three.
 */
package com.landetix.itvandroidsdk.ui.utilities

import android.text.Editable
import android.text.TextWatcher

internal abstract class TextWatcherAdapter : TextWatcher {

    override fun afterTextChanged(editable: Editable?) = Unit

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) = Unit

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) = Unit
}
