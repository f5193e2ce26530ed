/*
 * Holds one sponsor, its image list and a Boolean flag per customer detail; only id and order are
 * non-null.
 */
package com.landetix.itvandroidsdk.data.model.json

/**
 * Not a data class, so two instances with equal id are still unequal.
 */
class SponsorJson (
    val id: Long,
    val title: String?,
    val link: String?,
    val content: String?,
    val order: Int,
    val mediaImage: List<MediaImageJson>?,
    val sponsorship_opt_in: Boolean?,
    val sponsorship_text: String?,
    val customer_title: Boolean?,
    val customer_firstname: Boolean?,
    val customer_surname: Boolean?,
    val customer_address: Boolean?,
    val customer_postcode: Boolean?,
    val customer_hometown: Boolean?,
    val customer_email_status: Boolean?
)
