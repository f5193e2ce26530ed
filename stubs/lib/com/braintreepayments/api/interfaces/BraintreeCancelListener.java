// Stand-in for Braintree's BraintreeCancelListener (billing): told when a payment sheet closes unpaid.
package com.braintreepayments.api.interfaces;

public interface BraintreeCancelListener extends BraintreeListener {
    void onCancel(int requestCode);
}
