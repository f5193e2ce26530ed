// Stand-in for Twitter Kit's TweetEntities model (Twitter Kit is not served): the media of a tweet.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TweetEntities {

    @SerializedName("media")
    public List<MediaEntity> media;
}
