/*
 * Holds one row as Gson reads it: a label, a bottom-alignment flag and its list of components.
 */
package co.evrato.fc.layout_components.models

import com.google.gson.annotations.SerializedName

class RowModel(
    @SerializedName("row_label")
    var label: String,
    @SerializedName("aligns_bottom")
    var stickyBottom: Boolean,
    var components: ArrayList<ComponentModel> = ArrayList()
)
