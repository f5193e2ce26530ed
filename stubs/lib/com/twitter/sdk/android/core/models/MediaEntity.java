// Stand-in for Twitter Kit's MediaEntity model (Twitter Kit is not served): a picture or video of a tweet.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

public class MediaEntity {

    @SerializedName("media_url")
    public String mediaUrl;

    @SerializedName("video_info")
    public VideoInfo videoInfo;
}
