// Stand-in for Twitter Kit's Result (Twitter Kit is not served): the data a Twitter API call answered.
package com.twitter.sdk.android.core;

/**
 * Has no response field, unlike the library's Result.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
