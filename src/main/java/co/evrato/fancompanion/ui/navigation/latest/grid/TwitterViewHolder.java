/*
 * Shows one grid cell as a tweet card and loads the tweet itself in the background. bind sets the
 * divider, the author labels from app setup strings and the reactions strip. It then reads the
 * media ratio from the cell and styles the card, and starts a thread that calls the Twitter SDK's
 * TweetUtils.loadTweet with the cell's tweet id and a TweetLoadCallback that holds this holder and
 * the cell. Static accessors expose the holder's views, two shared Handlers, the media styling and
 * trailing-URL stripping to other code that is given a holder. updateRatioFromCell must run before
 * updateMediaStyle, because the style switch reads ratio.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.app.Activity;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.lvis.AppSetup;
import co.evrato.fancompanion.lvis.LViSBridge;
import co.evrato.fancompanion.model.GridCell;
import co.evrato.fancompanion.services.lvis.ContentTracker;
import co.evrato.fancompanion.ui.navigation.latest.utils.RatioEnum;
import co.evrato.fancompanion.util.ReactionsHelper;
import co.evrato.mercury.videoplayer.grid.GridVideoPlayerView;
import co.evrato.mercury.views.AspectRatioImageView;
import co.evrato.mercury.views.AspectRatioRelativeLayout;
import co.evrato.mercury.views.LinkedTextView;

import com.twitter.sdk.android.tweetui.TweetUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONObject;


public class TwitterViewHolder extends GridViewHolder {

    /**
     * Both Handlers are static, so every holder shares them. The no-argument constructor binds
     * each one to the Looper of the thread that first loads this class.
     */
    public static Handler uiHandler = new Handler();
    public static Handler delayHandler = new Handler();

    public ImageView backgroundImage;
    public AspectRatioRelativeLayout mediaLayout;
    public TextView authorFullName;
    public TextView authorScreenName;
    public LinkedTextView tweetText;
    public AspectRatioImageView tweetImage;
    public ImageView replyIcon;
    public ImageView retweetIcon;
    public ImageView likeIcon;
    public ConstraintLayout emojisLayout;
    public View emojisView;
    public ImageView creativeImage;
    public View dividerLine;

    public GridVideoPlayerView playerView;
    /**
     * Stays null until the first bind calls updateRatioFromCell. A switch on a null enum throws a
     * NullPointerException, so updateMediaStyle must not run before then.
     */
    public RatioEnum ratio;
    public Activity activity;

    public TwitterViewHolder(View itemView, Activity activity) {
        super(itemView);

        this.activity = activity;

        backgroundImage = itemView.findViewById(R.id.background);
        mediaLayout = itemView.findViewById(R.id.tweet_media);
        ImageView tweetAuthorAvatar = itemView.findViewById(R.id.tweet_author_avatar);
        authorFullName = itemView.findViewById(R.id.tweet_author_full_name);
        authorScreenName = itemView.findViewById(R.id.tweet_author_screen_name);

        tweetText = itemView.findViewById(R.id.tweet_text);
        tweetImage = itemView.findViewById(R.id.tweet_image);
        //tweetActionsIcons
        replyIcon = itemView.findViewById(R.id.tweet_reply);
        retweetIcon = itemView.findViewById(R.id.tweet_retweet);
        likeIcon = itemView.findViewById(R.id.tweet_like);
        //player
        playerView = itemView.findViewById(R.id.tweet_player_view);

        //reactions
        emojisView = itemView.findViewById(R.id.view_emojis);
        emojisLayout = itemView.findViewById(R.id.emojies_inner_layout);

        dividerLine = itemView.findViewById(R.id.divider_line);

        creativeImage = itemView.findViewById(R.id.creativeLayoutImage);
    }

    public static ImageView getReplyIcon(TwitterViewHolder holder) {
        return holder.replyIcon;
    }

    public static ImageView getRetweetIcon(TwitterViewHolder holder) {
        return holder.retweetIcon;
    }

    public static ImageView getLikeIcon(TwitterViewHolder holder) {
        return holder.likeIcon;
    }

    public static LinkedTextView getTweetText(TwitterViewHolder holder) {
        return holder.tweetText;
    }

    public static Activity getActivity(TwitterViewHolder holder) {
        return holder.activity;
    }

    public static RatioEnum getRatio(TwitterViewHolder holder) {
        return holder.ratio;
    }

    public static AspectRatioRelativeLayout getMediaLayout(TwitterViewHolder holder) {
        return holder.mediaLayout;
    }

    public static GridVideoPlayerView getPlayerView(TwitterViewHolder holder) {
        return holder.playerView;
    }

    public static AspectRatioImageView getTweetImage(TwitterViewHolder holder) {
        return holder.tweetImage;
    }

    @Override
    public void bind(final GridCell cell, int cellIndex, GridAdapter gridAdapter) {
        // Only the adapter's last item hides its divider. The else branch restores it because
        // recycled holders keep the visibility from their previous cell.
        if (cellIndex == gridAdapter.getItemCount() - 1) dividerLine.setVisibility(View.GONE);
        else dividerLine.setVisibility(View.VISIBLE);

        //prevent use click listener the tweet view holder is not clickable now
        itemView.setOnClickListener(null);

        // The id read from the cell's element is both the view tag and the key for the background
        // tweet load below.
        final long id = LViSBridge.Parser.getTwitterId(cell.getElement());
        itemView.setTag(id);

        authorFullName.setText(AppSetup.getString("twitter_cell_name"));
        authorScreenName.setText(AppSetup.getString("twitter_cell_username"));

        boolean isAdvertorial = LViSBridge.Parser.getDataAdvertorial(cell.getElement());
        int reactionsSet = LViSBridge.Parser.getReactionsSet(cell.getElement());
        // Reactions appear only for cells that are not advertorial and whose reactions set is not
        // -1. For example, an advertorial with set 2 hides them.
        boolean showReactions = !isAdvertorial && reactionsSet != -1;
        emojisView.setVisibility(showReactions ? View.VISIBLE : View.GONE);
        if (emojisView.getVisibility() == View.VISIBLE) {
            JSONObject reactionsResult = ContentTracker.getReactionsResults(cell.getEvent(), cell.getElement());
            ReactionsHelper.renderReactions(activity, emojisLayout, reactionsResult, cell, false);
        }

        // Both calls must keep this order. Media is first styled as visible, with the current
        // cell's ratio.
        updateRatioFromCell(cell);
        updateMediaStyle(true);

        // Text-only cards allow 10 lines of tweet text, and cards with media allow 3.
        tweetText.setMaxLines(ratio == RatioEnum.RATIO_VALUE_NO_MEDIA ? 10 : 3);

        //load the tweet on a background thread
        Runnable fetchTweetRunnable = () -> TweetUtils.loadTweet(id, new TweetLoadCallback(this, cell));
        Thread thread = new Thread(fetchTweetRunnable);
        thread.start();
    }

    public static Handler getUiHandler() {
        return uiHandler;
    }

    public static Handler getDelayHandler() {
        return delayHandler;
    }

    public static void applyMediaStyle(TwitterViewHolder holder, boolean isMediaVisible) {
        holder.updateMediaStyle(isMediaVisible);
    }

    public static String stripTrailingUrl(TwitterViewHolder holder, String text) {
        return holder.removeTrailingUrl(text);
    }

    public final void updateRatioFromCell(GridCell cell) {
        ratio = RatioEnum.findByValue(LViSBridge.Parser.getCustomField(cell.getElement(), "media_ratio"));
    }

    /**
     * Picks drawables by ratio. SQUARE and RECTANGLE have their own pair, and every other ratio,
     * PORTRAIT included, uses the no-media background with image resource 0.
     */
    public final void updateMediaStyle(boolean isMediaVisible) {
        int creativeLayoutBackgroundDrawable;
        int creativeLayoutImageSource;

        switch (ratio) {
            case RATIO_VALUE_SQUARE:
                creativeLayoutBackgroundDrawable = R.drawable.theme_latest_twitter_background_square_media_image;
                creativeLayoutImageSource = R.drawable.theme_latest_twitter_creative_square_media_image;
                break;
            case RATIO_VALUE_RECTANGLE:
                creativeLayoutBackgroundDrawable = R.drawable.theme_latest_twitter_background_rectangle_media_image;
                creativeLayoutImageSource = R.drawable.theme_latest_twitter_creative_rectangle_media_image;
                break;
            default:
                creativeLayoutBackgroundDrawable = R.drawable.theme_latest_twitter_background_no_media_image;
                creativeLayoutImageSource = 0;
        }

        // For example, RECTANGLE with media visible makes mediaLayout INVISIBLE and creativeImage
        // VISIBLE. NO_MEDIA makes mediaLayout GONE and creativeImage INVISIBLE. Passing false
        // gives the same visibilities as NO_MEDIA.
        mediaLayout.setVisibility(isMediaVisible && ratio != RatioEnum.RATIO_VALUE_NO_MEDIA ? View.INVISIBLE : View.GONE);
        creativeImage.setVisibility(!isMediaVisible || ratio == RatioEnum.RATIO_VALUE_NO_MEDIA ? View.INVISIBLE : View.VISIBLE);

        backgroundImage.setImageResource(creativeLayoutBackgroundDrawable);
        creativeImage.setImageResource(creativeLayoutImageSource);
    }

    //removes the last URL found in the text
    public final String removeTrailingUrl(String text) {
        Matcher m = Patterns.WEB_URL.matcher(text);
        List<String> matches = new ArrayList<>();
        while (m.find()) {
            matches.add(m.group());
        }

        if (matches.size() > 0) {
            text = text.replace(matches.get(matches.size() - 1), "");
        }

        return text;
    }
}
