/*
 * Checks getDiscountedCost on a bundle of 3 paid entries costing 250: 0, 1, 3 and 5 credits give
 * 250, 167, 0 and 0.
 */
package com.landetix.itvandroidsdk.data.model

import org.junit.Assert.assertEquals
import org.junit.Test

class PaymentBundleTest {

    private val bundle = PaymentBundle(22, 1, null, paid = 3, free = 1, tokens = 50, cost = 250, isBestValue = true)

    @Test
    fun priceAfterEntryCredits() = assertEquals(listOf(250L, 167L, 0L, 0L), listOf(0, 1, 3, 5).map { bundle.getDiscountedCost(it) })
}
