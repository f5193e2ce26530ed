// Stand-in for Play services' SafetyNet entry point (the served safetynet library needs Google Play services on the
// device, which is not here): see SafetyNetClient.
package com.google.android.gms.safetynet;

import android.app.Activity;

public class SafetyNet {

    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
