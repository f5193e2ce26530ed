// Stand-in for Auth0's Android SDK v1 SharedPreferencesStorage (the registry serves only the v2 API): values kept
// in the app's shared preferences.
package com.auth0.android.authentication.storage;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesStorage {

    private final SharedPreferences mPreferences;

    public SharedPreferencesStorage(Context context) {
        mPreferences = context.getSharedPreferences("com.auth0.authentication.storage", Context.MODE_PRIVATE);
    }

    void store(String name, String value) {
        mPreferences.edit().putString(name, value).apply();
    }

    void store(String name, long value) {
        mPreferences.edit().putLong(name, value).apply();
    }

    String retrieveString(String name) {
        return mPreferences.getString(name, null);
    }

    /**
     * A missing value reads 0 here, whereas the SDK's storage gives null.
     */
    long retrieveLong(String name) {
        return mPreferences.getLong(name, 0);
    }

    void remove(String name) {
        mPreferences.edit().remove(name).apply();
    }
}
