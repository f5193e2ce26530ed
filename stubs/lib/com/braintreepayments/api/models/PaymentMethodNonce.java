// Stand-in for Braintree's PaymentMethodNonce (billing): the one-time token of an approved payment method.
package com.braintreepayments.api.models;

public abstract class PaymentMethodNonce {
    protected String nonce;

    public String getNonce() {
        return nonce;
    }
}
