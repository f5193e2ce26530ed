/*
 * Receives the Twitter kit's load result for one grid cell and applies it on the holder's UI
 * handler, after checking that the holder still shows that tweet. The text, three intent buttons
 * and media are then filled through TwitterViewHolder's static accessors. Video playback is
 * prepared by tagging the player view with the video URL after the current layout pass.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.ui.navigation.latest.utils.RatioEnum;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.models.MediaEntity;
import com.twitter.sdk.android.core.models.Tweet;

/**
 * Fills a tweet cell once its tweet has loaded: the text without the link Twitter appends, reply,
 * retweet and like through Twitter's web intents, and the first media (video preferred, its
 * picture standing in until it plays). A holder recycled for another tweet meanwhile is left as
 * it is.
 */
public class TweetLoadCallback extends Callback<Tweet> {

    private static final String TAG = "TweetLoadCallback";
    private static final String INTENT_URL = "https://twitter.com/intent/";

    /**
     * The holder may be rebound to another cell before the load finishes; the tag check in success
     * guards against that.
     */
    private final TwitterViewHolder holder;
    private final GridCell cell;

    public TweetLoadCallback(TwitterViewHolder holder, GridCell cell) {
        this.holder = holder;
        this.cell = cell;
    }

    @Override
    public void success(Result<Tweet> result) {
        // An empty result leaves the cell untouched, as a failure does.
        final Tweet tweet = result == null ? null : result.data;
        if (tweet == null) {
            return;
        }
        // The id comes from the grid cell's element, not from the loaded tweet, and is what the
        // item's tag is compared with.
        final long id = LViSBridge.Parser.getTwitterId(cell.getElement());
        TwitterViewHolder.getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                // bind tags the item with the id of the tweet it shows
                if (!Long.valueOf(id).equals(holder.itemView.getTag())) {
                    return;
                }
                TwitterViewHolder.getTweetText(holder).setText(TwitterViewHolder.stripTrailingUrl(holder, tweet.text));
                // Each icon opens a Twitter web intent for this tweet; e.g. with id 123 the like
                // icon opens INTENT_URL followed by like?tweet_id=123.
                openOnClick(TwitterViewHolder.getReplyIcon(holder), "tweet?in_reply_to=" + id);
                openOnClick(TwitterViewHolder.getRetweetIcon(holder), "retweet?tweet_id=" + id);
                openOnClick(TwitterViewHolder.getLikeIcon(holder), "like?tweet_id=" + id);
                showMedia(tweet);
            }
        });
    }

    @Override
    public void failure(TwitterException exception) {
        Log.d(TAG, "tweet of element " + cell.getElement().getId() + " not loaded", exception);
    }

    private void openOnClick(View icon, final String intent) {
        // The activity is read when the listener is set, not at tap time.
        final Activity activity = TwitterViewHolder.getActivity(holder);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlTools.openUrlExternally(activity, INTENT_URL + intent);
            }
        });
    }

    private void showMedia(Tweet tweet) {
        // A cell laid out without a media area gets no media at all.
        if (TwitterViewHolder.getRatio(holder) == RatioEnum.RATIO_VALUE_NO_MEDIA) {
            return;
        }
        // Only the first media entity is used, and only from extended entities; with none, or with
        // no picture URL, the media style is turned off.
        MediaEntity media = tweet.extendedEntities != null && !tweet.extendedEntities.media.isEmpty()
                ? tweet.extendedEntities.media.get(0) : null;
        if (media == null || TextUtils.isEmpty(media.mediaUrl)) {
            TwitterViewHolder.applyMediaStyle(holder, false);
            return;
        }
        // The first video variant is taken as it comes, with no choice by bitrate or format.
        final String videoUrl = media.videoInfo != null && !media.videoInfo.variants.isEmpty()
                ? media.videoInfo.variants.get(0).url : null;
        Picasso.with(TwitterViewHolder.getActivity(holder)).load(media.mediaUrl)
                .into(TwitterViewHolder.getTweetImage(holder), new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        // The media area appears only once the picture has loaded; a failed load
                        // turns the media style off instead.
                        TwitterViewHolder.getMediaLayout(holder).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        TwitterViewHolder.applyMediaStyle(holder, false);
                    }
                });
        if (!TextUtils.isEmpty(videoUrl)) {
            TwitterViewHolder.getPlayerView(holder).setShutterView(TwitterViewHolder.getTweetImage(holder));
            // The grid's autoplay finds players by their tag; set after this layout pass.
            TwitterViewHolder.getDelayHandler().post(new Runnable() {
                @Override
                public void run() {
                    TwitterViewHolder.getPlayerView(holder).setTag(videoUrl);
                    TwitterViewHolder.getPlayerView(holder).setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Hidden when there is no video, as a recycled holder may still show the player from
            // the tweet it showed before.
            TwitterViewHolder.getPlayerView(holder).setVisibility(View.GONE);
        }
    }
}
