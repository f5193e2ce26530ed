// Stand-in for Auth0's Android SDK v1 VoidCallback (the registry serves only the v2 API): the outcome of a web sign-out.
package com.auth0.android.provider;

import com.auth0.android.Auth0Exception;
import com.auth0.android.callback.BaseCallback;

public interface VoidCallback extends BaseCallback<Void, Auth0Exception> {
}
