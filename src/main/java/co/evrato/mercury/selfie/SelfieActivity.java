/*
 * Shows a screen where the user swipes through filter images over the capture view, then saves or
 * shares what is shown. onCreate reads the filter list from the SELFIE_URLS extra into filterUrls,
 * which the pager's adapter draws from, and it sets the labels and click handlers from the other
 * extras. Saving draws captureView into a bitmap and inserts it into MediaStore. Sharing saves
 * first and then offers the stored image's URI to a chooser. Each page change, successful save and
 * started share sends a local broadcast carrying the action and the current filter's name.
 */
package co.evrato.mercury.selfie;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import co.evrato.mercury.MLog;
import co.evrato.mercury.tools.PopupTools;

import com.selfie.selfie.R;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Selfie filters: the camera picture with a filter image over it, swiped through; the picture can
 * be saved to the gallery or shared. Each choice is told to the app as a local ACTION_ANALYTICS
 * broadcast.
 */
public class SelfieActivity extends Activity {

    private static final String TAG = SelfieActivity.class.getSimpleName();

    /**
     * Intent extras the caller sets: the filter JSON, the share text and the three label texts.
     */
    public static final String SELFIE_URLS = "SELFIE_URLS";
    public static final String SELFIE_SHARE_TEXT = "SELFIE_SHARE_TEXT";
    public static final String SWIPE_HINT_TEXT = "SWIPE_HINT_TEXT";
    public static final String SAVE_LABEL_TEXT = "SAVE_LABEL_TEXT";
    public static final String SHARE_LABEL_TEXT = "SHARE_LABEL_TEXT";

    /**
     * The broadcast action and extra keys that sendAnalytics fills in; a receiver registered with
     * LocalBroadcastManager for ACTION_ANALYTICS reads the action and the filter name from them.
     */
    public static final String ACTION_ANALYTICS = "ACTION_ANALYTICS";
    public static final String ANALYTICS_ACTION_KEY = "ANALYTICS_ACTION_KEY";
    public static final String ANALYTICS_FILTER_NAME_KEY = "ANALYTICS_FILTER_NAME_KEY";
    public static final String ANALYTICS_ACTION_FILTER_SELECTION = "ANALYTICS_ACTION_FILTER_SELECTION";
    public static final String ANALYTICS_ACTION_SAVE = "ANALYTICS_ACTION_SAVE";
    public static final String ANALYTICS_ACTION_SHARE = "ANALYTICS_ACTION_SHARE";

    /**
     * Filled once in onCreate, before the adapter is set; the pager's position indexes this list
     * both for page images and for the filter name.
     */
    private final List<String> filterUrls = new ArrayList<>();
    private View captureView;
    private ViewPager filtersPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfie_activity);
        Intent intent = getIntent();

        // This must run before setAdapter, because the adapter reports filterUrls.size() as its
        // page count.
        readFilters(intent.getStringExtra(SELFIE_URLS));
        captureView = findViewById(R.id.selfie_capture);
        filtersPager = findViewById(R.id.selfie_filters_pager);
        filtersPager.setAdapter(new FiltersAdapter());
        filtersPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The pager has already moved to the new position here, so sendAnalytics reports
                // the filter that was swiped to.
                sendAnalytics(ANALYTICS_ACTION_FILTER_SELECTION);
            }
        });

        ((TextView) findViewById(R.id.selfie_swipe_hint)).setText(intent.getStringExtra(SWIPE_HINT_TEXT));
        TextView save = findViewById(R.id.selfie_save);
        TextView share = findViewById(R.id.selfie_share);
        setLabel(save, intent.getStringExtra(SAVE_LABEL_TEXT));
        setLabel(share, intent.getStringExtra(SHARE_LABEL_TEXT));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A save is counted only when the picture reached the gallery; savePicture has
                // already shown the failure toast otherwise.
                if (savePicture() != null) {
                    sendAnalytics(ANALYTICS_ACTION_SAVE);
                }
            }
        });
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sharePicture sends its own analytics, and only after the chooser has been
                // started.
                sharePicture();
            }
        });
    }

    /**
     * The settings' filters: [{"url", "tablet_url"}], the tablet image on tablets.
     */
    private void readFilters(String json) {
        // A missing or empty extra leaves the list empty, so the pager shows no pages and the
        // filter name is null.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        boolean tablet = getResources().getBoolean(R.bool.isTablet);
        try {
            JSONArray filters = new JSONArray(json);
            for (int i = 0; i < filters.length(); i++) {
                JSONObject filter = filters.getJSONObject(i);
                // On a tablet, tablet_url wins and url is the fallback when tablet_url is absent;
                // elsewhere only url counts. Entries whose chosen URL is empty are skipped, so
                // list positions need not match array indexes.
                String url = tablet ? filter.optString("tablet_url", filter.optString("url")) : filter.optString("url");
                if (!TextUtils.isEmpty(url)) {
                    filterUrls.add(ImageHelper.fixUrl(url));
                }
            }
        } catch (JSONException e) {
            // A malformed array or a non-object entry stops reading at that point, and filters
            // read before the error stay in the list.
            MLog.e(TAG, "selfie filters: " + e);
        }
    }

    /**
     * An empty or null label keeps the text the layout already set.
     */
    private static void setLabel(TextView button, String label) {
        if (!TextUtils.isEmpty(label)) {
            button.setText(label);
        }
    }

    /**
     * The filter's name: its image file name without the extension.
     */
    private String currentFilterName() {
        if (filterUrls.isEmpty()) {
            return null;
        }
        // For ".../frames/gold.png?v=2", the last path segment is "gold.png", because the query is
        // not part of the path.
        String name = Uri.parse(filterUrls.get(filtersPager.getCurrentItem())).getLastPathSegment();
        // A name without a dot comes back whole, and only the last extension is cut, so "a.b.png"
        // gives "a.b".
        return name != null && name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
    }

    private void sendAnalytics(String action) {
        // The name is read at send time, so it is the filter shown when the action happens, or
        // null when there are no filters.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(ACTION_ANALYTICS)
                .putExtra(ANALYTICS_ACTION_KEY, action)
                .putExtra(ANALYTICS_FILTER_NAME_KEY, currentFilterName()));
    }

    /**
     * The camera picture with the filter, as shown, into the gallery; its content URI, or null.
     */
    private Uri savePicture() {
        // Math.max(1, …) keeps createBitmap from getting a zero size, which it rejects, when the
        // view has not been laid out yet; such a picture is 1×1 pixel.
        Bitmap picture = Bitmap.createBitmap(Math.max(1, captureView.getWidth()), Math.max(1, captureView.getHeight()),
                Bitmap.Config.ARGB_8888);
        captureView.draw(new Canvas(picture));
        // insertImage returns the new image's content URI as a string, or null when the insert
        // failed.
        String saved = MediaStore.Images.Media.insertImage(getContentResolver(), picture, "selfie", null);
        if (saved == null) {
            PopupTools.showToast(this, getString(R.string.selfie_save_failed));
            return null;
        }
        return Uri.parse(saved);
    }

    private void sharePicture() {
        // Sharing goes through savePicture to get a content URI, so every share also leaves a copy
        // in the gallery.
        Uri picture = savePicture();
        if (picture == null) {
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("image/*")
                .putExtra(Intent.EXTRA_STREAM, picture)
                .putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(SELFIE_SHARE_TEXT))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // A null title makes the chooser use the system's default title.
        startActivity(Intent.createChooser(send, null));
        sendAnalytics(ANALYTICS_ACTION_SHARE);
    }

    /**
     * Makes one ImageView per filter URL and uses that view itself as the page key, which
     * isViewFromObject matches by identity.
     */
    private class FiltersAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return filterUrls.size();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Picasso loads the image asynchronously, so the page stays empty until the image
            // arrives.
            Picasso.with(container.getContext()).load(filterUrls.get(position)).into(image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the very view that instantiateItem returned for this position.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }
}
