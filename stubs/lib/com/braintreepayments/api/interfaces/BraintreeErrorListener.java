// Stand-in for Braintree's BraintreeErrorListener (billing).
package com.braintreepayments.api.interfaces;

public interface BraintreeErrorListener extends BraintreeListener {
    void onError(Exception error);
}
