// Stand-in for Braintree's BraintreeResponseListener (billing).
package com.braintreepayments.api.interfaces;

public interface BraintreeResponseListener<T> extends BraintreeListener {
    void onResponse(T response);
}
