// Stand-in for Twitter Kit's VideoInfo model (Twitter Kit is not served): the encodings of a tweet's video.
package com.twitter.sdk.android.core.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VideoInfo {

    @SerializedName("variants")
    public List<Variant> variants;

    public static class Variant {
        @SerializedName("url")
        public String url;
    }
}
