package co.evrato.fc.layout_components.tools;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.widget.TextView;

import com.twitter.sdk.android.core.IntentUtils;
import com.twitter.sdk.android.core.models.Tweet;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TweetTools {

    public final static String PERMALINK_FORMAT = "https://twitter.com/%s/status/%d";
    public static final String UNKNOWN_SCREEN_NAME = "twitter_unknown";

    /**
     * Creates a permalink {@link Uri} link. Preferably with screen name, {@code UNKNOWN_SCREEN_NAME}
     * is used if the screen name is not known
     *
     * @param tweet_id The id of the tweet
     * @param screen_name The screen name of the poster
     * @return The permalink {@link Uri}, or null if the id is not positive
     */
    public static Uri getPermalink(String screen_name, long tweet_id) {
        final Uri mLink;
        String username;
        // Returns null for ids of zero or below; openTweet passes that null uri straight into the
        // intent.
        if (tweet_id <= 0) return null;

        // When the screen name is null or empty, the UNKNOWN_SCREEN_NAME placeholder fills the
        // path segment.
        if(TextUtils.isEmpty(screen_name)) {
            username = UNKNOWN_SCREEN_NAME;
        } else {
            username = screen_name;
        }

        // Locale.US keeps the %d id in ASCII digits whatever the device locale is.
        String mStrLink = String.format(Locale.US, PERMALINK_FORMAT, username, tweet_id);

        mLink = Uri.parse(mStrLink);

        return mLink;
    }

    /**
     * Like a Tweet
     * @param context The context on which the intent is to be fired
     * @param tweet The Tweet to be liked
     */
    public static void likeTweet(Context context, Tweet tweet) {
        // IntentUtils.safeStartActivity is used for the intent URLs so that a missing handler is
        // dealt with by the library rather than throwing here.
        Uri uri = Uri.parse("https://twitter.com/intent/like?tweet_id=" + tweet.id);
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);
        IntentUtils.safeStartActivity(context, likeIntent);
    }

    /**
     * Converts any link, username and hashtag substring of a {@link TextView} to a link
     *
     * @param view The {@link TextView} whose text is to be linkified
     */
    public static void linkifyTweetText(TextView view) {
        final Pattern usernamePattern = Pattern.compile("@([A-Za-z0-9_]+)");
        final Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_]+)");

        Linkify.TransformFilter mentionTransformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                // Drops the @ or # so that only the bare name is appended to the base URL.
                return match.group(1);
            }
        };

        Linkify.addLinks(view, Linkify.ALL);
        // Mentions become profile links and hashtags become search links, and both are applied
        // after Linkify.ALL.
        Linkify.addLinks(view, usernamePattern, "http://twitter.com/", null, mentionTransformFilter);
        Linkify.addLinks(view, hashtagPattern, "http://www.twitter.com/search/", null, mentionTransformFilter);
    }

    /**
     * Open a Tweet
     *
     * @param tweet The Tweet to be opened
     * @param context The context on which the intent is to be fired
     */
    public static void openTweet(Context context, Tweet tweet) {
        // This reads tweet.user, so the tweet must carry a user object. A non-positive id makes
        // the uri null.
        final Uri permalinkUri = getPermalink(tweet.user.screenName, tweet.id);
        final Intent permalinkIntent = new Intent(Intent.ACTION_VIEW, permalinkUri);
        // Unlike the intent actions, this uses plain startActivity, so it throws if no activity
        // handles the uri.
        context.startActivity(permalinkIntent);
    }

    /**
     * Reply to a Tweet
     *
     * @param tweet The Tweet to be replied to
     * @param context The context on which the intent is to be fired
     */
    public static void replyTweet(Context context, Tweet tweet) {
        Uri uri = Uri.parse("https://twitter.com/intent/tweet?tweet_id=" + tweet.id);
        Intent retweetIntent = new Intent(Intent.ACTION_VIEW, uri);
        IntentUtils.safeStartActivity(context, retweetIntent);
    }

    /**
     * Retweet a Tweet
     *
     * @param context The context on which the intent is to be fired
     * @param tweet The Tweet to be retweeted
     */
    public static void retweetTweet(Context context, Tweet tweet) {
        Uri uri = Uri.parse("https://twitter.com/intent/retweet?tweet_id=" + tweet.id);
        Intent retweetIntent = new Intent(Intent.ACTION_VIEW, uri);
        IntentUtils.safeStartActivity(context, retweetIntent);
    }

}
