// Stand-in for Auth0's Android SDK v1 WebAuthProvider (the registry serves only the v2 API). The hosted sign-in
// page is a sign-in service, not rebuilt here: a plain stand-in where the one user of this install (a subject id
// made on first sign-in and kept in shared preferences) is signed in at once, or the account a test's own call to
// setAccount names (another person signing in on the page, or one who has not confirmed the e-mail address). It
// hands back an unsigned JWT access token for the requested audience and scope, valid for a day, whose claims follow
// Auth0's conventions: issuer https://<domain>/, and the email-verified flag as a claim namespaced with that issuer.
// Sign-out always succeeds. Callbacks arrive on the main thread, as after the browser returns.
package com.auth0.android.provider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.auth0.android.Auth0;
import com.auth0.android.result.Credentials;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.UUID;

public class WebAuthProvider {

    private static final long TOKEN_LIFETIME_MS = 24 * 60 * 60 * 1000L;

    private static String sSubject;
    private static boolean sEmailVerified = true;

    /** The account the hosted page signs in from now on: subject null for the install's own user. */
    public static void setAccount(String subject, boolean emailVerified) {
        sSubject = subject;
        sEmailVerified = emailVerified;
    }

    public static Builder login(Auth0 account) {
        return new Builder(account);
    }

    /**
     * The account is ignored here; the SDK's logout builder takes the sign-out page's domain from
     * it.
     */
    public static LogoutBuilder logout(Auth0 account) {
        return new LogoutBuilder();
    }

    public static class Builder {
        private final Auth0 mAccount;
        private String mAudience;
        private String mScope = "openid";

        Builder(Auth0 account) {
            mAccount = account;
        }

        /**
         * The scheme is ignored; the SDK builds from it the redirect URL the browser returns to.
         */
        public Builder withScheme(String scheme) {
            return this;
        }

        public Builder withAudience(String audience) {
            mAudience = audience;
            return this;
        }

        public Builder withScope(String scope) {
            mScope = scope;
            return this;
        }

        /**
         * Never calls either onFailure, whereas the SDK reports a cancelled or failed sign-in
         * through them.
         */
        public void start(Activity activity, final AuthCallback callback) {
            long now = System.currentTimeMillis();
            String issuer = "https://" + mAccount.getDomain() + "/";
            final Credentials credentials;
            try {
                JSONObject claims = new JSONObject()
                        .put("iss", issuer)
                        .put("sub", "auth0|" + (sSubject != null ? sSubject : subject(activity)))
                        .put("aud", mAudience != null ? mAudience : mAccount.getClientId())
                        .put("scope", mScope)
                        .put("iat", now / 1000)
                        .put("exp", (now + TOKEN_LIFETIME_MS) / 1000)
                        .put(issuer + "email_verified", sEmailVerified);
                String token = encode(new JSONObject().put("alg", "none").put("typ", "JWT")) + "." + encode(claims) + ".";
                credentials = new Credentials(token, new Date(now + TOKEN_LIFETIME_MS));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(credentials);
                }
            });
        }

        private static String subject(Context context) {
            SharedPreferences prefs = context.getSharedPreferences("com.auth0.stand-in.user", Context.MODE_PRIVATE);
            String subject = prefs.getString("sub", null);
            if (subject == null) {
                subject = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString("sub", subject).apply();
            }
            return subject;
        }

        private static String encode(JSONObject json) {
            return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                    Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        }
    }

    public static class LogoutBuilder {

        /**
         * Ignored as well; in the SDK it sets the scheme of the return URL after sign-out.
         */
        public LogoutBuilder withScheme(String scheme) {
            return this;
        }

        public void start(Context context, final VoidCallback callback) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(null);
                }
            });
        }
    }
}
