/*
 * Mutable buzzer skin record read by Gson, where the JSON key "sort" fills index and each other
 * property keeps its own name.
 */
package co.evrato.fancompanion.model

import com.google.gson.annotations.SerializedName

data class BuzzerSkin(
    var key: String,
    var url: String,
    var sound: String,
    var points: Int,
    var enabled: Boolean,
    var is_new: Boolean,
    @SerializedName("sort")
    var index: Int
)
