/*
 * Builds and reads Firebase Dynamic Links, and pulls values out of link text by plain character
 * scanning. The two Firebase methods are asynchronous and report through a java.util.Observer.
 * Each calls update with a null Observable and either a Uri or null, so callers must treat null as
 * "no link". createDeepLink turns a deep link and social preview text into a short link.
 * receiveDeepLink extracts the deep link carried by an incoming Intent. getAppUri and
 * getUrlParameter then read the link text without any URL decoding.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;

import co.evrato.mercury.tools.PopupTools;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.Observer;

public class DeepLinksHelper {

    public static void createDeepLink(final Activity activity,
                                      String title,
                                      String description,
                                      String deepLink,
                                      Observer callback)
    {
        // The short link is built by the Firebase service, so the result arrives later on the
        // completion listener instead of as a return value.
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(deepLink))
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                                                    .setTitle(title)
                                                    .setDescription(description)
                                                    .build())
                .setDynamicLinkDomain("app.links.example")
                .setAndroidParameters(new DynamicLink.AndroidParameters.Builder().build())
                .setIosParameters(new DynamicLink.IosParameters.Builder("com.example.ios").build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // A failure still calls the callback with null after the optional toast,
                        // so the caller hears back once on either branch.
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            callback.update(null, shortLink);
                        } else {
                            if (null != task.getException()) {
                                PopupTools.showToast(activity, task.getException().getMessage());
                            }
                            callback.update(null, null);
                        }
                    }
                });
    }

    public static void receiveDeepLink(final Activity activity, Intent intent, Observer callback) {

        FirebaseAnalytics.getInstance(activity);
        // Passing the activity scopes each listener to it, so the Tasks API removes them when the
        // activity stops and the callback may then never run.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(activity, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        // Success with null data means the Intent carried no dynamic link; the
                        // callback then gets null, just as on failure.
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }
                        callback.update(null, deepLink);
                    }
                })
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        callback.update(null , null);
                    }
                });
    }

    /**
     * If the text contains "appUri" anywhere, this returns that parameter's value. Otherwise it
     * returns the text from the first slash up to the first '&' or '?', or to the end. For
     * "host/path?x=1" the slash is at index 4 and the scan stops at '?', giving "/path".
     */
    public static String getAppUri(String link)  {
        if (link.contains("appUri")) {
            return getUrlParameter(link, "appUri");
        }
        int index1 = link.indexOf("/");
        int index2 = index1;
        while (index2 < link.length() && link.charAt(index2) != '&' && link.charAt(index2) != '?') {
            index2++;
        }
        return link.substring(index1, index2);
    }

    /**
     * Finds the first occurrence of name anywhere in link and skips one more character, the
     * expected '='. It then returns everything up to the next '&' or '?' or the end. A name that
     * is absent gives "". For "s?appUri=a/b&c=1" the value starts after "appUri=" and stops at
     * '&', giving "a/b".
     */
    public static String getUrlParameter(String link, String name) {
        if (!link.contains(name)) {
            return "";
        }
        int index3 = link.indexOf(name) + name.length() + 1;
        int index4 = index3;
        while(index4 < link.length() && link.charAt(index4) != '&' && link.charAt(index4) != '?') {
            index4++;
        }
        return link.substring(index3, index4);
    }
}
