// Stand-in for Auth0's Android SDK v1 AuthenticationException (the registry serves only the v2 API).
package com.auth0.android.authentication;

import com.auth0.android.Auth0Exception;

public class AuthenticationException extends Auth0Exception {

    public AuthenticationException(String message) {
        super(message);
    }
}
