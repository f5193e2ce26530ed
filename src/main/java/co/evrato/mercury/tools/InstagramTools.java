package co.evrato.mercury.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.util.Linkify;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InstagramTools {

    /**
     * Checks if any activity can handle the given intent
     *
     * @param context The context on which the intent is to be fired
     * @param intent  The intent of the activity
     * @return True if at least one activity resolves the intent, false otherwise
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        // MATCH_DEFAULT_ONLY limits the result to activities that accept the default category,
        // which are the ones startActivity can reach.
        List<?> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Converts links, mentions and hashtags of a {@link TextView} to clickable links
     *
     * @param view The {@link TextView} whose text is to be linkified
     */
    public static void linkifyInstagramText(TextView view) {
        // Handles can contain only ASCII letters, digits and underscores, so a trailing dot or
        // dash ends the match.
        final Pattern mentionPattern = Pattern.compile("@([A-Za-z0-9_]+)");
        final Pattern hashtagPattern = Pattern.compile("#([A-Za-z0-9_]+)");

        Linkify.TransformFilter mentionTransformFilter = new Linkify.TransformFilter() {
            @Override
            public String transformUrl(Matcher match, String url) {
                // Group 1 is the text without the @ or #, so "@team" links to the base URL plus
                // "team".
                return match.group(1);
            }
        };

        // Ordinary links are added first; each later call adds the mention and hashtag spans to
        // the text.
        Linkify.addLinks(view, Linkify.ALL);
        Linkify.addLinks(view, mentionPattern, "https://www.instagram.com/", null, mentionTransformFilter);
        Linkify.addLinks(view, hashtagPattern, "https://www.instagram.com/tags/", null, mentionTransformFilter);
    }

    /**
     * Open an Instagram profile
     *
     * @param context      The context on which the intent is to be fired
     * @param userHandle the Instagram user handle
     */
    public static void openInstagramAccount(Context context, String userHandle) {
        // The "@" is stripped so that both "@team" and "team" open the same profile path.
        Uri uri = Uri.parse("http://instagram.com/_u/" + userHandle.replace("@", ""));
        Intent likeIntent = new Intent(Intent.ACTION_VIEW, uri);

        // The intent is pinned to the Instagram app; when that app is missing, the plain web URL
        // is opened in any viewer instead.
        likeIntent.setPackage("com.instagram.android");

        if (isIntentAvailable(context, likeIntent)) {
            context.startActivity(likeIntent);
        } else {
            context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("http://instagram.com/"+(userHandle.replace("@", ""))) ) );
        }
    }

    /**
     * Open an Instagram post
     *
     * @param context      The context on which the intent is to be fired
     * @param url the url of the post
     */
    public static void openInstagramPost(Context context, String url) {

        Uri uri = Uri.parse(url);
        try {
            // This returns null when the app is not installed, and the NullPointerException from
            // the next line sends execution to the catch block.
            Intent likeIntent = context.getPackageManager()
                    .getLaunchIntentForPackage("com.instagram.android");

            likeIntent.setComponent(new ComponentName("com.instagram.android", "com.instagram.android.activity.UrlHandlerActivity"));
            likeIntent.setData(uri);
            context.startActivity(likeIntent);
        }
        // bad url or not installed
        catch (Exception e) {
            // The fallback can itself throw if no activity is able to view the uri.
            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
