// Stand-in for Braintree's GooglePayment (billing): no wallet on this device, and a payment asked for comes
// back cancelled, so the caller's unpaid path runs.
package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.BraintreeResponseListener;
import com.braintreepayments.api.models.GooglePaymentRequest;

public class GooglePayment {
    static final int REQUEST_CODE = 2;

    /**
     * Always answers false here, whatever the device has, while Braintree checks whether Google
     * Pay is available.
     */
    public static void isReadyToPay(BraintreeFragment fragment, BraintreeResponseListener<Boolean> listener) {
        listener.onResponse(false);
    }

    public static void requestPayment(BraintreeFragment fragment, GooglePaymentRequest request) {
        // No Google Pay sheet opens here; cancel listeners are called at once with code 2.
        fragment.cancelled(REQUEST_CODE);
    }
}
