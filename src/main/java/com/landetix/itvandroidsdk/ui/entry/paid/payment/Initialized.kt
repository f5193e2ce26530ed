/*
 * Groups user, payment, competition and ticket details with a token-awarding flag into one
 * PaymentState value that compares by these fields.
 */
package com.landetix.itvandroidsdk.ui.entry.paid.payment

import com.landetix.itvandroidsdk.data.model.CompetitionDetails
import com.landetix.itvandroidsdk.data.model.PaymentDetails
import com.landetix.itvandroidsdk.data.model.UserDetails
import com.landetix.itvandroidsdk.data.model.UserTickets

data class Initialized(
    val userDetails: UserDetails,
    val paymentDetails: PaymentDetails,
    val competitionDetails: CompetitionDetails,
    val userTickets: UserTickets,
    val isAwardingTokens: Boolean,
) : PaymentState()
