// Stand-in for Play services' SafetyNetApi (the served safetynet library needs Google Play services on the device,
// which is not here): the answer of a reCAPTCHA check.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class RecaptchaTokenResponse {
        private final String mTokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            mTokenResult = tokenResult;
        }

        public String getTokenResult() {
            return mTokenResult;
        }
    }
}
