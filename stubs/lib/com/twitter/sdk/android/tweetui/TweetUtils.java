// Stand-in for Twitter Kit's TweetUtils (Twitter Kit is not served). It loads a tweet the way the kit does: a GET
// of the Twitter API's statuses/show for the id, on a worker thread, the JSON answer read into a Tweet with Gson;
// the callback gets the tweet, or a TwitterException for any failure, on the main thread. The API's sign-in
// (app or guest token) is not done: that service is not rebuilt.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.Tweet;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TweetUtils {

    private static final String SHOW_URL = "https://api.twitter.com/1.1/statuses/show.json?include_entities=true&id=";

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static void loadTweet(final long tweetId, final Callback<Tweet> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Tweet tweet = null;
                TwitterException failure = null;
                try (Response response = CLIENT.newCall(new Request.Builder().url(SHOW_URL + tweetId).build()).execute()) {
                    // A failing status gives a plain TwitterException with the code only in its
                    // message, where the library gives its API exception subclass carrying the
                    // error code and details.
                    if (!response.isSuccessful()) {
                        failure = new TwitterException("statuses/show " + tweetId + ": HTTP " + response.code());
                    } else {
                        tweet = new Gson().fromJson(response.body().charStream(), Tweet.class);
                    }
                } catch (Exception e) {
                    failure = new TwitterException("statuses/show " + tweetId + ": " + e, e);
                }
                final Tweet loaded = tweet;
                final TwitterException error = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            callback.failure(error);
                        } else {
                            callback.success(new Result<>(loaded));
                        }
                    }
                });
            }
        }).start();
    }
}
