/*
 * Carries everything needed to submit a paid competition entry: the competition, bundle and price
 * chosen, the payment method and phone, device details, the entry and sponsor form answers, and
 * the selected sponsor ids.
 */
package com.landetix.itvandroidsdk.data.model.request.entry

import com.landetix.itvandroidsdk.data.model.DeviceData
import com.landetix.itvandroidsdk.data.model.FormFieldPost
import com.landetix.itvandroidsdk.data.model.PaymentMethod
import com.landetix.itvandroidsdk.ui.common.form.sponsor.SponsorFormFieldModel

/**
 * Only deviceOs, deviceType and formQuestionAnswer have defaults ("android", "mobile" and null),
 * so callers may leave them out; every other field must be supplied.
 */
data class PaidEntryRequest(val competitionId: Long,
                            val idb: String,
                            val bundleId: Long,
                            val price: Long,
                            val method: PaymentMethod,
                            val phone: String,
                            val braintreeDeviceData: DeviceData,
                            val deviceId: String,
                            val deviceOs: String = "android",
                            val deviceType: String = "mobile",
                            val formBuilder: List<FormFieldPost<*>>,
                            val formQuestionAnswer: String? = null,
                            val sponsorsIds: List<Long>,
                            val sponsorFormBuilder: List<SponsorFormFieldModel>)
