/*
 * Connects banner views to their click-through and loads banner pictures with Picasso. The click
 * setters attach listeners that call openBannerClick or repeat its logic. That logic opens the URL
 * through UrlTools either internally or externally, depending on target, and reports an analytics
 * event. Every method is static, and the singleton has no fields.
 */
package co.evrato.fancompanion.ui.navigation.vote.tectonic.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

public class TectonicUtil {

    public static TectonicUtil instance;

    /**
     * Lazily creates the instance, which carries no state.
     */
    public static  TectonicUtil getInstance() {
        if(instance == null) {
            instance = new TectonicUtil();
        }
        return instance;
    }

    /**
     * A null view is ignored. url, target, action and eventName are captured when the listener is
     * attached, not read at click time.
     */
    public static void setBannerClick(Activity activity, VideoView bannerVideo, String url, String target, Analytics.Action action, String eventName) {
        if (bannerVideo == null) return;
        bannerVideo.setOnClickListener(view -> openBannerClick(activity, url, target, action, eventName));
    }

    public static void setBannerOnTouchClick(Activity activity, VideoView bannerVideo, String url, String target, Analytics.Action action, String eventName) {
        if (bannerVideo == null) return;
        // Fires on ACTION_DOWN and consumes it. Any other event returns false, so the view handles
        // it normally.
        bannerVideo.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                openBannerClick(activity, url, target, action, eventName);
                return true;
            }
            return false;
        });
    }

    public static void setBannerClick(Activity activity, ImageView bannerImage, String url, String target, Analytics.Action action, String eventName) {
        if (bannerImage == null) return;
        bannerImage.setOnClickListener(view -> openBannerClick(activity, url, target, action, eventName));
    }

    public static void setBannerClickWithoutVotes(Activity activity, ImageView bannerImage,
                                                  String url, String target, Analytics.Action action, String eventName, int votes) {
        if (bannerImage == null) return;
        // Behaves like openBannerClick but does nothing while votes > 0. votes is fixed when the
        // listener is attached, so a new count needs a new call.
        bannerImage.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                if (votes > 0) return;
                if (!TextUtils.isEmpty(url)) {
                    if ("internal".equals(target)) {
                        UrlTools.openUrlInternally(activity, url, R.color.colorPrimary);
                    } else {
                        UrlTools.openUrlExternally(activity, url);
                    }

                    if (action != null) {
                        RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdBannerDynamic(action, eventName));
                    }
                }
            }
        });
    }

    /**
     * An empty or null URL does nothing, not even analytics. The target "internal" opens in-app
     * with colorPrimary, and any other value, including null, opens externally. Analytics is
     * tracked only when action is non-null.
     */
    public static void openBannerClick(Activity activity, String clickUrl, String clickTarget, Analytics.Action action, String eventName) {
        if (!TextUtils.isEmpty(clickUrl)) {
            if ("internal".equals(clickTarget)) {
                UrlTools.openUrlInternally(activity, clickUrl, R.color.colorPrimary);
            } else {
                UrlTools.openUrlExternally(activity, clickUrl);
            }

            if (action != null) {
                RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getAdBannerDynamic(action, eventName));
            }
        }
    }

    public static void setBannerImage(Activity activity, ImageView bannerImage, String bannerSource) {
        // A null view or empty source leaves the view untouched. The source goes through
        // UrlTools.fixUrl, the same transformation preloadBanners applies before prefetching.
        if (bannerImage == null || TextUtils.isEmpty(bannerSource)) return;
        Picasso.with(activity).load(UrlTools.fixUrl(bannerSource)).into(bannerImage);
    }
}
