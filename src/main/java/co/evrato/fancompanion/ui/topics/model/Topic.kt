package co.evrato.fancompanion.ui.topics.model

import com.google.gson.annotations.SerializedName

/**
 * Gson model of one topic, mapping JSON keys to fields; gmtOffsetFrom and gmtOffsetTo are whole
 * numbers, and separate dev, staging and prod identifiers are kept side by side.
 */
data class Topic(
        val id: String,
        val label: String,
        @SerializedName("topic_types_list")
        val type: String,
        @SerializedName("gmt_offset_from")
        val gmtOffsetFrom: Int,
        @SerializedName("gmt_offset_to")
        val gmtOffsetTo: Int,
        @SerializedName("sns_topic_arn_dev")
        val arnDev: String,
        @SerializedName("sns_topic_arn_staging")
        val arnStaging: String,
        @SerializedName("sns_topic_arn_prod")
        val arnProd: String
)
