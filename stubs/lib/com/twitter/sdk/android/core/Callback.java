// Stand-in for Twitter Kit's Callback (Twitter Kit is not served): the outcome of a Twitter API call.
package com.twitter.sdk.android.core;

/**
 * Unlike the library's class, it does not implement Retrofit's Callback.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
