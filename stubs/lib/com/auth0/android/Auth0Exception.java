// Stand-in for Auth0's Android SDK v1 Auth0Exception (the registry serves only the v2 API).
package com.auth0.android;

public class Auth0Exception extends RuntimeException {

    public Auth0Exception(String message) {
        super(message);
    }
}
