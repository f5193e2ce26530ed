// Stand-in for Twitter Kit's Tweet model (Twitter Kit is not served): the fields of a statuses/show answer that
// the app reads, under the Twitter API's JSON names (filled in by Gson, see TweetUtils).
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class Tweet {

    @SerializedName(value = "text", alternate = {"full_text"})
    public String text;

    @SerializedName("extended_entities")
    public TweetEntities extendedEntities;
}
