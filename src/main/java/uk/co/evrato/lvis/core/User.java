/*
 * Static helpers for the user session that pass login and the session id lookup straight through
 * to the Enmasse singleton.
 */
package uk.co.evrato.lvis.core;

import uk.co.evrato.enmasse.core.Enmasse;
import uk.co.evrato.enmasse.util.ELog;
import uk.co.evrato.enmasse.util.ResultCallback;

public class User {

    public static void login(String userId, long timestamp, String signature, ResultCallback callback) {
        // The signature is a credential and is not written to the log
        ELog.d(LViS.TAG, "signIn userId=" + userId + " timestamp=" + timestamp + " signature=***");
        Enmasse enmasse = Enmasse.getInstance();
        // The outcome of the login is reported to callback by Enmasse.login.
        enmasse.login(userId, timestamp, signature, callback);
    }

    public static String getSessionId() {
        Enmasse enmasse = Enmasse.getInstance();
        return enmasse.getSessionId();
    }

}
