// Stand-in for Auth0's Android SDK v1 AuthenticationAPIClient (the registry serves only the v2 API). The stand-in
// sign-in service hands out no refresh tokens, so there is nothing for this client to renew.
package com.auth0.android.authentication;

import com.auth0.android.Auth0;

public class AuthenticationAPIClient {

    /**
     * The account is ignored here, unlike in the SDK.
     */
    public AuthenticationAPIClient(Auth0 auth0) {
    }
}
