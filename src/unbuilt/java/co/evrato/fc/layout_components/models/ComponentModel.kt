/*
 * Wraps a serialized component label and an optional alignment label, and turns each into its enum
 * on every read.
 */
package co.evrato.fc.layout_components.models

import co.evrato.fc.layout_components.enums.Alignment
import co.evrato.fc.layout_components.enums.ComponentReference
import com.google.gson.annotations.SerializedName

class ComponentModel(@SerializedName("component") var _component: String, @SerializedName("alignment") var _alignment: String?) {
    /**
     * Null or empty alignment falls back to CENTER, so the non-null assertion in the other branch
     * cannot fail.
     */
    val alignment: Alignment get() = if (_alignment.isNullOrEmpty()) Alignment.CENTER else Alignment.byLabel(_alignment!!)
    val component: ComponentReference get() = ComponentReference.byLabel(_component)
}
