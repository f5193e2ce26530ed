// Stand-in for Braintree's BraintreeFragment (billing; no registry serves what this build may use): holds the
// client token and the listeners that the payment calls answer. It takes no payment: see PayPal, GooglePayment.
package com.braintreepayments.api;

import android.app.Activity;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A plain object here, not a Fragment attached to the activity as in Braintree, and the client
 * token is never checked.
 */
public class BraintreeFragment {
    final Activity activity;
    final String clientToken;
    final List<BraintreeListener> listeners = new CopyOnWriteArrayList<>();

    private BraintreeFragment(Activity activity, String clientToken) {
        this.activity = activity;
        this.clientToken = clientToken;
    }

    public static BraintreeFragment newInstance(Activity activity, String clientToken) {
        return new BraintreeFragment(activity, clientToken);
    }

    public void addListener(BraintreeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(BraintreeListener listener) {
        listeners.remove(listener);
    }

    /** Every payment asked of this stand-in comes back unpaid: the buyer's sheet is closed without paying. */
    void cancelled(int requestCode) {
        for (BraintreeListener listener : listeners) {
            if (listener instanceof BraintreeCancelListener) {
                ((BraintreeCancelListener) listener).onCancel(requestCode);
            }
        }
    }
}
