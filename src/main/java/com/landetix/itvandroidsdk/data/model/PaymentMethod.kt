/*
 * Lists payment methods, each paired with a string key such as "entry-credits".
 */
package com.landetix.itvandroidsdk.data.model

enum class PaymentMethod(val key: String) {
    GOOGLE_PAY("google"),
    PAYPAL("paypal"),
    FREE("free"),
    ENTRY_CREDIT("entry-credits")
}
