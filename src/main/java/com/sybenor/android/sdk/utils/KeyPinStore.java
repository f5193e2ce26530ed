/*
 * Builds one TLS SSLContext per instance, using the trust managers of the default
 * TrustManagerFactory initialised with a null KeyStore. Any GeneralSecurityException is rethrown
 * unchecked, so construction either sets both fields or throws.
 */
package com.sybenor.android.sdk.utils;

import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * The TLS context and trust managers of the Tectonic socket. They trust the certificates of the platform's trust
 * store; no pins are held.
 */
public class KeyPinStore {

    public TrustManager[] trustManagers;
    public SSLContext context;

    public KeyPinStore() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            trustManagers = factory.getTrustManagers();
            context = SSLContext.getInstance("TLS");
            context.init(null, trustManagers, null);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public SSLContext getContext() {
        return context;
    }

    public TrustManager[] getTrustManagers() {
        return trustManagers;
    }
}
