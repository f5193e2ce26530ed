// Stand-in for Auth0's Android SDK v1 Auth0 account (the registry serves only the v2 API). The sign-in service is
// a plain stand-in (see WebAuthProvider); the account keeps the client id and domain read from the app's string
// resources com_auth0_client_id and com_auth0_domain, as the SDK does.
package com.auth0.android;

import android.content.Context;

public class Auth0 {

    private final String mClientId;
    private final String mDomain;

    public Auth0(Context context) {
        mClientId = string(context, "com_auth0_client_id");
        mDomain = string(context, "com_auth0_domain");
    }

    private static String string(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (id == 0) {
            throw new IllegalArgumentException("The string resource " + name + " is missing");
        }
        return context.getString(id);
    }

    /**
     * The flag is ignored here; the SDK's Auth0 keeps it to pick the OIDC-conformant flows.
     */
    public void setOIDCConformant(boolean enabled) {
    }

    public String getClientId() {
        return mClientId;
    }

    public String getDomain() {
        return mDomain;
    }
}
