// Stand-in for Braintree's PayPal (billing): a billing agreement asked for is never approved here, so the
// request comes back cancelled and the caller's unpaid path runs.
package com.braintreepayments.api;

import com.braintreepayments.api.models.PayPalRequest;

public class PayPal {
    static final int REQUEST_CODE = 1;

    public static void requestBillingAgreement(BraintreeFragment fragment, PayPalRequest request) {
        // No PayPal approval flow starts here; cancel listeners are called at once with code 1.
        fragment.cancelled(REQUEST_CODE);
    }
}
