/*
 * Wires banner ImageViews. One method loads the image with Picasso; the other attaches a click
 * that opens a URL and records selected ad analytics. Both return early when the view is null.
 */
package co.evrato.fancompanion.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.RMApplication;
import co.evrato.fancompanion.services.analytics.Analytics;
import co.evrato.fancompanion.services.analytics.AnalyticsTracking;
import co.evrato.mercury.tools.UrlTools;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.List;

public class ImageActionHelper {
    private Context context;
    /**
     * Only these ad click actions are reported; any other action passed to setBannerClick is not
     * tracked.
     */
    public static final List<Analytics.Action> SUPPORTED_ANALYTICS_EVENTS = Arrays.asList(Analytics.Action.AD_CLICK_REGISTER, Analytics.Action.AD_CLICK_NOT_OPEN,
            Analytics.Action.AD_CLICK_THANKS);

    public ImageActionHelper(Context context) {
        this.context = context;
    }

    /**
     * The listener keeps the arguments given at this call. An openIn of "internal" opens the URL
     * in-app; any other value, null included, opens it externally, which casts the stored context
     * to Activity. An empty URL opens nothing but still tracks analytics.
     */
    public void setBannerClick(ImageView bannerItem, String url, String openIn,
                               Analytics.Action action, String label) {
        if (bannerItem == null) {
            return;
        }
        bannerItem.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // open url
                if (!TextUtils.isEmpty(url)) {
                    if ("internal".equals(openIn)) {
                        UrlTools.openUrlInternally(context, url, R.color.colorPrimary);
                    } else {
                        UrlTools.openUrlExternally((Activity) context, url);
                    }
                }

                // analytics
                if (action != null && SUPPORTED_ANALYTICS_EVENTS.contains(action)) {
                    RMApplication.sGlobalAnalyticsTracker.track(AnalyticsTracking.getVoteClickDynamic(action));
                }
            }
        });
    }

    public void setBannerImage(ImageView bannerItem, String url) {
        if (bannerItem == null || TextUtils.isEmpty(url)) return;
        // The URL goes through UrlTools.fixUrl before Picasso loads it.
        Picasso.with(context).load(UrlTools.fixUrl(url)).into(bannerItem);
    }
}
