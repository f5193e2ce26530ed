// Stand-in for Play services' SafetyNetClient (the served safetynet library needs Google Play services on the
// device, which is not here). reCAPTCHA is a sign-in check run by Google, not rebuilt: a plain stand-in where the
// user always passes, and the check hands back a fresh token for the site key; the app's server decides what the
// token is worth.
package com.google.android.gms.safetynet;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class SafetyNetClient {

    SafetyNetClient() {
    }

    /**
     * Succeeds at once here; SafetyNet may first show the user a challenge.
     */
    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse(siteKey + "." + UUID.randomUUID()));
    }
}
