// Stand-in for Auth0's Android SDK v1 CredentialsManagerException (the registry serves only the v2 API).
package com.auth0.android.authentication.storage;

import com.auth0.android.Auth0Exception;

public class CredentialsManagerException extends Auth0Exception {

    public CredentialsManagerException(String message) {
        super(message);
    }
}
