// Stand-in for Auth0's Android SDK v1 SecureCredentialsManager (the registry serves only the v2 API). It keeps the
// access token and its expiry in the given storage (the real one also encrypts them with the device's key store,
// a device service not rebuilt here). Expired credentials are not renewed: the stand-in sign-in service hands out
// no refresh token.
package com.auth0.android.authentication.storage;

import android.content.Context;

import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;

import java.util.Date;

public class SecureCredentialsManager {

    private static final String KEY_ACCESS_TOKEN = "com.auth0.access_token";
    private static final String KEY_EXPIRES_AT = "com.auth0.expires_at";

    private final SharedPreferencesStorage mStorage;

    /**
     * The context and API client are ignored; the SDK uses them for the key store and for renewing
     * credentials.
     */
    public SecureCredentialsManager(Context context, AuthenticationAPIClient apiClient, SharedPreferencesStorage storage) {
        mStorage = storage;
    }

    public void saveCredentials(Credentials credentials) {
        mStorage.store(KEY_ACCESS_TOKEN, credentials.getAccessToken());
        mStorage.store(KEY_EXPIRES_AT, credentials.getExpiresAt().getTime());
    }

    public boolean hasValidCredentials() {
        // Expiry alone decides here, whereas the SDK also counts expired credentials that carry a
        // refresh token as valid.
        return mStorage.retrieveString(KEY_ACCESS_TOKEN) != null
                && mStorage.retrieveLong(KEY_EXPIRES_AT) > System.currentTimeMillis();
    }

    public void getCredentials(BaseCallback<Credentials, CredentialsManagerException> callback) {
        String accessToken = mStorage.retrieveString(KEY_ACCESS_TOKEN);
        if (accessToken == null) {
            callback.onFailure(new CredentialsManagerException("No Credentials were previously set."));
        } else if (!hasValidCredentials()) {
            callback.onFailure(new CredentialsManagerException("The credentials have expired and cannot be renewed."));
        } else {
            callback.onSuccess(new Credentials(accessToken, new Date(mStorage.retrieveLong(KEY_EXPIRES_AT))));
        }
    }

    public void clearCredentials() {
        mStorage.remove(KEY_ACCESS_TOKEN);
        mStorage.remove(KEY_EXPIRES_AT);
    }
}
