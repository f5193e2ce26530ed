// Stand-in for Braintree's listener marker type (billing), taken by BraintreeFragment.addListener.
package com.braintreepayments.api.interfaces;

public interface BraintreeListener {
}
