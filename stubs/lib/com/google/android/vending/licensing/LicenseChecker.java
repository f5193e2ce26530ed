// Stand-in for the Play Licensing library's (LVL) LicenseChecker, in the form the app calls (with a
// CredentialsCallback that gets the server's signed response). No licence server exists here: this one always
// refuses. It has no signed licence response to hand on, so the credentials callback gets none (null data and
// signature), then the check answers "not licensed". Both arrive on the main thread.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    public interface CredentialsCallback {
        void onCredentials(String signedData, String signature);
    }

    private final CredentialsCallback mCredentialsCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey, CredentialsCallback credentialsCallback) {
        mCredentialsCallback = credentialsCallback;
    }

    /**
     * Never contacts a licence service here: every check gets null credentials and then
     * NOT_LICENSED, whatever the device's purchase.
     */
    public void checkAccess(final LicenseCheckerCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCredentialsCallback.onCredentials(null, null);
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
