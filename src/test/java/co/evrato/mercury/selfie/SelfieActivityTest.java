/*
 * Starts SelfieActivity with two filters given as JSON in SELFIE_URLS and listens on
 * LocalBroadcastManager for ACTION_ANALYTICS. Moving the pager to the second page must produce
 * exactly one broadcast, carrying the filter-selection action and the name "stars", which matches
 * the second filter's file name.
 */
package co.evrato.mercury.selfie;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import com.selfie.selfie.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelfieActivityTest {

    @Test
    public void swipingToAFilterTellsTheAppItsName() {
        final List<String> heard = new ArrayList<>();
        Context app = RuntimeEnvironment.getApplication();
        // The receiver is registered before the activity is built, so anything broadcast during
        // setup would be heard too. The exact-list assertion then proves that nothing was sent for
        // the first filter.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("ANALYTICS_ACTION_KEY") + " " + intent.getStringExtra("ANALYTICS_FILTER_NAME_KEY"));
            }
        }, new IntentFilter("ACTION_ANALYTICS"));

        Intent intent = new Intent(app, SelfieActivity.class)
                .putExtra("SELFIE_URLS", "[{\"url\":\"//cdn.example/f/hearts.png\",\"tablet_url\":\"//cdn.example/f/hearts-t.png\"},"
                        + "{\"url\":\"//cdn.example/f/stars.png\",\"tablet_url\":\"//cdn.example/f/stars-t.png\"}]")
                .putExtra("SWIPE_HINT_TEXT", "Swipe for filters");
        SelfieActivity activity = Robolectric.buildActivity(SelfieActivity.class, intent).setup().get();

        ((ViewPager) activity.findViewById(R.id.selfie_filters_pager)).setCurrentItem(1);
        // LocalBroadcastManager delivers its broadcasts through the main looper, so the receiver
        // hears nothing until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[ANALYTICS_ACTION_FILTER_SELECTION stars]", heard.toString());
    }
}
