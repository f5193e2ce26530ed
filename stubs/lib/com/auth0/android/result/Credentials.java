// Stand-in for Auth0's Android SDK v1 Credentials (the registry serves only the v2 API): an access token and its expiry.
package com.auth0.android.result;

import java.util.Date;

public class Credentials {

    private final String mAccessToken;
    private final Date mExpiresAt;

    public Credentials(String accessToken, Date expiresAt) {
        mAccessToken = accessToken;
        mExpiresAt = expiresAt;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public Date getExpiresAt() {
        return mExpiresAt;
    }
}
