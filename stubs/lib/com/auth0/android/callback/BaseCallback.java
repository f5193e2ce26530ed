// Stand-in for Auth0's Android SDK v1 BaseCallback (the registry serves only the v2 API).
package com.auth0.android.callback;

import com.auth0.android.Auth0Exception;

public interface BaseCallback<T, U extends Auth0Exception> {

    void onSuccess(T payload);

    void onFailure(U error);
}
